/*
 * Lists the medicines of a saved prescription from MedicalShow objects, reusing the
 * medicinal_item_show layout that OnlineAdapter fills. Only name, dosage and count are bound, so
 * the layout's standard and brand views keep the text the layout gives them.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.bean.MedicalShow;

import java.util.List;

/**
 * 处方详情里的药品：名称、用量、数量
 */
public class PrescriptionDetailsAdapter extends BaseAdapter {
	private List<MedicalShow> list;
	private Context context;

	public PrescriptionDetailsAdapter(List<MedicalShow> list, Context context) {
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
		// The holder caches just the three views that get filled; the tag cast on a recycled row
		// assumes the row was built here.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.medicinal_item_show, null, false);
			holder.name = (TextView) convertView.findViewById(R.id.name_medicinal);
			holder.yongliang = (TextView) convertView.findViewById(R.id.et_dosage);
			holder.num = (TextView) convertView.findViewById(R.id.et_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only an empty yongliang hides the dosage line; "2片" shows as "用量：2片".
		MedicalShow show = list.get(position);
		holder.name.setText(show.getName());
		// 用量为空时不显示
		holder.yongliang.setText("".equals(show.getYongliang()) ? "" : "用量：" + show.getYongliang());
		// The count gets the same "× " prefix as the other item adapters, so "1" shows as "× 1".
		holder.num.setText("× " + show.getNum());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView yongliang;
		TextView num;
	}
}
