// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers: the members they use, and the stored conversations that
// the conversation list reads back.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

/**
 * One chat message: its kind, body, sender and receiver.
 */
public class EMMessage {
	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	private final Type type;
	private final EMMessageBody body;
	private final String from;
	private final String to;
	private volatile EMCallBack statusCallback;

	private EMMessage(Type type, EMMessageBody body, String from, String to) {
		this.type = type;
		this.body = body;
		this.from = from;
		this.to = to;
	}

	/** A text message from the logged-in user to toUsername, ready for sendMessage. */
	public static EMMessage createTxtSendMessage(String content, String toUsername) {
		return new EMMessage(Type.TXT, new EMTextMessageBody(content),
				EMClient.getInstance().getCurrentUser(), toUsername);
	}

	static EMMessage createReceivedTxtMessage(String content, String fromUser, String toUser) {
		return new EMMessage(Type.TXT, new EMTextMessageBody(content), fromUser, toUser);
	}

	public Type getType() {
		return type;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public void setMessageStatusCallback(EMCallBack callback) {
		this.statusCallback = callback;
	}

	EMCallBack getMessageStatusCallback() {
		return statusCallback;
	}
}
