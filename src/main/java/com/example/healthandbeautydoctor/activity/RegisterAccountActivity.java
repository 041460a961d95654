/*
 * Registration form for a new account. Tapping reacquire starts a once-per-second countdown on
 * handler and a thread, runnable2, that asks the sendmsg action to text a code to the phone; the
 * code the server returns is kept in codeMessage. Tapping register checks the phone format, that a
 * code was typed and equals codeMessage, and that both password fields match. Only then does it
 * set sex, save the phone into the "user" preferences, and start runnable to post the form to the
 * register action. Both worker threads show toasts through a temporary Looper and write the shared
 * judge and message fields.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * 注册
 */
public class RegisterAccountActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout backLinearLayout;

	/**
	 * Seconds left on the resend countdown; handler counts it down and puts it back to 30 when the
	 * countdown ends.
	 */
	private int count = 30;
	private EditText phoneEditText;
	private EditText pwdEditText;
	private EditText verification_codes_edit;
	private EditText pc_nickname_edit;
	private Button reacquire_btn;// 重新获取
	private Button register_finish_btn;// 注册
	private RadioButton pc_male_radioButton;
	private RadioButton pc_female_radioButton;

	/* 性别 */
	private String sex;
	private EditText pc_age_edit;
	private EditText register_pwd_edit_once;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_account);
		initView();
		initEvents();
	}

	private void initView() {
		phoneEditText = (EditText) this.findViewById(R.id.register_phone_edit);
		pwdEditText = (EditText) this.findViewById(R.id.register_pwd_edit);
		verification_codes_edit = (EditText) this
				.findViewById(R.id.verification_codes_edit);
		pc_nickname_edit = (EditText) this.findViewById(R.id.pc_nickname_edit);
		pc_age_edit = (EditText) this.findViewById(R.id.pc_age_edit);
		reacquire_btn = (Button) this.findViewById(R.id.reacquire_btn);
		register_finish_btn = (Button) this
				.findViewById(R.id.register_finish_btn);
		pc_male_radioButton = (RadioButton) this
				.findViewById(R.id.pc_male_radioButton);
		pc_female_radioButton = (RadioButton) this
				.findViewById(R.id.pc_female_radioButton);
		backLinearLayout = (LinearLayout) this.findViewById(R.id.back_layout);
		register_pwd_edit_once = (EditText) this
				.findViewById(R.id.register_pwd_edit_once);
	}

	private void initEvents() {
		register_finish_btn.setOnClickListener(this);
		backLinearLayout.setOnClickListener(this);
		reacquire_btn.setOnClickListener(this);
		// 设置手机号码edittext失去焦点
		phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String uName;
				// Checked only when the phone field loses focus; a valid number gives no feedback.
				if (!hasFocus) {
					uName = phoneEditText.getText().toString().trim();
					boolean isphone = isPhone(uName);
					if (!isphone) {
						Toast.makeText(RegisterAccountActivity.this, "请输入正确的手机号",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.reacquire_btn:
			// 点击重新获取
			if (isPhone(phoneEditText.getText().toString().trim())) {
				// Starts the countdown; the first tick in handler, one second later, greys out the
				// button and disables it.
				handler.sendEmptyMessageDelayed(0, 1000);
				// 获取验证码
				new Thread(runnable2).start();
			} else {
				Toast.makeText(RegisterAccountActivity.this, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.register_finish_btn:
			// 注册
			String uName = phoneEditText.getText().toString().trim();
			// Checks run in order: phone format, code present, code equal to codeMessage,
			// passwords equal. The first failure shows its toast and stops. If no code was ever
			// fetched, codeMessage is null, so the equality check fails.
			boolean isNumber = isPhone(uName);
			if (!isNumber) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else if (verification_codes_edit.getText().toString().length() == 0) {
				// 判断验证码输入是否为空
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else if (!verification_codes_edit.getText().toString().trim()
					.equals(codeMessage)) {
				// 判断验证码是否合法
				Toast.makeText(this, "验证码不正确，请重试！", Toast.LENGTH_SHORT).show();
			} else if (!register_pwd_edit_once.getText().toString().trim()
					.equals(pwdEditText.getText().toString().trim())) {
				// 判断两次密码输入是否一致
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			} else {
				// 判断性别
				if (pc_male_radioButton.isChecked()) {
					// If neither radio button is checked, sex keeps its earlier value, which is
					// null on the first attempt.
					sex = "1";
				} else if (pc_female_radioButton.isChecked()) {
					sex = "0";
				}

				// 保存手机号
				SharedPreferences sp = getSharedPreferences("user",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Stores the untrimmed text, while the check above used the trimmed text.
				editor.putString("phone", phoneEditText.getText().toString());
				editor.commit();

				// 请求url
				new Thread(runnable).start();
			}
			break;
		}
	}

	/** 手机号格式判断 **/
	private static boolean isPhone(String inputText) {
		// Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18. For example, "13800000000"
		// matches, while "12800000000" and the 10-digit "1380000000" do not.
		Pattern p = Pattern
				.compile("^((14[0-9])|(13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
		Matcher m = p.matcher(inputText);
		return m.matches();
	}

	/** 获取认证url **/
	DomainName domainName = new DomainName();
	/* 服务器成功 */
	String judge = "";
	/* 服务器message */
	String message = null;
	/** 获取注册数据 **/
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				String path = domainName.domainName + domainName.controller
						+ "&a=register";
				// 连接地址
				HttpPost httpRequest = new HttpPost(path);
				/* 将数据添加至集合 */
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The nickname field is sent under the key user; none of these values are trimmed.
				params.add(new BasicNameValuePair("user",
						pc_nickname_edit.getText().toString()));
				params.add(new BasicNameValuePair("pass", pwdEditText.getText()
						.toString()));
				params.add(new BasicNameValuePair("phone", phoneEditText
						.getText().toString()));
				params.add(new BasicNameValuePair("sex", sex));
				params.add(new BasicNameValuePair("age", pc_age_edit.getText()
						.toString()));

				/* 获取输入流 */
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				Log.d("gxy", "httpResponse:" + httpResponse);
				/* 解析返回来的值 */
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String retSrc = EntityUtils
							.toString(httpResponse.getEntity());

					/* 生成JSON对象 */
					try {
						JSONObject jsonObject = new JSONObject(retSrc);
						Log.d("gxy", "jsonObject:" + jsonObject);
						// status and message are read before data, so they keep their new values
						// even if a missing data array throws below.
						judge = jsonObject.getString("status");
						message = jsonObject.getString("message");

						// The result is not used; this line only throws a JSONException when data
						// is absent.
						jsonObject.getJSONArray("data");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 创建消息队列
					Looper.prepare();
					if ("1".equals(judge.trim())) {
						Toast.makeText(RegisterAccountActivity.this, message,
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(
								RegisterAccountActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(RegisterAccountActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
					// Looper.loop blocks this thread until quit is called; the delayed quit ends
					// the loop after 10 seconds so the thread can finish.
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

	/** 发送消息 **/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Trace: the first tick takes count from 30 to 29 and shows "29s 重新获取". The tick at 0
			// shows "0s". The next tick makes it -1, which restores "点击获取", makes the button
			// clickable, resets count to 30 and sends no further message. The button is therefore
			// held about 31 seconds after the tap.
			count--;
			if (count >= 0) {
				reacquire_btn.setText(count + "s 重新获取");
				reacquire_btn.setTextColor(getResources().getColor(R.color.gray));
				reacquire_btn.setClickable(false);
				handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				reacquire_btn.setText("点击获取");
				reacquire_btn.setTextColor(getResources()
						.getColor(R.color.powder));
				reacquire_btn.setClickable(true);
				count = 30;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Set only by runnable2 from the first element of data; it stays null until a code request
	 * succeeds.
	 */
	private String codeMessage;

	/** 获取验证码 **/
	Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				String path = domainName.domainName + domainName.controller
						+ "&a=sendmsg";
				// 连接地址
				HttpPost httpRequest = new HttpPost(path);

				/* 将数据添加至集合 */
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phone", phoneEditText
						.getText().toString().trim()));
				/* 获取输入流 */
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				/* 解析返回来的值 */
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String retSrc = EntityUtils
							.toString(httpResponse.getEntity());

					try {
						JSONObject jsonObject = new JSONObject(retSrc);
						judge = jsonObject.getString("status");
						message = jsonObject.getString("message");
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Only the first element of data is read; an empty array throws and leaves
						// codeMessage unchanged.
						JSONObject jsonCodeObject = jsonArray.getJSONObject(0);
						codeMessage = jsonCodeObject.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 创建消息队列
					Looper.prepare();
					// judge is shared with the registration thread and starts as "", so trim() has
					// a value even before any response.
					if ("1".equals(judge.trim())) {
						Toast.makeText(RegisterAccountActivity.this, "发送成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RegisterAccountActivity.this, "发送失败",
								Toast.LENGTH_SHORT).show();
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

	@Override
	protected void onDestroy() {
		// Drops pending countdown ticks so handler does not touch the button after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
