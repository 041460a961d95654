/*
 * Two-tab screen for referral letters sent and received. A ViewPager fed by ReferralAdapter holds
 * the pages, and the two tab layouts above it switch between them. Tapping a tab calls setSelected
 * to recolor its label and show its indicator image, then moves the pager to the same index, so
 * the adapter's tab constants double as page positions. A separate add button opens
 * AddReferralActivity.
 */
package com.example.healthandbeautydoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.ReferralAdapter;

/**
 * 收到的/发出的 转诊信
 */
public class ReferralActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/* Page */
	private ViewPager viewPager;

	LinearLayout backLinearLayout;
	LinearLayout addImageView;
	LinearLayout referralToOtherLinearLayout;
	LinearLayout referralToMeLinearLayout;
	TextView referralToOtherTextView;
	ImageView referralToOtherImageView;
	TextView referralToMeTextView;
	ImageView referralToMeImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referral);
		// initEvents attaches listeners to the views found here, so it must run second.
		initView();
		initEvents();
	}

	private void initView() {
		backLinearLayout = (LinearLayout) ReferralActivity.this
				.findViewById(R.id.back_layout);
		viewPager = (ViewPager) ReferralActivity.this
				.findViewById(R.id.referral_viewpager);
		referralToOtherLinearLayout = (LinearLayout) ReferralActivity.this
				.findViewById(R.id.referral_to_other_layout);
		referralToMeLinearLayout = (LinearLayout) ReferralActivity.this
				.findViewById(R.id.referral_to_me_layout);
		referralToOtherTextView = (TextView) ReferralActivity.this
				.findViewById(R.id.referral_to_other_text);
		referralToOtherImageView = (ImageView) ReferralActivity.this
				.findViewById(R.id.referral_to_other_image);
		referralToMeTextView = (TextView) ReferralActivity.this
				.findViewById(R.id.referral_to_me_text);
		referralToMeImageView = (ImageView) ReferralActivity.this
				.findViewById(R.id.referral_to_me_image);
		addImageView = (LinearLayout) ReferralActivity.this
				.findViewById(R.id.referral_add_image);
	}

	private void initEvents() {
		backLinearLayout.setOnClickListener(this);
		referralToOtherLinearLayout.setOnClickListener(this);
		referralToMeLinearLayout.setOnClickListener(this);
		addImageView.setOnClickListener(this);

		viewPager.setOnPageChangeListener(this);
		// The pages are fragments, so the adapter works on the support fragment manager of this
		// FragmentActivity.
		ReferralAdapter myPagerAdapter = new ReferralAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(myPagerAdapter);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.referral_to_other_layout:
			// 转到其他页面
			setSelected(ReferralAdapter.REFERRAL_TO_OTHER);
			// The same constant that picked the tab styling is used as the pager position.
			viewPager.setCurrentItem(ReferralAdapter.REFERRAL_TO_OTHER);
			break;
		case R.id.referral_to_me_layout:
			// 转给我的页面
			setSelected(ReferralAdapter.REFERRAL_TO_ME);
			viewPager.setCurrentItem(ReferralAdapter.REFERRAL_TO_ME);
			break;
		case R.id.referral_add_image:
			Intent intent = new Intent(ReferralActivity.this,
					AddReferralActivity.class);
			// AddReferralActivity receives "home_" under the key referralPatient.
			intent.putExtra("referralPatient", "home_");
			startActivity(intent);
			break;
		}
	}

	/**
	 * 改变文本颜色
	 */
	private void setSelected(int index) {
		// The chosen tab's label turns powder and its indicator image shows, while the other tab's
		// label turns black and its image is GONE. Any other index leaves the styling unchanged.
		switch (index) {
		case ReferralAdapter.REFERRAL_TO_OTHER:
			referralToOtherTextView.setTextColor(getResources().getColor(
					R.color.powder));
			referralToMeTextView.setTextColor(getResources().getColor(
					R.color.black));
			referralToOtherImageView.setVisibility(View.VISIBLE);
			referralToMeImageView.setVisibility(View.GONE);
			break;
		case ReferralAdapter.REFERRAL_TO_ME:
			referralToMeTextView.setTextColor(getResources().getColor(
					R.color.powder));
			referralToOtherTextView.setTextColor(getResources().getColor(
					R.color.black));
			referralToMeImageView.setVisibility(View.VISIBLE);
			referralToOtherImageView.setVisibility(View.GONE);
			break;
		}
	}

	/***********************************************************************************/
	/* OnPageChangeListener */
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Left empty, so swiping to a page does not call setSelected; the tab styling changes only
	 * through onClick.
	 */
	public void onPageSelected(int arg0) {
	}

	public void onPageScrollStateChanged(int arg0) {
	}
}
