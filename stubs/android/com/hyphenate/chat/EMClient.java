// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers only: it holds just the members the app uses.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

/**
 * The in-process chat service: one per process, with the logged-in user and the chat manager.
 */
public class EMClient {
	/** Error code given to onError when the account name is missing. */
	private static final int ERROR_INVALID_USER = 101;

	private static final EMClient INSTANCE = new EMClient();

	private final EMChatManager chatManager = new EMChatManager(this);
	private volatile String currentUser;

	private EMClient() {
	}

	public static EMClient getInstance() {
		return INSTANCE;
	}

	/**
	 * Logs in at once on the caller's thread. Any password is accepted; a null, empty or "null"
	 * account fails with onError and leaves the previous user logged in.
	 */
	public void login(String user, String password, EMCallBack callback) {
		if (user == null || user.length() == 0 || "null".equals(user)) {
			if (callback != null) {
				callback.onError(ERROR_INVALID_USER, "invalid user name: " + user);
			}
			return;
		}
		currentUser = user;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The logged-in account, or null before the first successful login. */
	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}
}
