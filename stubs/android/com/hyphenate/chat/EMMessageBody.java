// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers only: it holds just the members the app uses.
package com.hyphenate.chat;

/**
 * Common type of the message bodies; EMMessage.getBody() returns it and callers cast it by type.
 */
public abstract class EMMessageBody {
}
