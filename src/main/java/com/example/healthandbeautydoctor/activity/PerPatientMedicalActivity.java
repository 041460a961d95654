/*
 * Shows one patient's case records and lets the doctor start adding a new one. initEvent reads the
 * patient's id, name, sex, age, phone and mark from the launching intent, titles the screen with
 * the name, and attaches an adapter over the content map. runnable posts the id to the "user_case"
 * action on a worker thread and hands a map of the reply's "data" entries to handler. On the main
 * thread, handler swaps that map into content. The fetch runs from initEvent and again from every
 * onResume, so the list reloads whenever the screen comes back.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.PerPatientMedicalAdapter;
import com.example.healthandbeautydoctor.common.DomainName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerPatientMedicalActivity extends Activity implements View.OnClickListener {

	private LinearLayout back_layout_per;
	private TextView tv_name_per;
	private String name;
	private ListView lv_per;
	/**
	 * Kept as a field because runnable reads the patient id from this intent again each time it
	 * runs.
	 */
	private Intent intent;
	private TextView tv_addbingli;
	private String id;
	private String sex;
	private String age;
	private String phone;
	private String mark;
	/**
	 * Keys are list positions starting at 0; the adapter holds this same map, so it is only
	 * cleared and refilled, never replaced.
	 */
	private HashMap<Integer, JSONObject> content;
	private PerPatientMedicalAdapter adapter;
	/**
	 * Refreshes the adapter created in initEvent; content is filled in place here with the map a
	 * fetch found, so the same map instance must be kept.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			content.clear();
			// msg.obj is always the HashMap built in runnable, so the unchecked cast holds.
			content.putAll((HashMap<Integer, JSONObject>) msg.obj);
			adapter.notifyDataSetChanged();

			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_per_patient_medical);
		// initView must come first, because initEvent sets listeners and the adapter on the views
		// it finds.
		initView();
		initEvent();
	}

	private void initView() {
		back_layout_per = (LinearLayout) findViewById(R.id.back_layout_per);
		tv_name_per = (TextView) findViewById(R.id.tv_name_per);
		lv_per = (ListView) findViewById(R.id.lv_per);
		tv_addbingli = (TextView) findViewById(R.id.tv_addbingli);
	}

	private void initEvent() {
		intent = this.getIntent();
		id = intent.getStringExtra("patientId");
		name = intent.getStringExtra("patientName");
		sex = intent.getStringExtra("patientSex");
		age = intent.getStringExtra("patientAge");
		phone = intent.getStringExtra("patientPhone");
		mark = intent.getStringExtra("patientMark");
		content = new HashMap<Integer, JSONObject>();
		back_layout_per.setOnClickListener(this);
		//标题显示为“姓名的档案”
		tv_name_per.setText(name + "的档案");
		adapter = new PerPatientMedicalAdapter(content, this);
		lv_per.setAdapter(adapter);
		// This fetch and the one in onResume both run on first display; each fills a map of its
		// own, and the handler puts the later one in place of the first rather than adding rows.
		new Thread(runnable).start();
		tv_addbingli.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The extras come from fields filled in initEvent; if the launching intent lacked
				// one of them, null is passed on.
				Intent intent = new Intent(PerPatientMedicalActivity.this, ViewMedicalRecordsActivity.class);
				intent.putExtra("topage", "add");
				intent.putExtra("name", name);
				intent.putExtra("sex", sex);
				intent.putExtra("age", age);
				intent.putExtra("phone", phone);
				intent.putExtra("u_mark", PerPatientMedicalActivity.this.mark);
				startActivity(intent);
			}
		});
	}

	DomainName domainName = new DomainName();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(domainName.domainName + domainName.controller + "&a=user_case");
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("uid", intent.getStringExtra("patientId")));
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				HttpResponse execute = client.execute(post);
				if (execute.getStatusLine().getStatusCode() == 200) {
					String s = EntityUtils.toString(execute.getEntity());
					// Created before parsing, so a malformed reply still posts a map, either empty
					// or holding the entries read before the failure, and the list is cleared to
					// match it.
					HashMap<Integer, JSONObject> found = new HashMap<Integer, JSONObject>();
					try {
						JSONObject jsonObject = new JSONObject(s);
                        Log.e("gxy","jsonObject:"+jsonObject);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							// Keys are list positions 0..n-1, in a new map for each reply.
							found.put(i, jsonArray.getJSONObject(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.obtainMessage(0, found).sendToTarget();
				} else {
					// On a non-200 status nothing is posted, and the list keeps its last contents.
					Log.d("gxy", "httpResponse.getStatusLine().getStatusCode():"
							+ execute.getStatusLine().getStatusCode());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {

		// Because this runs on every return to the foreground, the list is fetched again after
		// coming back from the add screen opened by tv_addbingli.
		new Thread(runnable).start();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Only back_layout_per has this listener, so any click here closes the screen.
		finish();
	}

}
