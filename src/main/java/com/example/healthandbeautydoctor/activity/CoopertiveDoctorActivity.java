/*
 * Lists the doctors this doctor cooperates with, fetched for the doctor id stored under "userid"
 * in the "user" preferences. Each onResume, including the first after onCreate, starts a worker
 * that posts the id, turns each entry of the reply's "data" array into a ChooseDoctor, and sends
 * the list to the UI-thread handler. The handler swaps those rows into content, hides the loading
 * bar and text, and builds a fresh adapter with the referralPatient extra. The add row opens
 * SelectDoctorActivity; coming back from it resumes this screen and so reloads the list.
 */
package com.example.healthandbeautydoctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.CooperativeDoctorAdapter;
import com.example.healthandbeautydoctor.bean.ChooseDoctor;
import com.example.healthandbeautydoctor.common.DomainName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoopertiveDoctorActivity extends Activity implements View.OnClickListener{
	private LinearLayout backLinearLayout;//返回
	private ListView coopertiveDoctorListView;//已合作的医生
	private LinearLayout addImageView;//增加医生的按钮
	private CooperativeDoctorAdapter cooperativeDoctorAdapter;//已合作医生的adapter
	private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    // 用户id
  	private String docId;
  	/**
  	 * Read from the intent in initEvents, which runs in onCreate before onResume starts the fetch.
  	 * So it is set, or null when the extra is absent, before any handler message builds an
  	 * adapter.
  	 */
  	private String referralPatient;// 判断是否转诊
  	/**
  	 * These loading views stay visible until a handler message arrives, which only follows a
  	 * status 200 reply.
  	 */
  	private ContentLoadingProgressBar cp_loading_;
	private TextView tv_loading_;
  	/**
  	 * Refilled by the handler on each reply and handed to every new adapter; touched only on the
  	 * UI thread.
  	 */
  	private List<ChooseDoctor> content = new ArrayList<ChooseDoctor>();
    String judge;
    String message;
 	// 已添加的合作医生数据处理Handler
 	@SuppressLint("HandlerLeak")
 	Handler handler = new Handler(){
 		@SuppressWarnings("unchecked")
 		public void handleMessage(android.os.Message msg) {
 			// The rows a reply brought replace content here, on the UI thread.
 			if (msg.obj != null) {
 				content.clear();
 				content.addAll((List<ChooseDoctor>) msg.obj);
 			}
 			cp_loading_.setVisibility(android.view.View.GONE);
  			tv_loading_.setVisibility(android.view.View.GONE);
 			cooperativeDoctorAdapter = new CooperativeDoctorAdapter(CoopertiveDoctorActivity.this, content, referralPatient);
 			cooperativeDoctorAdapter.notifyDataSetChanged();
 			coopertiveDoctorListView.setAdapter(cooperativeDoctorAdapter);
   		};
 	};
 	// 获得已经添加医生数据的线程
 	DomainName domainName = new DomainName();
 	/**
 	 * Each run makes its own client, posts docId as a UTF-8 form field, and reads the body only on
 	 * status 200.
 	 */
 	Runnable runnable = new Runnable() {

 		@Override
 		public void run() {
 			try {
 				HttpClient httpClient = new DefaultHttpClient();
 				HttpPost httpPost = new HttpPost(domainName.domainName + domainName.controller
 								+ "&a=my_fri_doc&doc_id=");

 				List<NameValuePair> params = new ArrayList<NameValuePair>();
 				params.add(new BasicNameValuePair("doc_id", docId));
 				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
 				HttpResponse httpResponse = httpClient.execute(httpPost);

 				// Other statuses are only logged and no message is sent, so the loading views stay
 				// visible.
 				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
 					String result = EntityUtils.toString(httpResponse.getEntity());
 					List<ChooseDoctor> rows = null;
 				    try {
 				    	JSONObject jsonObject = new JSONObject(result);
 				    	Log.d("gxy", "jsonObject:" + jsonObject);
 						JSONArray jsonArray = jsonObject.getJSONArray("data");
 						// Made only after the reply parsed and held a data array, so a
 						// malformed reply keeps the earlier rows.
 						rows = new ArrayList<ChooseDoctor>();
 						//获得数组中所有数据
 						for(int i = 0; i < jsonArray.length(); i++){
 							// An element that is not a JSON object throws ClassCastException,
 							// which the catches here do not handle.
 							JSONObject jsonobject =(JSONObject)jsonArray.get(i);
 							// The nine values are positional and must keep the ChooseDoctor
 							// constructor's order. A missing key throws JSONException, and the
 							// entries already added are still sent and replace content.
 							rows.add(new ChooseDoctor(jsonobject.getString("dfd_id"), jsonobject.getString("doc_id"), jsonobject.getString("pic"),
 									jsonobject.getString("user"), jsonobject.getString("description"), jsonobject.getString("hos_id"), jsonobject.getString("begoodat"), 
 									jsonobject.getString("hospital"), jsonobject.getString("position")));
 						}
 						// Reached only when every entry parsed; it logs the whole list at error
 						// level.
 						Log.e("全部添加",rows.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
 				    handler.obtainMessage(0, rows).sendToTarget();
 				} else {
 					Log.d("gxy", "httpResponse.getStatusLine().getStatusCode():"
 							+ httpResponse.getStatusLine().getStatusCode());
 				}
 			} catch (ClientProtocolException e) {
 				e.printStackTrace();
 			} catch (IOException e) {
 				e.printStackTrace();
 			}
 		}
 	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cooperative_doctor);
		preferences = getSharedPreferences("user",MODE_PRIVATE);
		editor = preferences.edit();
		// 取值
		docId = preferences.getString("userid", null);		
		initView();
		initEvents();
	}
	private void initView() {
		backLinearLayout = (LinearLayout) findViewById(R.id.back_layout);
		coopertiveDoctorListView = (ListView) findViewById(R.id.cooperative_doctor_listview);
		coopertiveDoctorListView.setAdapter(cooperativeDoctorAdapter);
		addImageView = (LinearLayout) findViewById(R.id.cooperative_doctor_add_image);
		cp_loading_ = (ContentLoadingProgressBar)findViewById(R.id.cp_loading_);
		tv_loading_ = (TextView)findViewById(R.id.tv_loading_);
	}
	private void initEvents() {
		backLinearLayout.setOnClickListener(this);
		addImageView.setOnClickListener(this);
		referralPatient = getIntent().getStringExtra("referralPatient");
	}
	//当页面回来的时候重新获取数据
	@Override
	protected void onResume() {
		// Started on every resume, so the first opening and each return from SelectDoctorActivity
		// both load the list.
		new Thread(runnable).start();
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_layout://结束
			finish();
			break;
		case R.id.cooperative_doctor_add_image://添加医生
			Intent intent = new Intent(CoopertiveDoctorActivity.this, SelectDoctorActivity.class);
			startActivity(intent);
			break;
		}
	}
}
