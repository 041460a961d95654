/*
 * Shows the users found by a patient search, one add_patient_item row each with avatar, name, age,
 * sex and tags, and lets the doctor add one as a patient. Rows come from a map keyed by position,
 * so getCount and getItem rely on keys running 0 to size-1. Pressing the add text starts a
 * background thread that posts the doctor id and the row's user id to my_patient_add, then hands
 * the reply text to the handler, which shows it as a toast.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;
import com.shitou.circleImageView.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐的病人：one row per user found by the search; "添加" adds him to the doctor's patients
 * (my_patient_add). Both menus that open the list (from "medical" or none) add him the same way.
 */
public class RecommendPatientAdapter extends BaseAdapter {
	private Context context;
	private HashMap<Integer, JSONObject> content;

	/** Shows the server's answer to an add on the main thread. */
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that created the adapter, so the text sent from the
		// worker thread is shown there rather than on the worker.
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
		}
	};

	public RecommendPatientAdapter(Context context, HashMap<Integer, JSONObject> content, String from) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so each row gets
		// its own click listener tied to its own position.
		convertView = LayoutInflater.from(context).inflate(R.layout.add_patient_item, null, false);
		CircleImageView head = (CircleImageView) convertView.findViewById(R.id.add_patient_head_image);
		TextView name = (TextView) convertView.findViewById(R.id.add_patient_name_text);
		TextView sex = (TextView) convertView.findViewById(R.id.add_patient_sex_text);
		TextView age = (TextView) convertView.findViewById(R.id.add_patient_age_text);
		TextView mark = (TextView) convertView.findViewById(R.id.add_patient_disease_history_text);
		TextView add = (TextView) convertView.findViewById(R.id.add_patient_add_text);
		JSONObject user = content.get(position);
		// A missing key ends the block at that point, so the later fields and the avatar keep
		// their layout defaults.
		try {
			name.setText(user.getString("user"));
			age.setText(user.getString("age"));
			// "0" shows female, "1" male, as in the patient list.
			if ("0".equals(user.getString("sex"))) {
				sex.setText("女");
			} else if ("1".equals(user.getString("sex"))) {
				sex.setText("男");
			}
			// 标签以 "|-|" 分隔，显示时用 "、" 连接
			mark.setText(user.getString("u_mark").replace("|-|", "、"));
			// Only pictures given as a "./" path are loaded: substring(1) drops the dot, so
			// "./up/a.jpg" becomes the domain followed by "/up/a.jpg"; any other value leaves the
			// layout's default image.
			String pic = user.getString("pic");
			if (pic.startsWith("./")) {
				Glide.with(context).load(DomainName.domainName + pic.substring(1)).into(head);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
						HttpClient client = new DefaultHttpClient();
						HttpPost post = new HttpPost(DomainName.domainName + DomainName.controller + "&a=my_patient_add");
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						// The doctor id is read from the "user" preferences at click time, and
						// getString falls back to null when "userid" is not stored.
						list.add(new BasicNameValuePair("doc_id", preferences.getString("userid", null)));
						try {
							list.add(new BasicNameValuePair("uid", content.get(position).getString("id")));
							post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
							HttpResponse response = client.execute(post);
							// Only an HTTP 200 reply is parsed; a status of "1" after trimming
							// shows the success text, any other status shows the server's message,
							// and other codes or exceptions show nothing.
							if (response.getStatusLine().getStatusCode() == 200) {
								JSONObject jsonObject = new JSONObject(EntityUtils.toString(response.getEntity()));
								String text = "1".equals(jsonObject.getString("status").trim()) ? "添加成功"
										: jsonObject.getString("message");
								handler.obtainMessage(0, text).sendToTarget();
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		return convertView;
	}
}
