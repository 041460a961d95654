/*
 * Shows a static notice that the doctor's qualification review is in progress; the back bar, which
 * closes it, is the only interaction.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.example.healthandbeautydoctor.R;

/**
 * 资格认证审核中
 */
public class Main2Activity extends Activity {

	private LinearLayout ll_shen_back;// 返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		ll_shen_back = (LinearLayout) findViewById(R.id.ll_shen_back);
		// Closing returns to whichever screen started this one, and no result is passed back.
		ll_shen_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
