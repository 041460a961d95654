/*
 * Runs the first step of a password reset. The user enters a mobile number, requests an SMS code,
 * then types the code to continue to NewPWDActivity with that number. Tapping the get-code text
 * starts two things at once: a worker thread that posts the number to the sendmsg endpoint and
 * stores the returned code in codeMessage, and a main-thread Handler countdown that keeps the text
 * unclickable for about 31 seconds. The finish button compares the typed code with codeMessage, so
 * it can only pass after a server reply has been parsed.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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

public class ForgetPwdActivity extends Activity implements View.OnClickListener {
	private EditText phoneEditText,forget_yanzheng_edit;
	private Button sendPwdButton;
	private LinearLayout back_layout_forget;
	/**
	 * Null until the first reply is parsed, so any typed code fails the check before then.
	 */
	private String codeMessage;//待验证的码
	private TextView tv_getmess;
	/**
	 * Seconds left in the resend countdown; handler decrements it and sets it back to 30 once it
	 * drops below zero.
	 */
	private int count=30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		initView();
		initEvents();
	}

	private void initView() {
		phoneEditText = (EditText) findViewById(R.id.forget_phone_edit);
		sendPwdButton = (Button) findViewById(R.id.forget_finish_btn);
		tv_getmess = (TextView) findViewById(R.id.tv_getmess);
		forget_yanzheng_edit = (EditText) findViewById(R.id.forget_yanzheng_edit);
		back_layout_forget = (LinearLayout) findViewById(R.id.back_layout_forget);
	}

	private void initEvents() {
		sendPwdButton.setOnClickListener(this);
		tv_getmess.setOnClickListener(this);
		back_layout_forget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout_forget:
			finish();//返回按钮实现
			break;
		case R.id.tv_getmess:
			//获取短信
			if(isPhone(phoneEditText.getText().toString().trim() )){
				// Disabled at once so a second tap cannot start another request and a second chain
				// of ticks.
				tv_getmess.setClickable(false);
				handler.sendEmptyMessageDelayed(0, 1000);
				new Thread(runnable).start();
			}else{
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.forget_finish_btn:
			if (!isPhone(phoneEditText.getText().toString().trim())) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}else if (forget_yanzheng_edit.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			}else if(codeMessage == null || !codeMessage.equals(forget_yanzheng_edit.getText().toString().trim())){//验证码错误
				Toast.makeText(this, "验证码不正确，请重试！", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(ForgetPwdActivity.this, NewPWDActivity.class);
				// The trimmed number is passed under the key "phone" for the next screen.
				intent.putExtra("phone", phoneEditText.getText().toString().trim());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	//Handler实现计时器
	Handler handler=new Handler(){
		// Each message is one tick. From 30, the first tick shows 29s and the tick that reaches 0
		// shows 0s. The next tick drops count to -1, restores the clickable text and resets count
		// to 30, and the chain ends because no further message is sent.
		public void handleMessage(android.os.Message msg) {
			count--;
			if (count>=0) {
				tv_getmess.setText(count+"s 重新获取");
				tv_getmess.setTextColor(getResources().getColor(R.color.gray));
				tv_getmess.setClickable(false);
				handler.sendEmptyMessageDelayed(0,1000);
			}else {
				tv_getmess.setText("点击获取");
				tv_getmess.setTextColor(getResources().getColor(R.color.powder));
				tv_getmess.setClickable(true);
				count=30;
			}
			super.handleMessage(msg);
		};
	};
	//发送验证码
	Runnable runnable=new Runnable() {
		// Runs on a worker thread because network calls are not allowed on the main thread. A
		// non-200 status or an I/O error ends the thread with only a stack trace and no toast.
		public void run() {
			try {
				HttpClient client=new DefaultHttpClient();
				HttpPost post=new HttpPost(DomainName.domainName+DomainName.controller+"&a=sendmsg");
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phone", phoneEditText.getText().toString().trim()));
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response=client.execute(post);
				if (response.getStatusLine().getStatusCode()==200) {
					String httpMessage=EntityUtils.toString(response.getEntity());
					String resultMessage = "";

					try {
						JSONObject jsonObject = new JSONObject(httpMessage);
						// If any of these keys is missing, the JSONException leaves resultMessage
						// empty, which leads to the failure toast below, and codeMessage keeps its
						// previous value.
						resultMessage = jsonObject.getString("status");
						JSONArray array = jsonObject.getJSONArray("data");
						JSONObject object = array.getJSONObject(0);
						codeMessage = object.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Toast needs a Looper on the calling thread, so this worker prepares one and
					// runs it. Quitting it after 10 seconds lets loop() return and the thread end.
					Looper.prepare();
					if("1".equals(resultMessage.trim())){
						Toast.makeText(ForgetPwdActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ForgetPwdActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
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
	 * Accepts exactly 11 digits whose first two are 13, 14, 15, 17 or 18; any other length or a
	 * prefix such as 16 fails.
	 */
	private static boolean isPhone(String inputText) {
		Pattern p = Pattern.compile("^((14[0-9])|(13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
		Matcher m = p.matcher(inputText);
		return m.matches();
	}
}
