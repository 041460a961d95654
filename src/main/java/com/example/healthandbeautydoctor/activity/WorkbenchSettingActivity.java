/*
 * Shows and saves the doctor's registration fee. onCreate starts infoRunnable, which posts to
 * myinfo and reads registered from the first data element. The finish button copies the trimmed
 * field into registered and starts saveRunnable, which posts it to set_registered and keeps the
 * reply's status in judge. Both workers share the post helper and these fields, and both report to
 * one handler by message what: 0 fills the field and 1 shows the save result.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作台设置：挂号费
 */
public class WorkbenchSettingActivity extends Activity {

	private EditText ws_registered_edit;// 挂号费
	private Button ws_finish_btn;// 完成
	private String doc_id;
	/**
	 * This is shared by the UI thread and both workers. It holds the fee last loaded or the value
	 * about to be saved.
	 */
	private String registered;
	/**
	 * Holds the trimmed status of the last save reply, or null when that request or its parsing
	 * failed.
	 */
	private String judge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbench_setting);
		SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
		doc_id = preferences.getString("userid", null);
		ws_registered_edit = (EditText) findViewById(R.id.ws_registered_edit);
		ws_finish_btn = (Button) findViewById(R.id.ws_finish_btn);
		ws_finish_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registered = ws_registered_edit.getText().toString().trim();
				new Thread(saveRunnable).start();
			}
		});
		new Thread(infoRunnable).start();
	}

	/** what 0: 当前挂号费已取得；what 1: 保存结果 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what 0 comes only from infoRunnable, and only after the fee was read successfully.
			if (msg.what == 0) {
				ws_registered_edit.setText(registered);
			} else if ("1".equals(judge)) {
				Toast.makeText(WorkbenchSettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(WorkbenchSettingActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		};
	};

	// 获取当前挂号费
	Runnable infoRunnable = new Runnable() {
		@Override
		public void run() {
			String result = post("myinfo", null);
			if (result == null) {
				return;
			}
			try {
				// data must be an array whose first object carries registered. An empty array or a
				// missing key throws JSONException, and the field then stays as laid out.
				registered = new JSONObject(result).getJSONArray("data")
						.getJSONObject(0).getString("registered");
				handler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	// 保存挂号费
	Runnable saveRunnable = new Runnable() {
		@Override
		public void run() {
			String result = post("set_registered", registered);
			// judge is reset before parsing, so a failed request cannot leave the previous reply's
			// status in place.
			judge = null;
			try {
				if (result != null) {
					judge = new JSONObject(result).getString("status").trim();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This is sent whether or not the request or its parsing worked, so a failed save
			// still produces the failure toast.
			handler.sendEmptyMessage(1);
		}
	};

	/** 发送请求，返回服务器的回答，失败时为null */
	private String post(String action, String registered) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(DomainName.domainName
					+ DomainName.controller + "&a=" + action);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("doc_id", doc_id));
			if (registered != null) {
				params.add(new BasicNameValuePair("registered", registered));
			}
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			// Any status other than 200 falls through to the null return, the same result as an
			// exception.
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
