// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers only: it holds just the members the app uses.
package com.hyphenate.chat;

/**
 * A voice clip; the app reads only its file name. The stand-in never creates one itself.
 */
public class EMVoiceMessageBody extends EMFileMessageBody {
}
