/*
 * Splash screen. It reads saved login data and, on a later launch, signs into the chat client in
 * the background. A worker thread fetches ad image names and hands them to the UI-thread handler,
 * which builds the pager and starts the one-second countdown. When the countdown runs out or the
 * label is tapped, the screen opens LoginActivity if no name and password are stored, otherwise
 * HomeActivity, and then finishes.
 */
package com.example.healthandbeautydoctor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.activity.HomeActivity;
import com.example.healthandbeautydoctor.activity.LoginActivity;
import com.example.healthandbeautydoctor.adapter.StartImgsAdapter;
import com.example.healthandbeautydoctor.common.DomainName;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>功能说明： </b>程序入口 <br>
 */
public class MainActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {
	// 设置显示的引导图片
	private List<String> imageIdArray;
	// 引导图片资源

	private List<View> viewList;
	private ViewPager vp;
	// 底部小点的图片
	private ImageView[] ivPointArray;
	// 记录当前选中位置
	private ImageView iv_point;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Seconds left. getCount decrements it before each display, so the label shows 2s, then 1s,
	 * and the third tick navigates.
	 */
	private int count = 3;
	/**
	 * Created on the main thread, so initViewPager runs on the UI thread. It builds the pager once
	 * the ad list is filled, then starts the one-second countdown, unless the splash is already
	 * finishing (skipped or left before the ads came).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isFinishing()) {
				return;
			}
			initViewPager();
			handler2.sendEmptyMessageDelayed(0, 1000);
			super.handleMessage(msg);
		};
	};
	/**
	 * Re-posts itself every second until the splash is finishing: the countdown's end, the tap
	 * (which also clears the queue) or back stops the chain.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isFinishing()) {
				return;
			}
			countdown.setText(getCount()+"s");
			handler2.sendEmptyMessageDelayed(0, 1000);
			super.handleMessage(msg);
		};
	};
	private TextView countdown;
	DomainName domainName = new DomainName();
	Intent localIntent;
	String name;
	String psd;
	String headImgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the window rejects the feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.what_new_one);
		preferences = getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		editor = preferences.edit(); 
		// While the shared flag is set, stored credentials are ignored, so both stay null and the
		// splash routes to LoginActivity.
		if (ECApplication.isFirst) {
			name = null;
			psd = null;
		} else {
			name = preferences.getString("name", null);
			psd = preferences.getString("pwd", null);
			headImgPath = preferences.getString("head", null);
			initEvent();
		}
		imageIdArray = new ArrayList<String>();
		// The ad request blocks, so it runs off the main thread. If it fails or returns non-200,
		// handler never fires, so the countdown never starts and only the tap leaves the screen.
		new Thread(runnable).start();
		countdown = (TextView) findViewById(R.id.countdown);
		countdown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing both queues stops a pending pager build or tick from running after this
				// navigation.
				handler.removeCallbacksAndMessages(null);
				handler2.removeCallbacksAndMessages(null);
				// Only the case where both values are null goes to login; one stored value alone
				// is enough for HomeActivity.
				if (name == null && psd == null) {
					localIntent = new Intent(MainActivity.this,
							LoginActivity.class);
				} else {
					localIntent = new Intent(MainActivity.this,
							HomeActivity.class);
				}
				startActivity(localIntent);
				finish();
			}
		});
	}

	private void initEvent() {
		// The stored chat account name is used as the login user, with ECApplication.apikey passed
		// as the password argument.
		final String hx_login = preferences.getString("hx_login", null);
		EMClient.getInstance().login(
				hx_login, ECApplication.apikey,
				new EMCallBack() {
					@Override
					public void onSuccess() {
						// The success flag is shared through DomainName so other screens can check
						// the chat login state.
						DomainName.isLoginEC = true;
						Log.v("环信", "登录成功");
						DemoHelper.getInstance().getUserProfileManager()
								.updateCurrentUserNickName(name);// 设置昵称，如果需要添加头像可以使用以下方法
						// 判断头像是否为空
						if (headImgPath != null
								&& headImgPath.length() != 0) {
							DemoHelper
									.getInstance()
									.getUserProfileManager()
									.setCurrentUserAvatar(
											DomainName.domainName
													+ headImgPath);
						}
						DemoHelper.getInstance().setCurrentUserName(hx_login);

					}

					@Override
					public void onError(int code, String error) {
						// A failed login only clears the flag and logs; the splash flow continues
						// unchanged.
						DomainName.isLoginEC = false;
						Log.e("环信", "登陆失败");
					}

					@Override
					public void onProgress(int progress, String status) {

					}
				});
	}

	/**
	 * Runs once, after the worker thread has filled imageIdArray. An empty list yields a pager
	 * with no pages.
	 */
	private void initViewPager() {
		vp = (ViewPager) findViewById(R.id.guide_vp);
		// 实例化图片资源
		viewList = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < imageIdArray.size(); i++) {
			ImageView imageView = new ImageView(MainActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(mParams);
			// Each ad file is loaded from the domain plus "/" plus the file name. For example,
			// file "a.jpg" loads domainName + "/a.jpg".
			Glide.with(this).load(domainName.domainName+"/"+imageIdArray.get(i)).into(imageView);
			viewList.add(imageView);
		}

		vp.setAdapter(new StartImgsAdapter(viewList));
		vp.setOnPageChangeListener(MainActivity.this);


	}
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				//声明http client对象
				HttpClient httpClient=new DefaultHttpClient();
				//声明http post请求对象
				HttpPost httpPost=new HttpPost(domainName.domainName+"?c=appuser_1_0&a=ads&taid=21");
				//声明请求参数集合
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				//设置请求参数编码
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// 执行请求操作，并拿到结果（同步阻塞）
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// 获取返回结果
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Log.e("引导页图片",strResult);
					try {
						JSONObject jsonObject = new JSONObject(strResult);
						Log.e("中国", "jsonObject:" + jsonObject);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Each element of "data" must be an object with an "adfile" string. A
						// JSONException stops the loop, and the names added so far are kept.
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObject2 = (JSONObject)jsonArray.get(i);
							imageIdArray.add(jsonObject2.getString("adfile"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Sent even after a parse error, so the pager and countdown start with
					// whatever names were collected.
					handler.sendEmptyMessage(0);
				} else {
					Log.d("gxy",
							"httpResponse.getStatusLine().getStatusCode():"
									+ httpResponse.getStatusLine()
											.getStatusCode());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
	}
	/**
	 * Side effect: on reaching 0 it starts the next screen and finishes. The handler2 message
	 * already queued then sees isFinishing and stops the chain.
	 */
	private int getCount() {
		count-- ;
		if (count == 0) {
			if (name == null && psd == null) {
				localIntent = new Intent(this, LoginActivity.class);
			} else {
				localIntent = new Intent(this, HomeActivity.class);
			}
			startActivity(localIntent);
			finish();
		}
		// Returns the decremented value, so the last label set before leaving reads "0s".
		return count;
	}
}
