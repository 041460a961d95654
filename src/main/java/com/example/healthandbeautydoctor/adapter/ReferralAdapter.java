/*
 * Supplies the two referral pages to a view pager, building a new fragment for a position when
 * asked. COUNT keeps positions to 0 and 1, the only cases getItem handles; any other position
 * would get null.
 */
package com.example.healthandbeautydoctor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.healthandbeautydoctor.fragment.FragmentReferralToMe;
import com.example.healthandbeautydoctor.fragment.FragmentReferralToOther;

/**
 * Two pages: the referrals I sent (page 0) and the referrals sent to me (page 1).
 */
public class ReferralAdapter extends FragmentPagerAdapter {

	public static final int COUNT = 2;

	public static final int REFERRAL_TO_OTHER = 0;//转到其他
	public static final int REFERRAL_TO_ME = 1;//转给我的

	public ReferralAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when the manager does not already hold the fragment
		// for that position.
		Fragment fragment = null;
		switch (position) {
		case REFERRAL_TO_OTHER:
			fragment = new FragmentReferralToOther();
			break;
		case REFERRAL_TO_ME:
			fragment = new FragmentReferralToMe();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return COUNT;
	}

}
