package com.example.healthandbeautydoctor.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 不滚动的ListView：shows all its rows at full height inside a scrolling parent or a list row. */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold its mode, so shifting by 2 gives the largest size
		// that still fits; AT_MOST with it makes every row count in the height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
