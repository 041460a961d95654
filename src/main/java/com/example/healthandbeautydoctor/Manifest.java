/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.example.healthandbeautydoctor;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE = "com.example.healthandbeautydoctor.permission.JPUSH_MESSAGE";
	}
}
