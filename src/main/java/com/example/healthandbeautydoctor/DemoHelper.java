package com.example.healthandbeautydoctor;

import java.util.List;

import android.content.Context;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

/**
 * Ties the app to the chat service: notes incoming messages for the home screen's reminder and
 * keeps the logged-in doctor's chat name, nickname and avatar.
 */
public class DemoHelper {
	private static DemoHelper instance;

	private final UserProfileManager userProfileManager = new UserProfileManager();
	private String currentUserName;

	// Any incoming message lights the "new messages" reminder that FragmentHome shows.
	private final EMMessageListener messageListener = new EMMessageListener() {
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			ECApplication.hasMessage = 1;
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageRead(List<EMMessage> messages) {
		}

		@Override
		public void onMessageDelivered(List<EMMessage> messages) {
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
		}
	};

	private DemoHelper() {
	}

	public static synchronized DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	/**
	 * Called from ECApplication.onCreate. Registering the same listener again is ignored, so
	 * repeated calls are harmless.
	 */
	public void init(Context context) {
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
	}

	public UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}

	public synchronized void setCurrentUserName(String username) {
		currentUserName = username;
	}

	/**
	 * The logged-in doctor's nickname and avatar address as set after login.
	 */
	public class UserProfileManager {
		private String nickName;
		private String avatar;

		public synchronized boolean updateCurrentUserNickName(String nickName) {
			this.nickName = nickName;
			return true;
		}

		public synchronized void setCurrentUserAvatar(String avatar) {
			this.avatar = avatar;
		}
	}
}
