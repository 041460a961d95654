// Stand-in for the support library's ContentLoadingProgressBar, used because the served
// support-v4 (r7) lacks it. The app only finds it in layouts and hides it with setVisibility.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A plain ProgressBar under the name the app's layouts use.
 */
public class ContentLoadingProgressBar extends ProgressBar {
	/** The constructor that layout inflation calls; the app makes none in code. */
	public ContentLoadingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
