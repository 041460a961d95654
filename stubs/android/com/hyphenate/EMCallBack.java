// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers only: it holds just the members the app uses.
package com.hyphenate;

/**
 * Result of an asynchronous chat operation (login, sending a message).
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
