/*
 * Fetches records for the signed-in doctor on a worker thread. It POSTs doc_id, read from the
 * "user" preferences, to the user_case_add_on_user action. Each element of the reply's data array
 * goes into the content map under its index. The server message is then shown as a toast, and
 * status "1" also closes the screen.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;

import java.io.IOException;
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

public class SearchMedical extends Activity{
	
	private ListView lv_medicalrecord;//病历记录的listview
	/**
	 * Keys are array positions 0 to n-1; a later fetch replaces the entry at the same index.
	 */
	private HashMap<Integer , JSONObject> content = new HashMap<Integer , JSONObject>();
	DomainName domainName = new DomainName();
	String judge = "";//返回的json的status
	String message = "";//返回的json的msg
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String doc_id;

	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_medical);
		initView();
		initEvents();
		preferences = this.getSharedPreferences("user", MODE_PRIVATE);
		editor = preferences.edit();
		// doc_id is read before the thread starts because the runnable sends it; it is null when
		// no userid is stored.
		doc_id = preferences.getString("userid", null);
		new Thread(runnable).start();
	}
	//初始事件
	private void initEvents() {
		
	}
	//初始界面	
	private void initView() {
		lv_medicalrecord = (ListView) findViewById(R.id.lv_medicalrecord);
		
	}
	
	Runnable runnable = new Runnable() {
		
		public void run() {
			try {
				//创建HTTP客户端
				HttpClient httpClient = new DefaultHttpClient();
				//创建POST请求
				HttpPost httpPost = new HttpPost(domainName.domainName
						+ domainName.controller + "&a=user_case_add_on_user");
				//添加传递的参数
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				//将参数放到list中
				list.add(new BasicNameValuePair("doc_id",doc_id));
					
				//设置请求参数
				httpPost.setEntity(new UrlEncodedFormEntity(list,"UTF-8"));
				//通过它去执行httppost
				HttpResponse resp= httpClient.execute(httpPost);
				// Any other status ends the thread without a toast.
				if(resp.getStatusLine().getStatusCode() == 200){
					//处理服务器的返回结果
					String result = EntityUtils.toString(resp.getEntity());
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A missing "status" throws here, leaving judge as "" so the non-"1"
						// branch runs.
						judge = jsonObject.getString("status");
						message = jsonObject.getString("message"); 
						
						JSONArray jsonarray = jsonObject.getJSONArray("data"); 
						for(int i = 0 ; i < jsonarray.length(); i++){
							// An element that is not a JSON object throws ClassCastException,
							// which none of these catch blocks handle.
							JSONObject ob = (JSONObject) jsonarray.get(i);
							content.put(i, ob);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				// Looper.prepare lets Toast run on this worker thread; Looper.loop below then
				// runs it while the toast shows and quits 10 s later.
				Looper.prepare();//为了在子线程中显示气泡
				// A trimmed status of exactly "1" shows the message and closes this activity;
				// anything else only shows the message.
				if("1".equals(judge.trim())){
						Toast.makeText(SearchMedical.this, message, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(SearchMedical.this, message, Toast.LENGTH_SHORT).show();
					}
				new Handler().postDelayed(Looper.myLooper()::quit, 10000);
				Looper.loop(); //显示气泡
				}
			} catch (ClientProtocolException e) {
				// Exceptions are only printed; no toast is shown.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

}
