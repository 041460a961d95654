/*
 * Supplies a pager with three fragment pages, one each for hospital recruitment, meeting
 * announcements and training notices. Each of the three positions builds a new
 * FragmentHospitalRecruitment, and any other position returns null.
 */
package com.example.healthandbeautydoctor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.healthandbeautydoctor.fragment.FragmentHospitalRecruitment;

public class MessageRemindAdapter extends FragmentPagerAdapter {
	
	/**
	 * getCount returns this value, so it must match the cases handled in getItem.
	 */
	public static final int COUNT = 3;

	public static final int HOSPITAL_RECRUITMENT = 0;//医院招聘
	public static final int MEETING_ANNOUNCEMENT = 1;//会议通告
	public static final int TRAINING_NOTICES = 2;//培训通知
	
	public MessageRemindAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case HOSPITAL_RECRUITMENT:
			fragment = new FragmentHospitalRecruitment();
			break;
		case MEETING_ANNOUNCEMENT:
			fragment = new FragmentHospitalRecruitment();
			break;
		case TRAINING_NOTICES:
			fragment = new FragmentHospitalRecruitment();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return COUNT;
	}

}
