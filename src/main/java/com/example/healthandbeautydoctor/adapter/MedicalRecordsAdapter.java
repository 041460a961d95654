/*
 * Lists medical records held in a map keyed by row position. Each row shows the first member's
 * name, sex, phone and picture, together with the record's add time. Tapping a row opens
 * MedicalActivity with the record's id. Each call inflates a new row view.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.MedicalActivity;
import com.example.healthandbeautydoctor.common.DomainName;
import com.shitou.circleImageView.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalRecordsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Keys must run from 0 to size-1. getCount returns the map size and getView looks entries up
	 * by position, so a gap gives a null entry.
	 */
	HashMap<Integer,JSONObject> content;
	
	public MedicalRecordsAdapter(Context context,HashMap<Integer,JSONObject> content) {
		this.context=context;
		this.content=content;
	}

	

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Object getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// 每次都重新填充布局，不复用convertView
		if(true){			
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.medcal_records_item, null,false);
			
			holder.head = (CircleImageView) convertView.findViewById(R.id.medical_head_image);
			holder.name = (TextView) convertView.findViewById(R.id.medical_name_text);
			holder.sex = (TextView) convertView.findViewById(R.id.medical_sex_text);
			holder.phone = (TextView) convertView.findViewById(R.id.medical_disease_history_text);
			holder.time =(TextView) convertView.findViewById(R.id.tv_medical_time);
			
			convertView.setTag(holder);
		}else{
			
			holder = (ViewHolder) convertView.getTag();
		}
	      
		try {
			// Only the first element of "member" is used. A missing or empty array throws a
			// JSONException, which the catch below swallows, leaving the row's later fields blank.
			JSONArray jsonArray =	content.get(position).getJSONArray("member");
			
			holder.name.setText(jsonArray.getJSONObject(0).getString("user"));
			String sex=jsonArray.getJSONObject(0).getString("sex");
			// "1" shows 男; any other value shows 女.
			if("1".equals(sex)){
				holder.sex.setText("男");
			}else{
				holder.sex.setText("女");
			}
			
			
			holder.phone.setText(jsonArray.getJSONObject(0).getString("phone"));
			SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy.MM.dd HH:mm" );
			// addtime is in seconds and Date takes milliseconds: "1500000000" becomes
			// 1500000000000 ms. It is formatted in the device's default time zone.
			Date d =new Date(Long.parseLong(content.get(position).getString("addtime"))*1000);
			holder.time.setText(sdf.format(d));
			String url =jsonArray.getJSONObject(0).getString("pic");
			if(url!=null&&!url.equals("")){
				// The pic value is appended to the domain as it stands, with no "./" trimming.
				Glide.with(context).load(DomainName.domainName+url).into(holder.head);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, MedicalActivity.class);
		        
		        try {
		        	// If "id" is missing, the JSONException is caught and MedicalActivity still
		        	// starts, with topage but without medical_id.
		        	intent.putExtra("topage", "add");
						intent.putExtra("medical_id", content.get(position).getString("id"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        
		        
		       context.startActivity(intent);
				
			}
		});
		
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView age;
		TextView name;
		TextView phone;
		TextView sex;
		TextView time;
		CircleImageView head;
	}

}
