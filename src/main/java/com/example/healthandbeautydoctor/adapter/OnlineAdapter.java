/*
 * Shows the medicines already picked for a prescription as read-only medicinal_item_show rows:
 * name, standard, brand, dosage and count. It reads Medicinal objects from the caller's list by
 * position and caches the row's five TextViews in a holder stored as the view's tag.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.bean.Medicinal;

import java.util.List;

/**
 * 开处方页上显示已选的药品（只读）
 */
public class OnlineAdapter extends BaseAdapter {
	private List<Medicinal> list;
	private Context context;

	public OnlineAdapter(List<Medicinal> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the holder in their tag, so every field must be set again below or
		// it would keep the text of the row that used the view before.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.medicinal_item_show, null, false);
			holder.name = (TextView) convertView.findViewById(R.id.name_medicinal);
			holder.standard = (TextView) convertView.findViewById(R.id.tv_standard);
			holder.brand = (TextView) convertView.findViewById(R.id.tv_brand);
			holder.dosage = (TextView) convertView.findViewById(R.id.et_dosage);
			holder.number = (TextView) convertView.findViewById(R.id.et_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Medicinal medicinal = list.get(position);
		holder.name.setText(medicinal.getName());
		holder.standard.setText(medicinal.getStandard());
		holder.brand.setText(medicinal.getBrand());
		// 没填用量时不显示
		holder.dosage.setText(medicinal.getDosage() == null ? "" : "用量：" + medicinal.getDosage());
		// Only dosage is checked for null; string concatenation turns a null number into "× null",
		// while "3" gives "× 3".
		holder.number.setText("× " + medicinal.getNumber());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView standard;
		TextView brand;
		TextView dosage;
		TextView number;
	}
}
