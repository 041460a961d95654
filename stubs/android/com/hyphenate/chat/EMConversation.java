// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers: the members they use, and the stored conversations that
// the conversation list reads back.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages exchanged with one peer, oldest first.
 */
public class EMConversation {
	private final String peer;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String peer) {
		this.peer = peer;
	}

	/** The peer's account. */
	public String conversationId() {
		return peer;
	}

	/** The newest message, or null if there is none. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** A copy of the messages, oldest first. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	synchronized void append(EMMessage message) {
		messages.add(message);
	}
}
