/*
 * Binds a list of Question objects to rows that show the asker's name, the posting time, the
 * question text and an avatar, and opens QuestDatilActivity for the tapped question. The adapter
 * keeps the caller's list and reads it again on every getCount, getView and click. Changes to that
 * list therefore show after notifyDataSetChanged.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.QuestDatilActivity;
import com.example.healthandbeautydoctor.bean.Question;
import com.example.healthandbeautydoctor.common.DomainName;
import com.shitou.circleImageView.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PatientQuestionAdapter extends BaseAdapter {
	public PatientQuestionAdapter(Context context, List<Question> content,
                                  String doc_id) {
		super();
		this.context = context;
		this.content = content;
		this.doc_id = doc_id;
	}

	private Context context;
	private List<Question> content;
	private String doc_id;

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
		// The row position doubles as the id, so an id follows the row slot and not the Question,
		// and it changes when items shift.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (viewHolder == null) {
			// A fresh question_item row is inflated on each call, and its views are cached in a
			// ViewHolder stored as the row's tag.
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.question_item, null, false);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.tv_question_name);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tv_question_time);
			viewHolder.patientMessage = (TextView) convertView
					.findViewById(R.id.tv_question_content);
			viewHolder.answerImg = (LinearLayout) convertView
					.findViewById(R.id.ll_img_send);
			viewHolder.img = (CircleImageView) convertView
					.findViewById(R.id.iv_question_head);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final String name = content.get(position).getName();
		viewHolder.name.setText(name);
		// Addtiem holds Unix seconds as text. For example, "1500000000" becomes 1500000000000 ms
		// for Date. A null or non-numeric value makes Long.parseLong throw NumberFormatException,
		// which nothing here catches.
		final String time = content.get(position).getAddtiem();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date date = new Date(Long.parseLong(time) * 1000);
		viewHolder.time.setText(sdf.format(date));
		viewHolder.patientMessage.setText(content.get(position).getContent());
		final String pic = content.get(position).getPic();

		// Only server-relative paths that begin with "./" are loaded. substring(1) drops the dot,
		// so "./up/a.jpg" loads domainName + "/up/a.jpg". Empty or other values leave the avatar
		// as the layout sets it.
		if (pic != null && !pic.equals("")) {
			if (pic.startsWith("./")) {
				Glide.with(context).load(DomainName.domainName + pic.substring(1)).into(viewHolder.img);
			}
		}
		// The listener is set again on every bind and captures this row's position, name, raw time
		// string and raw pic. The detail screen therefore receives unconverted seconds and the
		// unprefixed path.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				context.startActivity(new Intent(context,
						QuestDatilActivity.class)
						.putExtra("msg_id",
								content.get(position).getMessageId())
						.putExtra("head", pic).putExtra("time", time)
						.putExtra("name", name));
			}
		});
		return convertView;
	}

	/**
	 * Caches the views of one question_item row so each is found by id once per inflation.
	 */
	private static class ViewHolder {
		TextView name;
		TextView time;
		TextView patientMessage;
		EditText message;
		LinearLayout answerImg;
		CircleImageView img;
		TextView send;
		TextView myMessage;

	}
}
