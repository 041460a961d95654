package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 医院招聘列表的适配器。Its only caller passes no data and nothing starts that caller, so it
 * holds no rows.
 */
public class HospitalRecruitmentAdapter extends BaseAdapter {

	/**
	 * The context is not kept.
	 */
	public HospitalRecruitmentAdapter(Context context) {
	}

	@Override
	public int getCount() {
		// Always zero, so the list never calls getItem or getView for this adapter.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
