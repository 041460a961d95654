/*
 * Shows two referral pages in a ViewPager fed by ReferralAdapter, with two header tabs for indexes
 * 0 and 1 above it. Tapping a tab recolors the headers through setSelected and moves the pager to
 * the same index; the back layout closes the screen. The page-change callbacks are registered but
 * empty, so header styling changes only through taps.
 */
package com.example.healthandbeautydoctor.activity;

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

public class HospitalRecruitmentActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {
	//推荐给别人
	LinearLayout referralToOtherLinearLayout; //推荐给别人按钮
	TextView referralToOtherTextView; //推荐给别人按钮文字
	/**
	 * Arrow shown under the header only while this tab is selected.
	 */
	ImageView referralToOtherImageView; //推荐给别人按钮箭头
	//@我的
	LinearLayout referralToMeLinearLayout; //@我的按钮
	TextView referralToMeTextView; //@我的按钮文字
	/**
	 * Arrow shown under the header only while this tab is selected; hidden with GONE otherwise.
	 */
	ImageView referralToMeImageView; //@我的按钮箭头
	//返回键
	LinearLayout backLinearLayout; //返回键
	//滑动页面
	private ViewPager viewPager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referral);
		
		initView();
		initEvents();
	}
		private void initView() {
			backLinearLayout=(LinearLayout) findViewById(R.id.back_layout);
			viewPager=(ViewPager) findViewById(R.id.referral_viewpager);
			referralToOtherLinearLayout=(LinearLayout) findViewById(R.id.referral_to_other_layout);
			referralToMeLinearLayout=(LinearLayout) findViewById(R.id.referral_to_me_layout);
			referralToOtherTextView=(TextView) findViewById(R.id.referral_to_other_text);
			referralToOtherImageView=(ImageView) findViewById(R.id.referral_to_other_image);
			referralToMeTextView=(TextView) findViewById(R.id.referral_to_me_text);
			referralToMeImageView=(ImageView) findViewById(R.id.referral_to_me_image);
		}
		
		private void initEvents() {
			//设置监听
			backLinearLayout.setOnClickListener(this);
			referralToOtherLinearLayout.setOnClickListener(this);
			referralToMeLinearLayout.setOnClickListener(this);
			
			//pageview滑动监听
			viewPager.setOnPageChangeListener(this);
			//设置适配器
			ReferralAdapter  adapter=new ReferralAdapter(getSupportFragmentManager());
			// ReferralAdapter is built on the support FragmentManager, which this FragmentActivity
			// provides.
			viewPager.setAdapter(adapter);
		}
		// 点击
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				//返回
				finish();				
				break;
			case R.id.referral_to_other_layout:
				//推荐给别人
				setSelected(0);
				// setSelected and setCurrentItem take the same index, keeping the header and the
				// visible page in step.
				viewPager.setCurrentItem(0);
				break;
			case R.id.referral_to_me_layout:
				//@我的
				setSelected(1);
				viewPager.setCurrentItem(1);			
				break;
			default:
				break;
			}
		}
		//选中标签
		private void setSelected(int id) {
			// The selected tab gets powder text and a visible arrow, the other gets black text and
			// a GONE arrow. Any id other than 0 or 1 changes nothing.
			switch (id) {
			case 0:
				//推荐给别人
				referralToOtherTextView.setTextColor(getResources().getColor(R.color.powder));
				referralToMeTextView.setTextColor(getResources().getColor(R.color.black));
				referralToOtherImageView.setVisibility(View.VISIBLE);
				referralToMeImageView.setVisibility(View.GONE);
				break;
			case 1:
				//@我的
				referralToMeTextView.setTextColor(getResources().getColor(R.color.powder));
				referralToOtherTextView.setTextColor(getResources().getColor(R.color.black));
				referralToMeImageView.setVisibility(View.VISIBLE);
				referralToOtherImageView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
		}
}
