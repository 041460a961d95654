/*
 * Shows one patient's medical records as rows with the attending doctor's name and rank, the
 * hospital and the record time, and opens MedicalActivity with the tapped record's id. Each record
 * is a JSONObject held in a map keyed by row position. Keys must run from 0 to size-1, because
 * getCount uses the map size while getItem and getView look rows up by position. A missing key
 * gives null.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.MedicalActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 患者病历处方adapter
public class PerPatientMedicalAdapter extends BaseAdapter {

	private HashMap<Integer, JSONObject> content;
	private Context context;

	public PerPatientMedicalAdapter(HashMap<Integer, JSONObject> content,
			Context context) {
		super();
		this.content = content;
		this.context = context;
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
		Viewholder viewholder = null;
		if (viewholder == null) {
			viewholder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.permedical_item, null, false);
			viewholder.name = (TextView) convertView
					.findViewById(R.id.tv_per_name);
			viewholder.title = (TextView) convertView
					.findViewById(R.id.tv_per_sex);
			viewholder.hospital = (TextView) convertView
					.findViewById(R.id.tv_per_age);
			viewholder.time = (TextView) convertView
					.findViewById(R.id.tv_per_time);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}

		try {

			// addtime is Unix seconds as a string, multiplied by 1000 for the millisecond Date
			// constructor.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			Date date = new Date(Long.parseLong(content.get(position).getString("addtime")) * 1000);
			viewholder.time.setText(sdf.format(date));
			// Only the first entry of the doctor array is used. An empty array throws
			// JSONException here after the time is already set, which leaves name, title and
			// hospital as inflated.
			viewholder.name.setText("主治："
					+ content.get(position).getJSONArray("doctor")
							.getJSONObject(0).getString("user"));

			String po = content.get(position).getJSONArray("doctor")
					.getJSONObject(0).getString("position");
			// The position codes map to rank labels: 1 is attending, 2 is associate chief and 3 is
			// chief. Any other code leaves the title text as the layout defines it.
			if (po.equals("1")) {
				viewholder.title.setText("职称主治医生");
			} else if (po.equals("2")) {
				viewholder.title.setText("职称副主任医师");
			} else if (po.equals("3")) {
				viewholder.title.setText("职称主任医师");
			}
			viewholder.hospital.setText("所属医院：" + content.get(position)
					.getString("hos_name"));
		} catch (JSONException e) {

		}
		// If the record has no id, the JSONException is printed and MedicalActivity still starts,
		// only without the medical_id extra.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MedicalActivity.class);
				try {
					intent.putExtra("medical_id",
							content.get(position).getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class Viewholder {
		TextView name;
		TextView title;
		TextView hospital;
		TextView time;
	}
}
