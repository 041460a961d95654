// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers only: it holds just the members the app uses.
package com.hyphenate.chat;

/**
 * A body that carries a file. The stand-in never creates one itself.
 */
public class EMFileMessageBody extends EMMessageBody {
	/** Null: nothing gives the stand-in's bodies a file. */
	public String getFileName() {
		return null;
	}
}
