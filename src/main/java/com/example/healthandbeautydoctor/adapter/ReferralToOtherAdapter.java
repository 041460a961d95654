package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.bean.Referral;
import com.example.healthandbeautydoctor.common.DomainName;
import com.shitou.circleImageView.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class ReferralToOtherAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<Referral> content;
	private Context context;

	public ReferralToOtherAdapter(Context context, List<Referral> content) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.content = content;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// a new item view is inflated on every call; the recycling branch is never taken
		if (0 == 0) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.referral_other_item, null, false);
			viewHolder.patientHead = (CircleImageView) convertView
					.findViewById(R.id.referral_send_head_image);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.referral_send_name_text);
			viewHolder.sex = (TextView) convertView
					.findViewById(R.id.referral_send_sex_text);
			viewHolder.age = (TextView) convertView
					.findViewById(R.id.referral_send_age_text);
			viewHolder.toImg = (CircleImageView) convertView
					.findViewById(R.id.referral_to_head_image);
			viewHolder.toName = (TextView) convertView
					.findViewById(R.id.referral_to_name_text);
			viewHolder.style = (TextView) convertView
					.findViewById(R.id.tv_style);
			viewHolder.ll_ll = (LinearLayout) convertView
					.findViewById(R.id.ll_ll);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String imgUrl = content.get(position).getPatientImg();
		if (imgUrl != null && !imgUrl.equals("")
				&& imgUrl.startsWith("./")) {
			Glide.with(context).load(
					DomainName.domainName
							+ imgUrl.substring(1)).into(
					viewHolder.patientHead);
		}
		imgUrl = content.get(position).getToImg();
		if (imgUrl != null && !imgUrl.equals("")
				&& imgUrl.startsWith("./")) {
			Glide.with(context).load(
					DomainName.domainName
							+ imgUrl.substring(1)).into(viewHolder.toImg);
		}
		viewHolder.name.setText(content.get(position).getPatientName());
		String timeStr = content.get(position).getTime();
		if (!timeStr.equals("null") && timeStr.length() != 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			Date d1 = new Date(Long.parseLong(content.get(position).getTime()) * 1000);
			viewHolder.time.setText(format.format(d1));
		}
		if (content.get(position).getSex().equals("0")) {
			viewHolder.sex.setText("女");
		} else if (content.get(position).getSex().equals("1")) {
			viewHolder.sex.setText("男");
		}
		viewHolder.age.setText(content.get(position).getAge());
		// 设置要推荐的人
		if (content.get(position).getFlag().equals("doc")) {
			viewHolder.toImg.setImageBitmap(BitmapFactory.decodeResource(context
					.getResources(), R.drawable.doctor_head));
		} else if (content.get(position).getFlag().equals("hos")) {
			viewHolder.toImg.setImageBitmap(BitmapFactory.decodeResource(context
					.getResources(), R.drawable.hospital_head));
		}
		viewHolder.toName.setText(content.get(position).getToName());
		
		String style=content.get(position).getStyle();
		if(style.equals("0")){
			//待处理
			viewHolder.style.setText("待病人处理");
		}else if(style.equals("1")){
			//接受
			viewHolder.style.setText("病人接受");
		}else if(style.equals("2")){
			//拒绝
			viewHolder.style.setText("病人拒绝");
		}else if(style.equals("3")){
			//医生接受
			viewHolder.style.setText("医生接受");
		}else if(style.equals("4")){
			//医生拒绝
			viewHolder.style.setText("医生拒绝");
		}
		
		viewHolder.ll_ll.setVisibility(View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		CircleImageView patientHead, toImg;// 病人头像 和 接受图片
		TextView name, sex, age, toName, reason,style,time;// 病人姓名 性别 年龄 接受方名称
															// 原因
		LinearLayout ll_ll;
	}

}
