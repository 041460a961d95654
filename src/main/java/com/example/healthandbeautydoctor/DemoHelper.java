package com.example.healthandbeautydoctor;

import java.util.List;

import android.content.Context;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

/**
 * Ties the app to the chat service: notes incoming messages for the home screen's reminder. The
 * logged-in doctor's chat name, nickname and avatar that the app hands on are read by nothing.
 */
public class DemoHelper {
	private static DemoHelper instance;

	private final UserProfileManager userProfileManager = new UserProfileManager();

	// Any incoming message lights the "new messages" reminder that FragmentHome shows.
	private final EMMessageListener messageListener = new EMMessageListener() {
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			// Set for every incoming batch, whatever its sender or content. Nothing in this class
			// clears it.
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

	/**
	 * Synchronized so that two threads asking at once still share one helper; it is created on the
	 * first call.
	 */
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
		// The context is not used here; only the message listener is registered.
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
	}

	public UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}

	public void setCurrentUserName(String username) {
	}

	/**
	 * Takes the logged-in doctor's nickname and avatar address after login.
	 */
	public class UserProfileManager {
		/**
		 * Returns true without keeping the nickname.
		 */
		public boolean updateCurrentUserNickName(String nickName) {
			return true;
		}

		public void setCurrentUserAvatar(String avatar) {
		}
	}
}
