// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers only: it holds just the members the app uses.
package com.hyphenate.chat;

/**
 * A place; the app reads only its address. The stand-in never creates one itself.
 */
public class EMLocationMessageBody extends EMMessageBody {
	private final String address;

	public EMLocationMessageBody(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
