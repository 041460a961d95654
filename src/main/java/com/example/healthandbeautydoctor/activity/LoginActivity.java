/*
 * Runs the login screen: a tap on the login button posts the typed phone and password to the
 * server's login action, and a reply with status "1" fills the user fields from the first entry of
 * "data". Two messages are then queued. On handler, the message saves those fields to the "user"
 * preferences, starts the Hyphenate chat login, opens HomeActivity and closes this screen. On
 * mHandler, the message registers the phone as the JPush alias, retrying while the SDK reports
 * 6002. onStart fills in the last saved phone and avatar from the same preferences.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.DemoHelper;
import com.example.healthandbeautydoctor.ECApplication;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText accountEditText;// 用户名

	private EditText pwdEditText;// 密码

	private Button loginButton;// 登录按钮

	private TextView registerAccountTextView;// 免费注册(新用户注册)

	private TextView forgetPsdTextView;// 找回密码

	/**
	 * Backs the "user" preferences file: onStart reads "phone" and "head" from it, and handler
	 * writes every login key through editor.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * These fields and hx_login are filled by getLogin's response parsing and read later by
	 * handler and by the JPush alias step.
	 */
	String userid;
	String phone;
	String name;
	String head;
	private String hx_login;
	private String isFirst;
	// 头像
	private ImageView login_logo_image;
	// 获取图片路径
	private String headImgPath;
	//自动登录
	private CheckBox rem_pw, auto_login;

	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, or Android rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		preferences = this.getSharedPreferences("user", Activity.MODE_PRIVATE);
		editor = preferences.edit();
		initView();
		initEvents();
	}

	@Override
	protected void onStart() {
		// 得到手机号
		super.onStart();
		// Prefills the account box with the phone saved by the last successful login; it stays
		// empty on first use.
		phone = preferences.getString("phone", null);
		if (phone != null) {
			accountEditText.setText(phone);
		}
		headImgPath = preferences.getString("head", null);
		// Only relative paths that start with "./" are loaded, joined straight onto the server
		// domain, so "./up/a.png" becomes domainName + "./up/a.png".
		if (headImgPath != null && headImgPath != null && !headImgPath.equals("") && headImgPath.startsWith("./")) {
			Glide.with((LoginActivity.this)).load(DomainName.domainName + headImgPath).into(login_logo_image);
		}
	}

	private void initView() {
		accountEditText = (EditText) findViewById(R.id.login_account_edit);
		pwdEditText = (EditText) findViewById(R.id.login_pwd_edit);
		loginButton = (Button) findViewById(R.id.login_btn);
		registerAccountTextView = (TextView) findViewById(R.id.register_account_text);
		forgetPsdTextView = (TextView) findViewById(R.id.forget_psd_text);
		// 登录头像
		login_logo_image = (ImageView) findViewById(R.id.login_logo_image);

	}

	private void initEvents() {

		loginButton.setOnClickListener(this);
		registerAccountTextView.setOnClickListener(this);
		forgetPsdTextView.setOnClickListener(this);
	}


	/**
	 * 登录成功后保存用户信息、登录环信并跳转到首页
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// message holds the server's text that getLogin stored from the same response.
			Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
			// 判断是否已经登陆过
			isFirst = "false";
			ECApplication.isFirst = false;
			// 登陆及存储
			editor.putString("userid", userid);
			editor.putString("phone", phone);
			// Only a sign of a saved login (MainActivity tests it for null); the password is not kept.
			editor.putString("pwd", "");
			editor.putString("name", name);
			editor.putString("head", head);
			editor.putString("isonline", "1");
			editor.putString("hx_login", hx_login);
			editor.putString("isFirst", isFirst);
			// commit() writes synchronously, so HomeActivity, started below, already sees the new
			// values.
			editor.commit();
			// 跳转
			Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
			// 登陆EC
			EMClient.getInstance().login(hx_login, ECApplication.apikey, new EMCallBack() {
				@Override
				public void onSuccess() {
					// 登陆成功
					DomainName.isLoginEC = true;
					Log.v("环信", "登录成功");
					//更新用户信息
					DemoHelper.getInstance().getUserProfileManager().updateCurrentUserNickName(name);
					if(head != null && head.length() != 0){
						// substring(1) drops the leading "." of the stored path, so "./up/a.png"
						// becomes domainName + "/up/a.png".
						DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar(DomainName.domainName + head.substring(1));
					}
					DemoHelper.getInstance().setCurrentUserName(hx_login);
			    }

				@Override
				public void onError(int i, String s) {
					DomainName.isLoginEC = false;
					// 登陆环信失败
					Log.e("环信","登陆失败");
				}

				@Override
				public void onProgress(int i, String s) {

				}
			});
			startActivity(intent);
			finish();
		}
	};

		//登陆JPUSH
		private static final int MSG_SET_ALIAS = 1001;

		private final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case MSG_SET_ALIAS:
						// The alias is the phone field as it stands when the message is handled;
						// the phone passed as msg.obj is not read.
						JPushInterface.setAliasAndTags(getApplicationContext(), phone, null, mAliasCallback);
						break;
				}
			}
		};

		private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				String logs;
				switch (code) {
					case 0:
						break;
					// 6002 reposts the same message after 60000 ms, so retries go on for as long
					// as this code comes back; code 0 needs nothing more.
					case 6002:
						// 超时，60秒后重试
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, phone), 1000 * 60);
						break;
					default:
						logs = "Failed with errorCode = " + code;

				}
			}

		};

	// 获取数据
	DomainName domainName = new DomainName();
	public void getLogin() {
		// Builds the login URL from the shared domain and controller plus the "login" action.
		final String url = domainName.domainName + domainName.controller + "&a=login";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Replies slower than 8000 ms count as failures and reach onFailure.
		client.setResponseTimeout(8000);
		params.put("phone", accountEditText.getText().toString());
		params.put("pass", pwdEditText.getText().toString());
		client.post(url, params, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					judge = response.getString("status");
					message = response.getString("message");
					JSONArray jsonArray =  response.getJSONArray("data");
					final JSONObject object = (JSONObject) jsonArray.get(0);
					userid = object.getString("id");
					phone = object.getString("phone").trim();
					name = object.getString("user").trim();
					head = object.getString("pic").trim();
					hx_login = object.getString("hx_login");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only status "1" counts as success; any other status shows the wrong phone or
				// password toast.
				if ("1".equals(judge.trim())) {
					handler.sendEmptyMessage(0);

					// 调用Handler来异步设置别名
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, phone));

				} else {
					Toast.makeText(LoginActivity.this, "手机号或者密码错误", Toast.LENGTH_SHORT).show();
				}
				super.onSuccess(statusCode, headers, response);
			}

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

		});
	}

	// 获取json数据过程中判断值
	String judge = "";
	String message = null;
	// 实现onClick方法
	@Override
	public void onClick(View v) {
		// Login starts the network request; register and forgot password each open their own
		// screen and keep this one on the back stack.
		switch (v.getId()) {
			case R.id.login_btn:
				getLogin();
				break;
			case R.id.register_account_text:
				Intent intent = new Intent(LoginActivity.this, RegisterAccountActivity.class);
				startActivity(intent);
				break;
			case R.id.forget_psd_text:
				Intent it = new Intent(LoginActivity.this, ForgetPwdActivity.class);
				startActivity(it);
				break;
			default:
				break;
		}

	}

}
