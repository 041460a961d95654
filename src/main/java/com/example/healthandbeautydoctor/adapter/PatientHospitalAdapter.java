/*
 * Lists patients for a hospital referral from a JSON string whose "data" array is stored by index.
 * Each row shows the patient's name, sex and age. Tapping a row opens AddReferralActivity with
 * that patient's id, name, avatar path, sex and age. The per-field getters read those values from
 * the stored JSONObject and return "" when the key is absent.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.AddReferralActivity;
import com.example.healthandbeautydoctor.common.DomainName;
import com.example.healthandbeautydoctor.fragment.FragmentReferralToDoctor;
import com.example.healthandbeautydoctor.fragment.FragmentReferralToHospital;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientHospitalAdapter extends BaseAdapter{
	LayoutInflater inflater;
	Context context;
	/**
	 * Keys run from 0 up to the array length minus 1, matching list positions.
	 */
	HashMap<Integer,JSONObject> content;
	FragmentReferralToHospital referralToHospital;
	FragmentReferralToDoctor referralToDoctor;
	
	
	
	public PatientHospitalAdapter(Context context,String info) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.content=new HashMap<Integer, JSONObject>();
		
		// Must run in the constructor so that getCount is right before the list first asks for it.
		init(info);
	}


	/**
	 * 将字符串解析成JSONObject
	 * @param info 解析的json格式字符串
	 */
	private void init(String info) {
		try {
			// If the string is not valid JSON or has no "data" array, the map stays empty and the
			// list shows no rows; a bad element stops parsing, keeping the elements before it.
			JSONObject obj=new JSONObject(info);
			JSONArray jsons=obj.getJSONArray("data");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject json=(JSONObject) jsons.get(i);
				content.put(i, json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; row data is read through getId, getName and the other
		// getters.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getId(int position) {
		// "" is the fallback when "id" is missing; a position with no entry in the map is not
		// handled.
		String id = "";
		try {
			id = content.get(position).getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}
	
	public String getName(int position) {
		String name = "";
		try {
			name = content.get(position).getString("user");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return name;
	}
	
	public String getHead(int position) {
		String head = "";
		try {
			head = content.get(position).getString("pic");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return head;
	}

	public String getSex(int position) {
		String sex = "";
		try {
			sex = content.get(position).getString("sex");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sex;
	}
	
	public String getAge(int position) {
		String age = "";
		try {
			age = content.get(position).getString("age");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return age;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Unlike the other adapters, a recycled view is reused, so the fields below are
		// overwritten on each call.
		if(view == null) {
			view = inflater.inflate(R.layout.my_patient_item, null);
		}
		ImageView headImage = (ImageView) view.findViewById(R.id.patient_head_image);
		TextView name = (TextView) view.findViewById(R.id.patient_name_text);
		TextView sex = (TextView) view.findViewById(R.id.patient_sex_text);
		TextView age = (TextView) view.findViewById(R.id.patient_age_text);
		TextView mark_c = (TextView) view.findViewById(R.id.patient_disease_history_text);
		TextView deletePatient = (TextView) view.findViewById(R.id.patient_delete_text);
		
		DomainName domainName = new DomainName();
		// If a key is missing, the fields after it keep the text of the reused view or of the
		// layout.
		try {
			String head = content.get(position).getString("pic");
			String names = content.get(position).getString("user");
			name.setText(names);
			String sexs = content.get(position).getString("sex");
			sex.setText(sexs);
			String ages = content.get(position).getString("age");
			age.setText(ages);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddReferralActivity.class);
				//Bundle：数据包
				Bundle bundle = new Bundle();
				// "2" opens AddReferralActivity on the hospital tab; it reads the extra as a String.
				bundle.putString("referralPatient", "2");
				intent.putExtras(bundle);
				// Each value comes from a getter, so a missing key is sent as "" instead of
				// stopping the launch.
				intent.putExtra("patientId", getId(position));
				intent.putExtra("patientName", getName(position));
				intent.putExtra("patientHead", getHead(position));
				intent.putExtra("patientSex", getSex(position));
				intent.putExtra("patientAge", getAge(position));
				context.startActivity(intent);
			}
		});
		return view;
	}

}
