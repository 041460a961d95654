/*
 * Supplies two identical placeholder rows, each offering accept and refuse controls that swap to
 * an already-accepted or already-refused label when tapped. Rows hold no data: getItem returns
 * null and every id is 0. The state of a row lives only in the visibility of its four text views.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;

public class PointKnifeAdapter extends BaseAdapter{
	LayoutInflater inflater;
	Context context;
	public PointKnifeAdapter(Context c) {
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = c;
	}
	@Override
	public int getCount() {
		// The row count is fixed at 2, whatever the data.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A passed-in row is reused as is; only a null view triggers inflation.
		if (view == null) {
			view = inflater.inflate(R.layout.point_knife_item, null);
		}
		ImageView headImage = (ImageView) view.findViewById(R.id.point_knife_head_image);
		TextView name = (TextView) view.findViewById(R.id.point_knife_name_text);
		TextView sex = (TextView) view.findViewById(R.id.point_knife_sex_text);
		TextView age = (TextView) view.findViewById(R.id.point_knife_age_text);
		TextView disonse = (TextView) view.findViewById(R.id.point_knife_disease_history_text);
		final TextView acceptTextView = (TextView) view.findViewById(R.id.point_knife_accept_text);
		final TextView alreadyAcceptTextView = (TextView) view.findViewById(R.id.point_knife_already_accept_text);
		final TextView refuseTextView = (TextView) view.findViewById(R.id.point_knife_refuse_text);
		final TextView alreadyRefuseTextView = (TextView) view.findViewById(R.id.point_knife_already_refuse_text);
		// Accepting shows the accepted label and hides the other three views, so neither choice
		// can be made again on this row.
		acceptTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alreadyAcceptTextView.setVisibility(View.VISIBLE);
				acceptTextView.setVisibility(View.GONE);
				
				alreadyRefuseTextView.setVisibility(View.GONE);
				refuseTextView.setVisibility(View.GONE);
			}
		});
		
		// Refusing mirrors accepting: only the refused label stays visible.
		refuseTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alreadyAcceptTextView.setVisibility(View.GONE);
				acceptTextView.setVisibility(View.GONE);
				
				alreadyRefuseTextView.setVisibility(View.VISIBLE);
				refuseTextView.setVisibility(View.GONE);
			}
		});
		// getView never resets visibility, so a reused row shows whatever state its views were
		// last left in.
		return view;
	}

}
