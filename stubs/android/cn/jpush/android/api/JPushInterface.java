// Stand-in for the JPush push SDK, used because no registry serves it here.
// Written from the app's callers only: it holds just the members the app uses.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;

/**
 * Push registration that talks to no server: init does nothing and every alias is accepted.
 */
public class JPushInterface {
	private JPushInterface() {
	}

	/**
	 * Empty here; real JPush starts its push service.
	 */
	public static void init(Context context) {
	}

	/** Reports success at once, on the caller's thread: gotResult(0, alias, tags). */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
