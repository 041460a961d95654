/*
 * Lists the treatment methods of a saved prescription straight from a JSONArray, one
 * medicinal_item_method row per element, with the same holder scheme and layout as MethodAdapter.
 * Each element is read by the keys title, hospital_name, currentprice and num.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处方详情里的治疗方法：名称、医院、价格、数量
 */
public class PrescriptionDetailsAdapter_two extends BaseAdapter {
	private JSONArray proj;
	private Context context;

	public PrescriptionDetailsAdapter_two(JSONArray proj, Context context) {
		this.proj = proj;
		this.context = context;
	}

	@Override
	public int getCount() {
		return proj.length();
	}

	@Override
	public Object getItem(int position) {
		// An element that is not a JSON object, or an index outside the array, makes getItem print
		// the stack trace and return null.
		try {
			return proj.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.medicinal_item_method, null, false);
			holder.name = (TextView) convertView.findViewById(R.id.name_medicinal_item);
			holder.hospital = (TextView) convertView.findViewById(R.id.tv_hospital_item);
			holder.price = (TextView) convertView.findViewById(R.id.et_price_item);
			holder.num = (TextView) convertView.findViewById(R.id.et_number_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Fields are set in order, so a missing key stops the rest, and a recycled row then keeps
		// its earlier text in the views not yet reached.
		try {
			JSONObject object = proj.getJSONObject(position);
			holder.name.setText(object.getString("title"));
			holder.hospital.setText(object.getString("hospital_name"));
			// The price string is shown as received after the prefix: currentprice "99" gives "￥
			// 99".
			holder.price.setText("￥ " + object.getString("currentprice"));
			holder.num.setText("× " + object.getString("num"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView hospital;
		TextView price;
		TextView num;
	}
}
