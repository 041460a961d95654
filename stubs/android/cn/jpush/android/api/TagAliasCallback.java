// Stand-in for the JPush push SDK, used because no registry serves it here.
// Written from the app's callers only: it holds just the members the app uses.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Told the outcome of JPushInterface.setAliasAndTags; code 0 means success.
 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
