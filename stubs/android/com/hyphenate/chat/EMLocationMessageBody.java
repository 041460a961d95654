// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers only: it holds just the members the app uses.
package com.hyphenate.chat;

/**
 * A place; the app reads only its address. The stand-in never creates one itself.
 */
public class EMLocationMessageBody extends EMMessageBody {
	/** Null: nothing gives the stand-in's bodies an address. */
	public String getAddress() {
		return null;
	}
}
