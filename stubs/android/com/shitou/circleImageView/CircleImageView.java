// Stand-in for the CircleImageView library (com.shitou.circleImageView), used because no
// registry serves it here. Written from the app's callers, which use it as a plain ImageView.
package com.shitou.circleImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn clipped to the largest circle centred in the view.
 */
public class CircleImageView extends ImageView {
	private final Path clip = new Path();

	/** The constructor that layout inflation calls; the app makes none in code. */
	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		clip.reset();
		clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
