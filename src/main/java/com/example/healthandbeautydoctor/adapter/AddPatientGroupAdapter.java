/*
 * Adapter whose count is fixed at zero, so a grid using it never requests a view; the context
 * passed in is not kept.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 患者分组的成员表格。No patients are handed to it, so the grid stays empty.
 */
public class AddPatientGroupAdapter extends BaseAdapter {

	public AddPatientGroupAdapter(Context context) {
	}

	@Override
	public int getCount() {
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
