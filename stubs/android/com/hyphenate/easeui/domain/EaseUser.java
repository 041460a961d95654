// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers only: it holds just the members the app uses.
package com.hyphenate.easeui.domain;

/**
 * A chat user's profile as shown on chat screens: account name, avatar address and the letter
 * its list entry is sorted under. Nothing in the stand-in reads a profile, so it keeps none of
 * them.
 */
public class EaseUser {
	public EaseUser(String username) {
	}

	public void setAvatar(String avatar) {
	}

	public void setInitialLetter(String initialLetter) {
	}
}
