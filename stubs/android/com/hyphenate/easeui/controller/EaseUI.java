// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers only: it holds just the members the app uses.
package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * Holds the provider that chat screens ask for a user's name and avatar.
 */
public class EaseUI {
	public interface EaseUserProfileProvider {
		/** The profile of this account, or null if unknown. */
		EaseUser getUser(String username);
	}

	private static final EaseUI INSTANCE = new EaseUI();

	private volatile EaseUserProfileProvider userProfileProvider;

	private EaseUI() {
	}

	public static EaseUI getInstance() {
		return INSTANCE;
	}

	public void setUserProfileProvider(EaseUserProfileProvider provider) {
		this.userProfileProvider = provider;
	}
}
