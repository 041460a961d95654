/*
 * Shows a list of hospital recruitment entries by inflating the recruitment layout and attaching a
 * HospitalRecruitmentAdapter built with the host activity.
 */
package com.example.healthandbeautydoctor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.HospitalRecruitmentAdapter;

public class FragmentHospitalRecruitment extends Fragment{
	View view;
	HospitalRecruitmentAdapter hospitalRecruitmentAdapter;
	ListView hospitalRecruitmentListView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.mr_hospital_recruitment, null);
		hospitalRecruitmentAdapter=new HospitalRecruitmentAdapter(getActivity());
		// The adapter has to exist before initView runs, because initView hands it to the list
		// view it finds in the freshly inflated layout.
		initView();
		initEvents();
		return view;
	}
	private void initView() {
		hospitalRecruitmentListView=(ListView) view.findViewById(R.id.hospital_recruitment_listview);
		hospitalRecruitmentListView.setAdapter(hospitalRecruitmentAdapter);
	}
	private void initEvents() {
		
	}
}
