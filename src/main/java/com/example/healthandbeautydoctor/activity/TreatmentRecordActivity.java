/*
 * Shows one patient's treatment records. onCreate takes the patient id from the "patientId" extra
 * and starts a worker that posts it as uid to the treatment_record action. Each element of the
 * reply's data array is stored in content under its index, and the handler then attaches a new
 * TreatmentAdapter on the UI thread. The back bar is the only click target, and it closes the
 * screen.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.TreatmentAdapter;
import com.example.healthandbeautydoctor.common.DomainName;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 治疗记录：the treatment records of the patient given by the "patientId" extra, with their
 * pictures.
 */
public class TreatmentRecordActivity extends Activity implements View.OnClickListener {
	private LinearLayout backLinearLayout;
	private ListView listView;
	private String patientId;
	/**
	 * Keys 0..n-1 mirror the order of the data array. The worker writes them before messaging the
	 * handler.
	 */
	private HashMap<Integer, JSONObject> content = new HashMap<Integer, JSONObject>();

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			listView.setAdapter(new TreatmentAdapter(TreatmentRecordActivity.this, content));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treatment_record);

		// getStringExtra returns null when the extra is absent, and that value is what gets sent
		// as uid.
		patientId = getIntent().getStringExtra("patientId");
		backLinearLayout = (LinearLayout) findViewById(R.id.back_layout);
		listView = (ListView) findViewById(R.id.treatment_record_listview);
		backLinearLayout.setOnClickListener(this);
		new Thread(runnable).start();
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(DomainName.domainName + DomainName.controller + "&a=treatment_record");
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				// The patient id goes out under the field name uid, not patientId.
				pairs.add(new BasicNameValuePair("uid", patientId));
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				HttpResponse execute = client.execute(post);
				// Non-200 replies are only logged, so no adapter is set and the list stays blank.
				if (execute.getStatusLine().getStatusCode() == 200) {
					String s = EntityUtils.toString(execute.getEntity());
					try {
						JSONArray jsonArray = new JSONObject(s).getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							content.put(i, jsonArray.getJSONObject(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This is sent after a parse failure as well. content then holds the objects
					// read before the failure, for instance keys 0 and 1 when element 2 is not an
					// object.
					handler.sendEmptyMessage(0);
				} else {
					Log.d("gxy", "httpResponse.getStatusLine().getStatusCode():"
							+ execute.getStatusLine().getStatusCode());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		finish();
	}
}
