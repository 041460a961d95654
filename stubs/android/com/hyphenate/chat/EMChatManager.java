// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers: the members they use, and the stored conversations that
// the conversation list reads back.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

/**
 * Conversations keyed by the peer's account, the message listeners, sending and receiving.
 */
public class EMChatManager {
	/** Error code given to a sent message's callback when nobody is logged in. */
	private static final int ERROR_NOT_LOGGED_IN = 201;

	private final EMClient client;
	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

	EMChatManager(EMClient client) {
		this.client = client;
	}

	/** Adds a listener; adding one that is already registered does nothing. */
	public synchronized void addMessageListener(EMMessageListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Stores the message in the conversation with its receiver and then, on the main thread,
	 * reports the result to the callback the message holds at that time (so a callback set just
	 * after this call is still told). Without a logged-in user nothing is stored and the callback
	 * gets onError.
	 */
	public void sendMessage(final EMMessage message) {
		final boolean sent;
		synchronized (this) {
			sent = client.getCurrentUser() != null;
			if (sent) {
				conversationFor(message.getTo()).append(message);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				EMCallBack callback = message.getMessageStatusCallback();
				if (callback == null) {
					return;
				}
				if (sent) {
					callback.onSuccess();
				} else {
					callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
				}
			}
		});
	}

	/** A copy of all conversations, keyed by peer, in the order they were started. */
	public synchronized Map<String, EMConversation> getAllConversations() {
		return new LinkedHashMap<String, EMConversation>(conversations);
	}

	/** The conversation with this peer, or null if no message was exchanged with him. */
	public synchronized EMConversation getConversation(String username) {
		return conversations.get(username);
	}

	/**
	 * For tests and tries: a text message from fromUser to the logged-in user arrives. It is
	 * stored in the conversation with fromUser and delivered to the registered listeners'
	 * onMessageReceived on the main thread. Returns the message.
	 */
	public EMMessage simulateIncomingText(String fromUser, String text) {
		final EMMessage message = EMMessage.createReceivedTxtMessage(text, fromUser, client.getCurrentUser());
		synchronized (this) {
			conversationFor(fromUser).append(message);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<EMMessage> delivered = new ArrayList<EMMessage>();
				delivered.add(message);
				for (EMMessageListener listener : listeners) {
					listener.onMessageReceived(delivered);
				}
			}
		});
		return message;
	}

	private EMConversation conversationFor(String peer) {
		EMConversation conversation = conversations.get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer);
			conversations.put(peer, conversation);
		}
		return conversation;
	}
}
