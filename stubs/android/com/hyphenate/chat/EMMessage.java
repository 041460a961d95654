// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers: the members they use, plus reading back the stored
// conversations and messages (for the conversation list and chat screens).
package com.hyphenate.chat;

import java.util.concurrent.atomic.AtomicLong;

import com.hyphenate.EMCallBack;

/**
 * One chat message: its kind, body, sender, receiver, time, id and direction.
 */
public class EMMessage {
	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	/** SEND for a message this user sent, RECEIVE for one that came in. */
	public enum Direct {
		SEND, RECEIVE
	}

	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	private final Type type;
	private final EMMessageBody body;
	private final Direct direct;
	private final String from;
	private final String to;
	private final long msgTime;
	private final String msgId;
	private volatile boolean unread;
	private volatile EMCallBack statusCallback;

	private EMMessage(Type type, EMMessageBody body, Direct direct, String from, String to) {
		this.type = type;
		this.body = body;
		this.direct = direct;
		this.from = from;
		this.to = to;
		this.msgTime = System.currentTimeMillis();
		this.msgId = msgTime + "-" + NEXT_ID.getAndIncrement();
		this.unread = direct == Direct.RECEIVE;
	}

	/** A text message from the logged-in user to toUsername, ready for sendMessage. */
	public static EMMessage createTxtSendMessage(String content, String toUsername) {
		return new EMMessage(Type.TXT, new EMTextMessageBody(content), Direct.SEND,
				EMClient.getInstance().getCurrentUser(), toUsername);
	}

	static EMMessage createReceivedTxtMessage(String content, String fromUser, String toUser) {
		return new EMMessage(Type.TXT, new EMTextMessageBody(content), Direct.RECEIVE, fromUser, toUser);
	}

	public Type getType() {
		return type;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public Direct direct() {
		return direct;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/** Creation time in milliseconds since the epoch. */
	public long getMsgTime() {
		return msgTime;
	}

	public String getMsgId() {
		return msgId;
	}

	/** True for a received message until its conversation is marked read. */
	public boolean isUnread() {
		return unread;
	}

	void setUnread(boolean unread) {
		this.unread = unread;
	}

	public void setMessageStatusCallback(EMCallBack callback) {
		this.statusCallback = callback;
	}

	EMCallBack getMessageStatusCallback() {
		return statusCallback;
	}
}
