// Stand-in for the chat SDK (Hyphenate/EaseUI), used because no registry serves it here.
// Written from the app's callers only: it holds just the members the app uses.
package com.hyphenate.easeui;

/**
 * Base of the app's zxing.Constant, which adds its own keys; the app uses none from here.
 */
public class EaseConstant {
}
