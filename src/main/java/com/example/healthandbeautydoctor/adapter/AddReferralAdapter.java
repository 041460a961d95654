package com.example.healthandbeautydoctor.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.healthandbeautydoctor.fragment.FragmentReferralToDoctor;
import com.example.healthandbeautydoctor.fragment.FragmentReferralToHospital;

/**
 * Two pages: refer to a doctor (page 0) and refer to a hospital (page 1). Both pages get the same
 * bundle as their arguments, which they need.
 */
public class AddReferralAdapter extends FragmentPagerAdapter {

	public static final int COUNT = 2;

	public static final int REFERRAL_TO_DOCTOR = 0;//转诊至医生
	public static final int REFERRAL_TO_HOSPITAL = 1;//转诊至医院

	private Bundle bundle;

	public AddReferralAdapter(FragmentManager fm, Bundle bundle) {
		super(fm);
		// Both pages are given this same bundle object as their arguments.
		this.bundle = bundle;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case REFERRAL_TO_DOCTOR:
			fragment = new FragmentReferralToDoctor();
			break;
		case REFERRAL_TO_HOSPITAL:
			fragment = new FragmentReferralToHospital();
			break;
		}
		// getCount keeps position at 0 or 1. Any other value would leave fragment null here.
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return COUNT;
	}

}
