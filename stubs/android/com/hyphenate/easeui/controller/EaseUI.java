// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers only: it holds just the members the app uses.
package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * Takes the provider that chat screens would ask for a user's name and avatar; the stand-in has
 * no such screens, so it keeps no provider.
 */
public class EaseUI {
	public interface EaseUserProfileProvider {
		/** The profile of this account, or null if unknown. */
		EaseUser getUser(String username);
	}

	private static final EaseUI INSTANCE = new EaseUI();

	private EaseUI() {
	}

	public static EaseUI getInstance() {
		return INSTANCE;
	}

	/** Does nothing: nothing in the stand-in asks the provider. */
	public void setUserProfileProvider(EaseUserProfileProvider provider) {
	}
}
