/*
 * Lists the hospitals this doctor cooperates with, fetched for the doctor id stored under "userid"
 * in the "user" preferences. The worker thread posts that id, turns each entry of the reply's
 * "data" array into a ChooseHospital, and sends the list to the UI-thread handler. The handler
 * swaps those rows into content and hides the loading bar and text. It then builds a fresh adapter
 * from content and the referralPatient extra taken from the starting intent. The add row opens
 * SelectHospitalActivity and the back row closes the screen.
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
import com.example.healthandbeautydoctor.adapter.CooperativeHospitalAdapter;
import com.example.healthandbeautydoctor.bean.ChooseHospital;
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

/**
 * List of hospitals the doctor cooperates with. It loads only from onResume, which also covers the
 * first opening, so one request goes out per visit.
 */
public class CooperativeHospitalActivity extends Activity implements View.OnClickListener{
	LinearLayout backLinearLayout;//返回
	ListView coopertiveHospitalListView;//已合作的医院
	LinearLayout addImageView;//增加医院的按钮
	CooperativeHospitalAdapter coopertiveHospitalAdapter;//已合作医院的adapter
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private String referralPatient;// 判断是否转诊
    /**
     * These loading views stay visible until a handler message arrives, which only happens after a
     * status 200 reply.
     */
    private TextView tv_loading_h;
    private ContentLoadingProgressBar cp_loading_h;
 // 用户id
	String docId;
	/**
	 * The handler refills this list on each reply and passes it to every new adapter; it is
	 * touched only on the UI thread.
	 */
	private List<ChooseHospital> content = new ArrayList<ChooseHospital>();
	// 已添加的合作医院数据处理Handler
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// The rows a reply brought replace content here, on the UI thread.
			if (msg.obj != null) {
				content.clear();
				content.addAll((List<ChooseHospital>) msg.obj);
			}
			cp_loading_h.setVisibility(android.view.View.GONE);
			tv_loading_h.setVisibility(android.view.View.GONE);
			// A new adapter is built on each reply, so the referralPatient read in onCreate
			// reaches every one of them.
			coopertiveHospitalAdapter = new CooperativeHospitalAdapter(CooperativeHospitalActivity.this, content, referralPatient);
			coopertiveHospitalAdapter.notifyDataSetChanged();
			coopertiveHospitalListView.setAdapter(coopertiveHospitalAdapter);
		};
	};
	// 获得已添加的合作医院数据线程
	DomainName domainName = new DomainName();
	/**
	 * Runs on a new thread started from each onResume, so it reads docId after onCreate has set
	 * it.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(domainName.domainName + domainName.controller
								+ "&a=my_fri_hos&doc_id=");

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("doc_id", docId));
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse httpResponse = httpClient.execute(httpPost);

				// On any other status only a log line is written and no message is sent, so the
				// loading views stay up.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(httpResponse.getEntity());
					List<ChooseHospital> rows = null;
				    try {
				    	JSONObject jsonObject = new JSONObject(result);
				    	Log.d("gxy", "jsonObject:" + jsonObject);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Made only after the reply parsed and held a data array, so a
						// malformed reply keeps the earlier rows.
						rows = new ArrayList<ChooseHospital>();
						//获得数组中所有数据
						for(int i = 0; i < jsonArray.length(); i++){
							// An element that is not a JSON object throws ClassCastException here,
							// and none of the catches below handle it.
							JSONObject jsonobject =(JSONObject)jsonArray.get(i);
							// The arguments are positional and must stay in the ChooseHospital
							// constructor's order. All 16 keys are required. A missing one throws,
							// and rows then holds only the entries before it, which still replace
							// content.
							rows.add(new ChooseHospital(jsonobject.getString("dfh_id"), jsonobject.getString("id"), 
									jsonobject.getString("user"), jsonobject.getString("picture"), jsonobject.getString("pass"), 
									jsonobject.getString("phone"), jsonobject.getString("address"), jsonobject.getString("money"), 
									jsonobject.getString("isshow"), jsonobject.getString("discription"), jsonobject.getString("position_x"), 
									jsonobject.getString("position_y"), jsonobject.getString("qrcode"), jsonobject.getString("pcode"), 
									jsonobject.getString("ccode"), jsonobject.getString("acode")));
						}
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
		setContentView(R.layout.cooperative_hospital);
		preferences = getSharedPreferences("user",MODE_PRIVATE);
		editor = preferences.edit();
		// 取值
		docId = preferences.getString("userid", null);
		// Null if the starting intent had no such extra; it is only passed on to each adapter.
		referralPatient = getIntent().getStringExtra("referralPatient");
		initView();
		initEvents();
	}
	private void initView() {
		backLinearLayout = (LinearLayout) findViewById(R.id.back_layout);
		coopertiveHospitalListView = (ListView) findViewById(R.id.cooperative_hospital_listview);
		coopertiveHospitalListView.setAdapter(coopertiveHospitalAdapter);
		addImageView = (LinearLayout) findViewById(R.id.cooperative_hospital_add_image);
		cp_loading_h = (ContentLoadingProgressBar)findViewById(R.id.cp_loading_h);
		tv_loading_h = (TextView)findViewById(R.id.tv_loading_h);
	}
	private void initEvents() {
		backLinearLayout.setOnClickListener(this);
		addImageView.setOnClickListener(this);
	}
	//当页面回来的时候重新获取数据
	@Override
	protected void onResume() {
		new Thread(runnable).start();
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_layout://返回
			finish();
			break;
		case R.id.cooperative_hospital_add_image://添加医院
			Intent intent = new Intent(CooperativeHospitalActivity.this, SelectHospitalActivity.class);
			// Closing that screen resumes this one, and onResume then fetches the list again, so a
			// hospital added there shows up here.
			startActivity(intent);
			break;
		}
	}
}
