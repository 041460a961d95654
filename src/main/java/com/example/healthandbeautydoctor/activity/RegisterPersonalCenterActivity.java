/*
 * Lets a newly registering user enter a nickname, age and sex after the phone number and password
 * arrive as intent extras. Tapping the finish button copies the checked sex label into the sex
 * field, then starts a worker thread. That thread POSTs the form to the register action and parses
 * the JSON reply. It stores the phone in the "user" preferences and shows the server message as a
 * toast, opening LoginActivity when status is "1". The judge, message and sex fields are shared
 * between the UI thread and that worker.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * 完善资料界面
 *
 */
public class RegisterPersonalCenterActivity extends Activity implements OnClickListener {

	LinearLayout backLinearLayout;
	EditText nickNameEditText, ageEditText;

	RadioButton maleRadioButton, femaleRadioButton;
	RadioGroup radioGroup;
	Button finishButton;
	/**
	 * phone and pwd come from the launching intent; sex is written by getSex and read later by the
	 * worker thread.
	 */
	String phone, pwd, verfication, sex;

	/**
	 * Starts as "" so the status check takes the failure branch when no "status" value was ever
	 * read.
	 */
	String judge = "";
	String message = null;
	DomainName domainName = new DomainName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置不要标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_personal_center);
		// getStringExtra returns null when the extra is absent, and that null is what the form
		// would carry.
		phone=getIntent().getStringExtra("phone");
		pwd=getIntent().getStringExtra("pwd");
		initView();
		initEvents();

	}

	private void initView() {
		backLinearLayout = (LinearLayout) findViewById(R.id.back_layout);
		nickNameEditText = (EditText) findViewById(R.id.pc_nickname_edit);
		ageEditText = (EditText) findViewById(R.id.pc_age_edit);
		maleRadioButton = (RadioButton) findViewById(R.id.pc_male_radioButton);
		femaleRadioButton = (RadioButton) findViewById(R.id.pc_female_radioButton);
		finishButton = (Button) findViewById(R.id.finish_register_btn);
		radioGroup = (RadioGroup) findViewById(R.id.sex_radioGroup);
	}

	private void initEvents() {
		backLinearLayout.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}

	/**
	 * Maps the checked RadioGroup id to that button's label text and stores it in the sex field,
	 * which the worker thread reads. With nothing checked the id is -1, no case matches, and the
	 * previous sex value is returned (null on first use).
	 */
	private String getSex(){
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.pc_male_radioButton:
			sex = ((RadioButton) radioGroup.findViewById(R.id.pc_male_radioButton))
					.getText().toString();
			return sex;
		case R.id.pc_female_radioButton:
			sex = ((RadioButton) radioGroup.findViewById(R.id.pc_female_radioButton))
					.getText().toString();
			return sex;
		}

		return sex;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:// 返回
			finish();
			break;
		case R.id.finish_register_btn:// 确定注册
               // The return value is ignored; the call must come before the thread starts so the
               // sex field is set when the form is built.
               getSex();
				// Each tap starts a separate thread, so the network call stays off the main
				// thread.
				new Thread(runnable).start();// 启动线程
			break;
		}
	}

	// 在开一个线程，以POST的方式传递注册参数到服务器端
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(domainName.domainName
						+ domainName.controller + "&a=register");// 连接服务器
				// 利用NameValuePair来存储要传递的参数
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// The form carries five fields: user from the nickname box, pass, phone, sex and
				// age from the age box.
				list.add(new BasicNameValuePair("user", nickNameEditText
						.getText().toString()));
				list.add(new BasicNameValuePair("pass", pwd));
				list.add(new BasicNameValuePair("phone", phone));
				list.add(new BasicNameValuePair("sex", sex));
				Log.d("gxy", "phone:"+phone);
				list.add(new BasicNameValuePair("age", ageEditText.getText()
						.toString()));
				Log.d("gxy", "sex:"+sex);
				Log.d("gxy", "verfication:"+verfication);
				httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				Log.d("gxy", "httpResponse:"+httpResponse);
				// Any status other than 200 skips parsing and toasts entirely, so the user sees
				// nothing.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String data = EntityUtils.toString(httpResponse.getEntity());
					try {
						JSONObject jsonObject = new JSONObject(data);
						Log.d("gxy", "jsonObject:"+jsonObject);
						// getString throws JSONException when the key is missing, which skips
						// every later line in this block, including the preference write.
						judge = jsonObject.getString("status");
						message = jsonObject.getString("message");
					
						// The array itself is discarded, but if "data" is missing or not an array
						// this throws, so the phone is saved only when a data array is present.
						jsonObject.getJSONArray("data");
						SharedPreferences sp = getSharedPreferences("user",
								MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("phone", phone);
						editor.commit();

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Toast needs a Looper on the calling thread, and this worker thread has none
					// until prepare is called.
					Looper.prepare();
					// judge stays "" if parsing failed before "status" was read, and the failure
					// toast shows.
					if ("1".equals(judge.trim())) {
						Toast.makeText(RegisterPersonalCenterActivity.this,
								message, Toast.LENGTH_SHORT).show();
						// 跳转登录页面
						Intent intent = new Intent();
						intent.setClass(RegisterPersonalCenterActivity.this,
								LoginActivity.class);
						startActivity(intent);
						// Closing this screen after opening the login screen keeps it off the back
						// stack.
						finish();
					} else {
						Toast.makeText(RegisterPersonalCenterActivity.this,
								message, Toast.LENGTH_SHORT).show();
					}
					// Looper.loop blocks so the Toast can be shown; the looper quits 10 s later and
					// the thread ends.
					new Handler().postDelayed(Looper.myLooper()::quit, 10000);
					Looper.loop();

				}
			} catch (ClientProtocolException e) {

				// Network and protocol failures are only printed; no message reaches the user.
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

		}
	};

}
