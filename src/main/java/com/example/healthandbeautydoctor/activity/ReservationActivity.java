/*
 * Shows the signed-in doctor's appointments in a list. onCreate reads "userid" from the "user"
 * preferences as doc_id, then starts a worker thread. That thread POSTs doc_id to the
 * my_appointment action and turns each element of the reply's data array into a Reservation
 * appended to content. It then sends an empty message to the handler. On the main thread, the
 * handler wraps content in a new ReservationAdapter and sets it on the list.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.ReservationAdapter;
import com.example.healthandbeautydoctor.bean.Reservation;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约管理的界面
 * 
 */
public class ReservationActivity extends Activity implements OnClickListener {

	LinearLayout backLinearLayout;
	ListView listView;	
	ReservationAdapter reservationAdapter;// 预约界面的adapter
	private List<Reservation> content; 
	DomainName domainName = new DomainName();
	SharedPreferences preferences;// 相当于Map<key,value>
	SharedPreferences.Editor editor;
	String doc_id;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views. It ignores the message contents; any message rebuilds the adapter from content.
	 */
	Handler handler = new Handler(){// 用handler管理线程

		@Override
		public void handleMessage(Message msg) {
			reservationAdapter = new ReservationAdapter(content, ReservationActivity.this);
			reservationAdapter.notifyDataSetChanged();
			listView.setAdapter(reservationAdapter);
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置不要标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation);
		// Must exist before the worker thread starts, because the thread appends to this list.
		content = new ArrayList<Reservation>();
		preferences = this.getSharedPreferences("user", MODE_PRIVATE);
		editor = preferences.edit();
		// null when no userid has been stored under "user".
		doc_id = preferences.getString("userid", null);
		initView();
		initEvents();
		new Thread(runnable).start();// 启动线程
	}

	private void initView() {
		backLinearLayout = (LinearLayout) findViewById(R.id.back_layout);
		listView = (ListView) findViewById(R.id.reservation_listview);
		// reservationAdapter is still null here, so the list has no adapter until the handler sets
		// one.
		listView.setAdapter(reservationAdapter);
	}

	private void initEvents() {
		backLinearLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:// 返回
			finish();
			break;
		}
	}

	// 在开一个线程，以POST的方式传递doc_id到服务器端
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(domainName.domainName
						+ domainName.controller + "&a=my_appointment");// 连接服务器
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				Log.e("医生id", doc_id);
				list.add(new BasicNameValuePair("doc_id", doc_id));	
				
				httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 处理服务器的响应结果
					// 将服务器返回的数据转字符串
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					try {

						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonArray = jsonObject.getJSONArray("data");					
						// Each element must carry all nine keys read below. A missing key throws
						// and ends the loop, but earlier items stay. For example, with three
						// entries where the second lacks "pic", content ends with one Reservation.
						for (int i = 0; i < jsonArray.length(); i++) {
							String imagePath = jsonArray.getJSONObject(i).getString("pic");					
							String name = jsonArray.getJSONObject(i).getString("user");
							String sex = jsonArray.getJSONObject(i).getString("sex");
							String age = jsonArray.getJSONObject(i).getString("age");
							String detail = jsonArray.getJSONObject(i).getString("ap_content");
							String date = jsonArray.getJSONObject(i).getString("ap_apptime");
							String time = jsonArray.getJSONObject(i).getString("ap_style");
							String appointmentId = jsonArray.getJSONObject(i).getString("ap_id");
							String addTime = jsonArray.getJSONObject(i).getString("ap_addtime");							
										
							content.add(new Reservation(imagePath,name,sex,age,detail,date,time,appointmentId,addTime));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sent after a JSON failure as well, so the list shows whatever was parsed,
					// possibly nothing. It is not sent on a non-200 status or an I/O error, so the
					// list then stays without an adapter.
					handler.sendEmptyMessage(0);// 通知主线程工作
				}
			} catch (ClientProtocolException e) {

				// Failures are only printed; the list stays without an adapter.
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	};

}
