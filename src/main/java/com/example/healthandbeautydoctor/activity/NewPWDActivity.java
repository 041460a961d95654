/*
 * Sets a new password for the phone number passed in the launching intent's "phone" extra. A tap
 * on the confirm text compares the two trimmed entries and, only if they match, starts a worker
 * thread that posts phone and password to the set_pass action. The worker toasts the outcome from
 * its own temporary looper. On status "1" it messages the main-thread handler, which opens
 * LoginActivity and closes this screen. The back row just finishes.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPWDActivity extends Activity {

	private EditText et_newpwd_first;
	private EditText et_newpwd_second;
	private TextView create_newpwd;
	private LinearLayout back_layout_new;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_pwd);
		initView();
		initEvent();
	}

	private void initView() {
		et_newpwd_first = (EditText) findViewById(R.id.et_newpwd_first);
		et_newpwd_second = (EditText) findViewById(R.id.et_newpwd_second);
		create_newpwd = (TextView) findViewById(R.id.create_newpwd);
		back_layout_new = (LinearLayout) findViewById(R.id.back_layout_new);

	}

	private void initEvent() {
		// Read here rather than in onCreate; it is null when the extra is missing.
		phone = getIntent().getStringExtra("phone");
		create_newpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entries are compared after trimming, so surrounding spaces are ignored and two
				// empty fields count as a match and still send a request.
				if (!et_newpwd_first.getText().toString().trim()
						.equals(et_newpwd_second.getText().toString().trim())) {
					Toast.makeText(NewPWDActivity.this, "两次密码不一致", Toast.LENGTH_SHORT)
							.show();
				} else {
					new Thread(runnable).start();
				}
			}
		});

		back_layout_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(DomainName.domainName
						+ DomainName.controller + "&a=set_pass");
				List<NameValuePair> parameter = new ArrayList<NameValuePair>();
				parameter.add(new BasicNameValuePair("phone", phone));
				// The trimmed first entry is read again here on the worker thread.
				parameter.add(new BasicNameValuePair("pass", et_newpwd_first
						.getText().toString().trim()));
				post.setEntity(new UrlEncodedFormEntity(parameter, HTTP.UTF_8));
				HttpResponse httpResponse = client.execute(post);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String msg = EntityUtils.toString(httpResponse.getEntity());
					// Starts as an empty string so the trim below works when the reply is not JSON
					// or lacks "status"; either case then counts as failure.
					String judge="";
					try {
						JSONObject jsonObject = new JSONObject(msg);
						judge = jsonObject.getString("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The worker needs its own Looper to show Toasts; loop below blocks until the
					// delayed quit ends it ten seconds later.
					Looper.prepare();
					if ("1".equals(judge.trim())) {
						Toast.makeText(NewPWDActivity.this, "更改成功", Toast.LENGTH_SHORT).show();
						// Navigation goes through the handler because the handler was built on the
						// main thread, so LoginActivity is started from there.
						handler.sendEmptyMessage(0);
					} else {
						Toast.makeText(NewPWDActivity.this, "更改失败", Toast.LENGTH_SHORT).show();
					}
					new Handler().postDelayed(Looper.myLooper()::quit, 10000);
					Looper.loop();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Any message triggers the switch to LoginActivity; only the success path sends one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent(NewPWDActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			super.handleMessage(msg);
		};
	};

}
