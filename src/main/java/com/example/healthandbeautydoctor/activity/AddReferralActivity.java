/*
 * Hosts two referral tabs in a ViewPager, one for referring to a doctor and one for referring to a
 * hospital, and keeps the header highlight in step with the chosen tab. The patient, doctor and
 * hospital extras from the launching intent are copied into one Bundle, which is handed to
 * AddReferralAdapter so each page can read them. The "referralPatient" extra picks the starting
 * tab. Header clicks call setSelected and then move the pager to the same index.
 */
package com.example.healthandbeautydoctor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.AddReferralAdapter;

public class AddReferralActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private LinearLayout referralToDoctorLinearLayout, referralToHospitalLinearLayout, backLinearLayout;
	private TextView referralToDoctorTextView, referralToHospitalTextView;
	private ImageView referralToDoctorImageView, referralToHospitalImageView;
	private Bundle bundle;

	/**
	 * Copied from the launching intent. Any extra that is absent stays null and is passed into the
	 * bundle as null.
	 */
	private String doctorId, doctorName, doctorHos, doctorGood, hospitalId, hospitalName;
	private String patientId = "";
	private String patientName, patientAge, patientSex, patientHead;
	private String referralPatient;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_referral);
		preferences = this.getSharedPreferences("user", MODE_PRIVATE);
		editor = preferences.edit();
		Intent intent = getIntent();
		patientId = intent.getStringExtra("patientId");
		patientName = intent.getStringExtra("patientName");
		patientHead = intent.getStringExtra("patientHead");
		patientSex = intent.getStringExtra("patientSex");
		patientAge = intent.getStringExtra("patientAge");

		doctorId = intent.getStringExtra("doctorId");
		doctorName = intent.getStringExtra("doctorName");
		doctorHos = intent.getStringExtra("doctorHos");
		doctorGood = intent.getStringExtra("doctorGood");

		hospitalId = intent.getStringExtra("hospitalId");
		hospitalName = intent.getStringExtra("hospitalName");

		referralPatient = intent.getStringExtra("referralPatient");

		// The bundle must be complete before initEvents, because the adapter is given it there.
		bundle = new Bundle();
		bundle.putString("doctorId", doctorId);
		bundle.putString("doctorName", doctorName);
		bundle.putString("doctorHos", doctorHos);
		bundle.putString("doctorGood", doctorGood);

		bundle.putString("hospitalId", hospitalId);
		bundle.putString("hospitalName", hospitalName);

		bundle.putString("referralPatient", referralPatient);

		bundle.putString("patientId", patientId);
		bundle.putString("patientName", patientName);
		bundle.putString("patientSex", patientSex);
		bundle.putString("patientAge", patientAge);

		initView();

		initEvents();

		// Starting tab: a missing extra or "1" opens the doctor tab (0), and "2" opens the
		// hospital tab (1). Any other value highlights no header and leaves the pager on its
		// default page.
		if (referralPatient == null) {
			referralToDoctorLinearLayout.setClickable(true);
			setSelected(0);

			viewPager.setCurrentItem(0);
		} else if (referralPatient.equals("1")) {
			referralToDoctorLinearLayout.setClickable(true);
			setSelected(0);
			viewPager.setCurrentItem(0);
		} else if (referralPatient.equals("2")) {
			referralToHospitalLinearLayout.setClickable(true);
			setSelected(1);
			viewPager.setCurrentItem(1);
		}
	}

	private void initView() {
		backLinearLayout = (LinearLayout) findViewById(R.id.back_layout);
		viewPager = (ViewPager) findViewById(R.id.add_referral_viewpager);
		referralToDoctorLinearLayout = (LinearLayout) findViewById(R.id.referral_to_doctor_layout);
		referralToHospitalLinearLayout = (LinearLayout) findViewById(R.id.referral_to_hospital_layout);
		referralToDoctorTextView = (TextView) findViewById(R.id.referral_to_doctor_text);
		referralToDoctorImageView = (ImageView) findViewById(R.id.referral_to_doctor_image);
		referralToHospitalTextView = (TextView) findViewById(R.id.referral_to_hospital_text);
		referralToHospitalImageView = (ImageView) findViewById(R.id.referral_to_hospital_image);
	}

	private void initEvents() {
		backLinearLayout.setOnClickListener(this);
		referralToDoctorLinearLayout.setOnClickListener(this);
		referralToHospitalLinearLayout.setOnClickListener(this);
		
		viewPager.setOnPageChangeListener(this);
		// The adapter receives the shared bundle, so every page gets the same patient, doctor and
		// hospital values.
		AddReferralAdapter viewPagetAdapter = new AddReferralAdapter(getSupportFragmentManager(), bundle);
		viewPager.setAdapter(viewPagetAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;

		case R.id.referral_to_doctor_layout:
			setSelected(0);

			viewPager.setCurrentItem(0);
			break;
		case R.id.referral_to_hospital_layout:
			setSelected(1);

			viewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Empty, so swiping between pages does not change the header highlight. Only header clicks and
	 * the starting choice in onCreate call setSelected.
	 */
	@Override
	public void onPageSelected(int arg0) {
	}

	/**
	 * Index 0 colours the doctor header and shows its indicator image while hiding the hospital
	 * one, and index 1 does the reverse. Any other index changes nothing.
	 */
	private void setSelected(int position) {
		switch (position) {
		case 0:
			referralToDoctorTextView.setTextColor(getResources().getColor(R.color.powder));
			referralToHospitalTextView.setTextColor(getResources().getColor(R.color.black));
			referralToDoctorImageView.setVisibility(View.VISIBLE);

			referralToHospitalImageView.setVisibility(View.GONE);
			break;
		case 1:
			referralToHospitalTextView.setTextColor(getResources().getColor(R.color.powder));
			referralToDoctorTextView.setTextColor(getResources().getColor(R.color.black));
			referralToHospitalImageView.setVisibility(View.VISIBLE);
			referralToDoctorImageView.setVisibility(View.GONE);
			break;
		}
	}
}
