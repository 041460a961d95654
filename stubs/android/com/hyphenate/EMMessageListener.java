// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers only: it holds just the members the app uses.
package com.hyphenate;

import java.util.List;

import com.hyphenate.chat.EMMessage;

/**
 * Receives the chat events. The stand-in calls only onMessageReceived, on the main thread.
 */
public interface EMMessageListener {
	void onMessageReceived(List<EMMessage> messages);

	void onCmdMessageReceived(List<EMMessage> messages);

	void onMessageRead(List<EMMessage> messages);

	void onMessageDelivered(List<EMMessage> messages);

	void onMessageChanged(EMMessage message, Object change);
}
