/*
 * Pages through a fixed list of ready-made views, adding each to the pager when it is shown and
 * removing it when it is dropped.
 */
package com.example.healthandbeautydoctor.adapter;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** 引导页图片的适配器：each page is one of the ready-made image views. */
public class StartImgsAdapter extends PagerAdapter {
	private List<View> viewList;

	public StartImgsAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		// The view itself is the page key, which is why isViewFromObject compares by identity.
		return viewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A view can have only one parent, so it must be removed here before it can be added
		// again.
		container.removeView(viewList.get(position));
	}
}
