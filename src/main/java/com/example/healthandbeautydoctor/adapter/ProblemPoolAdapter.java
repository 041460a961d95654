/*
 * Shows a pool of questions with the asker's avatar and name, the time, the text and a view count.
 * On tap it opens QuestDatilActivity with the same msg_id, head, name and time extras that
 * PatientQuestionAdapter sends. Entries are JSONObjects in a map keyed by row position. Keys must
 * run from 0 to size-1, since getCount uses the map size and every lookup is by position. The
 * asker comes from the first element of the user array; an empty array yields an empty name and
 * pic.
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
import com.example.healthandbeautydoctor.activity.QuestDatilActivity;
import com.example.healthandbeautydoctor.common.DomainName;
import com.shitou.circleImageView.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProblemPoolAdapter extends BaseAdapter{

	public ProblemPoolAdapter(Context context,
			HashMap<Integer, JSONObject> content) {
		super();
		this.context = context;
		this.content = content;
	}

	private Context context;
	private HashMap<Integer, JSONObject> content;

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
		ViewHolder viewHolder = null;
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.problem_pool_item, null,
					false);
			viewHolder.name = (TextView) convertView.findViewById(R.id.problem_pool_name_text);
			viewHolder.time = (TextView) convertView.findViewById(R.id.problem_pool_time_text);
			viewHolder.visitSum = (TextView) convertView.findViewById(R.id.problem_pool_browse_num_text);
			viewHolder.head = (CircleImageView) convertView.findViewById(R.id.problem_pool_head_image);
			viewHolder.content = (TextView) convertView.findViewById(R.id.problem_pool_content_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			// Checking the length first keeps getJSONObject(0) from throwing on an empty user
			// array. A missing user key still throws and skips every field below.
			String pic = content.get(position).getJSONArray("user").length() == 0 ? ""
					: content.get(position).getJSONArray("user").getJSONObject(0).getString("pic");
			if (pic != null && !pic.equals("")) {
				// Only "./" paths are loaded. substring(1) keeps the slash, so "./p/a.png" becomes
				// domainName + "/p/a.png".
				if (pic.startsWith("./")) {
					Glide.with(context).load(DomainName.domainName + pic.substring(1)).
							into(viewHolder.head);
				}
			}

			viewHolder.name.setText(content.get(position).getJSONArray("user").length() == 0 ? ""
					: content.get(position).getJSONArray("user").getJSONObject(0).getString("user"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			// addtime is seconds as text, and multiplying by 1000 gives milliseconds. A
			// non-numeric value throws NumberFormatException, which this catch does not handle.
			Date date = new Date(Long.parseLong(content.get(position).getString("addtime")) * 1000);
			viewHolder.time.setText(sdf.format(date));
			viewHolder.content.setText(content.get(position).getString("content"));
			// hits is shown unchanged as the view count text.
			viewHolder.visitSum.setText(content.get(position).getString("hits"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Each tap re-reads the entry, so the extras carry the raw pic path and the raw seconds
		// string rather than the formatted values. A JSONException ends the tap without opening
		// the screen.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					Intent intent=new Intent(context, QuestDatilActivity.class);
					intent.putExtra("msg_id", content.get(position).getString("id"));
					intent.putExtra("head", content.get(position).getJSONArray("user").length() == 0 ? ""
							: content.get(position).getJSONArray("user").getJSONObject(0).getString("pic"));
					intent.putExtra("name", content.get(position).getJSONArray("user").length() == 0 ? ""
							: content.get(position).getJSONArray("user").getJSONObject(0).getString("user"));
					intent.putExtra("time", content.get(position).getString("addtime"));
					context.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}
	private static class ViewHolder {
		TextView name;
		TextView time;
		TextView visitSum;
		CircleImageView head;
		TextView content;
	}
}
