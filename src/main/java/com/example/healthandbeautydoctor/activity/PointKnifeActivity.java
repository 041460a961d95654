/*
 * Shows a list filled by PointKnifeAdapter, which is built from the activity alone with no network
 * request, and closes when the back layout is tapped.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.PointKnifeAdapter;

public class PointKnifeActivity extends Activity implements View.OnClickListener {
	LinearLayout backLinearLayout;
	ListView listView;
	PointKnifeAdapter pointKnifeAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_knife);
		// Created before initView, which attaches it to the list as soon as the list is found.
		pointKnifeAdapter = new PointKnifeAdapter(this);
		initView();
		initEvents();
	}
	private void initView() {
		backLinearLayout = (LinearLayout) findViewById(R.id.back_layout);
		listView = (ListView) findViewById(R.id.point_knife_listview);
		listView.setAdapter(pointKnifeAdapter);
	}
	private void initEvents() {
		backLinearLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only back_layout is registered, so the default branch does nothing.
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;

		default:
			break;
		}
	}
}
