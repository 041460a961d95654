/*
 * Shows the questions sent to the signed-in doctor as a list. onCreate reads the user id saved
 * under "userid" in the "user" preferences, binds the views, then starts runnable on a worker
 * thread. runnable posts that id to the server, turns each entry of the reply's "data" array into
 * a Question appended to content, and signals handler. On the main thread, handler wraps content
 * and the id in a new PatientQuestionAdapter and sets it on the list. Tapping the back layout
 * finishes the activity.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.PatientQuestionAdapter;
import com.example.healthandbeautydoctor.bean.Question;
import com.example.healthandbeautydoctor.common.DomainName;

import java.io.IOException;
import java.util.ArrayList;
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

public class PatientQuestionActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout backLinearLayout;
	private ListView questionListView;

	private PatientQuestionAdapter patientQuestionAdapter;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String uid;
	/**
	 * Starts empty in onCreate; the worker thread only appends to it, and the adapter then reads
	 * it.
	 */
	private List<Question> content;
	/**
	 * The message carries nothing; any message builds a fresh adapter over the current content and
	 * uid.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			patientQuestionAdapter = new PatientQuestionAdapter(
					PatientQuestionActivity.this, content, uid);
			questionListView.setAdapter(patientQuestionAdapter);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_question);

		content = new ArrayList<Question>();
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		editor = preferences.edit();
		// Null when no "userid" was saved; the value is passed unchanged as the doc_id form field
		// and to the adapter.
		uid = preferences.getString("userid", null);
		
		
		
		
		initView();
		initEvents();
		// The request is started only after initView, because the handler it posts to uses
		// questionListView.
		new Thread(runnable).start();
	}

	DomainName domainName =new DomainName();
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient client = new DefaultHttpClient();
				// The doctor id travels in the URL-encoded POST body built below, not in the query
				// string.
				HttpPost post = new HttpPost(domainName.domainName + domainName.controller + "&a=my_u_d_msg" + "&doc_id=");
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("doc_id",uid));
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				HttpResponse execute = client.execute(post);
				if (execute.getStatusLine().getStatusCode() == 200) {
					String s = EntityUtils.toString(execute.getEntity());
					try {
						JSONObject jsonObject = new JSONObject(s);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							// For each entry, uid, id, content and addtime come from the entry
							// itself. The user name and pic come from the first element of its
							// "user" array. The reply text is the first element of "ref", or ""
							// when "ref" is empty. A JSONException on any entry ends the loop, and
							// the entries already added stay.
							Question q = new Question(jsonArray.getJSONObject(i).getString("uid"),jsonArray.getJSONObject(i).getString("id"),jsonArray.getJSONObject(i).getString("content"),jsonArray.getJSONObject(i).getString("addtime"),jsonArray.getJSONObject(i).getJSONArray("user").getJSONObject(0).getString("user"),jsonArray.getJSONObject(i).getJSONArray("ref").length() == 0 ? "":jsonArray.getJSONObject(i).getJSONArray("ref").getJSONObject(0).getString("content"),jsonArray.getJSONObject(i).getJSONArray("user").getJSONObject(0).getString("pic"));
							content.add(q);
						}
						

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sent even after a JSON failure, so the list shows whatever was parsed,
					// possibly nothing; a non-200 reply or an IOException sends nothing and no
					// adapter is set.
					handler.sendEmptyMessage(0);
				} else {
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

	private void initView() {
		backLinearLayout = (LinearLayout) findViewById(R.id.back_layout);
		questionListView = (ListView) findViewById(R.id.patient_question_elistview);
	}

	private void initEvents() {
		backLinearLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;

		default:
			break;
		}
	}
}
