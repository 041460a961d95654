/*
 * Shows the treatment methods already picked for a prescription as read-only medicinal_item_method
 * rows: name, hospital, price and count. The list is the caller's own and is read by position, and
 * ViewHolder caches the four TextViews in the row's tag so recycled rows skip findViewById.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.bean.MethodMedicinal;

import java.util.List;

/**
 * 开处方页上显示已选的治疗方法（只读）
 */
public class MethodAdapter extends BaseAdapter {
	private List<MethodMedicinal> list;
	private Context context;

	public MethodAdapter(List<MethodMedicinal> list, Context context) {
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
		// A new row is inflated without attaching it to parent and gets its holder as tag, so a
		// recycled row must have been built here or the tag cast fails.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.medicinal_item_method, null, false);
			holder.name = (TextView) convertView.findViewById(R.id.name_medicinal_item);
			holder.hospital = (TextView) convertView.findViewById(R.id.tv_hospital_item);
			holder.price = (TextView) convertView.findViewById(R.id.et_price_item);
			holder.number = (TextView) convertView.findViewById(R.id.et_number_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MethodMedicinal method = list.get(position);
		holder.name.setText(method.getName());
		holder.hospital.setText(method.getHospital());
		// Price and count get a prefix: price "120" and number "2" show as "￥ 120" and "× 2".
		holder.price.setText("￥ " + method.getPrice());
		holder.number.setText("× " + method.getNumber());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView hospital;
		TextView price;
		TextView number;
	}
}
