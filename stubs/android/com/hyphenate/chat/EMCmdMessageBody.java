// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers only: it holds just the members the app uses.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * A command message; the app prints its parameters. The stand-in never creates one itself.
 */
public class EMCmdMessageBody extends EMMessageBody {
	private final Map<String, String> params = new HashMap<String, String>();

	/** Never null. */
	public Map<String, String> getParams() {
		return params;
	}
}
