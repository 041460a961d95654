/*
 * Shows the signed-in doctor's red packets. onCreate reads the user id from the "user" preferences
 * and starts a background thread that posts it to the my_red_packets action. Each element of the
 * response's data array is stored in content under its index. A message to handler then builds the
 * list adapter on the main thread, while a runOnUiThread block fills in the packet count and the
 * total money. onStart reloads the avatar from a stored URI each time the screen becomes visible.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.RedEnvelopesAdapter;
import com.example.healthandbeautydoctor.common.DomainName;
import com.shitou.circleImageView.CircleImageView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * 功能： 红包种类
 */
public class RedEnvelopesActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout backLinearLayout;
	private CircleImageView headImageView;
	private TextView nameTextView;
	private TextView moneyTextView;
	private TextView numTextView;
	private ListView listView;

	/* adapter */
	private RedEnvelopesAdapter redEnvelopesAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_envelopes);
		// The same "user" preferences file holds the id read here and the avatar URI read in
		// onStart.
		preferences = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		editor = preferences.edit();
		doc_id = preferences.getString("userid", null);
		initView();
		initEvents();
		// Started last, so doc_id and every view the result touches are already set when runnable
		// reads them.
		new Thread(runnable).start();
	}

	@Override
	protected void onStart() {
		/* 头像 */
		headImgPath = preferences.getString("headImgUri", null);
		// When no avatar URI was saved, nothing is drawn and the layout's own image stays.
		if (headImgPath != null) {
			Bitmap headBitmap = BitmapFactory
					.decodeFile(DomainName.getRealFilePath(this,
							Uri.parse(headImgPath)));
			headImageView.setImageBitmap(headBitmap);
		}
		super.onStart();
	}

	private void initView() {
		backLinearLayout = (LinearLayout) this.findViewById(R.id.back_layout);
		headImageView = (CircleImageView) this
				.findViewById(R.id.red_envelopes_head_image);
		nameTextView = (TextView) this
				.findViewById(R.id.red_envelopes_name_text);
		moneyTextView = (TextView) this
				.findViewById(R.id.red_envelopes_money_text);
		numTextView = (TextView) this.findViewById(R.id.red_envelopes_num_text);
		listView = (ListView) this.findViewById(R.id.red_envelopes_listview);
		tv_red_sum = (TextView) this.findViewById(R.id.tv_red_sum);
		tv_red_money = (TextView) this.findViewById(R.id.tv_red_money);
		// redEnvelopesAdapter is still null here; the list gets a real adapter only when handler
		// runs after the download.
		listView.setAdapter(redEnvelopesAdapter);
	}

	private void initEvents() {
		backLinearLayout.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		}
	}

	/** 获取认证url **/
	private DomainName domainName = new DomainName();

	/* 接收数据 */
	private HashMap<Integer, JSONObject> content = new HashMap<Integer, JSONObject>();
	/**
	 * Sent as the doc_id form field; null when the preferences hold no userid.
	 */
	private String doc_id;
	private TextView tv_red_sum;
	private TextView tv_red_money;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String headImgPath;

	/** 获取数据 **/
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				String path = domainName.domainName + domainName.controller
						+ "&a=my_red_packets";
				// 连接地址
				HttpPost httpRequest = new HttpPost(path);

				/* 将数据添加至集合 */
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("doc_id", doc_id));
				/* 获取输入流 */
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				/* 解析返回来的值 */
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String retSrc = EntityUtils
							.toString(httpResponse.getEntity());

					/* 生成JSON对象 */
					try {
						JSONObject jsonObject = new JSONObject(retSrc);
						Log.d("gxy", "jsonObject:" + jsonObject);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Keys run from 0 to length-1 with no gaps, which lets the summing loop
						// below fetch entries with content.get(i).
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.get(i);
							content.put(i, jsonObject2);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sent after any 200 response, even when parsing failed, so the list shows
					// whatever entries were stored before the error.
					handler.sendEmptyMessage(0);
				} else {
					Log.d("gxy", "httpResponse.getStatusLine().getStatusCode():"
							+ httpResponse.getStatusLine().getStatusCode());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs after the request whatever its outcome, so a failed request shows "0个" and a
			// zero total.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tv_red_sum.setText(content.size() + "个");
					float sum = 0;
					for (int i = 0; i < content.size(); i++) {
						try {
							// Each money value arrives as a string and is parsed as a float; an
							// entry with no money key is skipped through the JSONException catch.
							float mo = Float.parseFloat(content.get(i)
									.getString("money"));

							sum = sum + mo;

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					BigDecimal decimal = new BigDecimal(sum);
					// Rounds the float total half up to two decimals. For example, 10.5 + 2.25
					// gives 12.75 and shows "总金额：12.75元". A total of 12.7 prints as "12.7" because
					// the rounded value is turned back into a float.
					decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
					sum = decimal.floatValue();
					tv_red_money.setText("总金额：" + sum + "元");
				}
			});

		}
	};

	/** 发送消息 **/
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created as a field on the main thread, so this runs on the UI thread
			// and may attach a fresh adapter over content to the list.
			redEnvelopesAdapter = new RedEnvelopesAdapter(
					RedEnvelopesActivity.this, content);
			redEnvelopesAdapter.notifyDataSetChanged();
			listView.setAdapter(redEnvelopesAdapter);
		}
	};
}
