/*
 * Lists the replies to a question from a list of JSON objects, each shown in the raise_item row as
 * the replier's name with a full-width colon and the reply text. The list is the caller's own and
 * is read by position.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情的回复列表：one row per reply, with who replied ("user") and the reply text ("content").
 */
public class QuestionDatilAdapter extends BaseAdapter {
	private Context context;
	private List<JSONObject> content;

	public QuestionDatilAdapter(Context context, List<JSONObject> content) {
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
		// No holder is kept; the views are looked up again and overwritten, and a missing "user"
		// or "content" key leaves the views past that point unchanged.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.raise_item, null, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name_i);
		TextView reply = (TextView) convertView.findViewById(R.id.content_i);
		try {
			name.setText(content.get(position).getString("user") + "：");
			reply.setText(content.get(position).getString("content"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
