/*
 * Takes the verification code for a phone registration and compares it with the code field, which
 * only getVCode's success callback fills. On a match, it forwards the phone and password extras to
 * RegisterPersonalCenterActivity and closes itself. getVCode posts the phone to the sendmsg action
 * with AsyncHttpClient. It reads status, message and the first data element's "code" from the JSON
 * reply into fields. The click handler then reads those fields.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入验证码页面 
 * 
 */
public class RegisterVerficationPhoneActivity extends Activity implements
		OnClickListener {

	LinearLayout backLinearLayout;
	EditText verficationPhoneEditText;
	Button nextStepButton;
	/**
	 * code stays null until a send-code response arrives; String.equals(null) is false, so until
	 * then every entry is rejected.
	 */
	String phone, pwd, code,message;
	JSONArray data;
	// 和后台连接用
	DomainName domainName = new DomainName();
	String judge = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置不要标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_verfication_phone);
		// 获取传递过来的数据
		phone = getIntent().getStringExtra("phone");
		pwd = getIntent().getStringExtra("pwd");
		initView();
		initEvents();

	}

	private void initView() {
		backLinearLayout = (LinearLayout) findViewById(R.id.back_layout);
		verficationPhoneEditText = (EditText) findViewById(R.id.verification_codes_edit);
		nextStepButton = (Button) findViewById(R.id.verification_next_step_btn);
	}

	private void initEvents() {
		backLinearLayout.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:// 返回
			finish();
			break;
		case R.id.verification_next_step_btn:// 跳转至下一个注册页面
			// The typed text is trimmed and then compared case-sensitively, character for
			// character, with the stored code.
			if (!verficationPhoneEditText.getText().toString().trim().equals(code)) {
				// 判断验证码是否合法
				Toast.makeText(this, "验证码不正确，请重试！", Toast.LENGTH_SHORT).show();
				break;
			}
			// 传递手机号和密码
			Intent intent = new Intent(RegisterVerficationPhoneActivity.this,
					RegisterPersonalCenterActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("pwd", pwd);
			startActivity(intent);
			finish();
			break;
		}
	}
	
	public String getVCode() {
		// The phone value is sent in the POST body through params, after the query string built
		// here.
		final String Urlname = domainName.domainName + domainName.controller
				+ "&a=sendmsg&phone=";

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// A response that takes longer than 8000 ms ends in onFailure.
		client.setResponseTimeout(8000);
		params.put("phone", phone);

		client.post(Urlname, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					judge = response.getString("status");
					message = response.getString("message");
					Log.d("gxy", "message:"+message);
					data = response.getJSONArray("data");
					// If the data array is empty, get(0) throws JSONException and code keeps its
					// earlier value.
					JSONObject object=(JSONObject) data.get(0);
					code = object.getString("code");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// judge keeps its earlier value, "" at first, if "status" was missing.
				if ("1".equals(judge.trim())) {

					Toast.makeText(RegisterVerficationPhoneActivity.this, message,
						Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.d("gxy", "ReleaseSec="+throwable.toString());
				// Shows the message stored by an earlier successful response, which is null before
				// any success.
				Toast.makeText(RegisterVerficationPhoneActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		});

		// Always returns null; the result arrives later through the code, judge and message
		// fields.
		return null;

	}

}
