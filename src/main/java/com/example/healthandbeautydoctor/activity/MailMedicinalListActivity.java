/*
 * Lets the user search the product list and pick medicines to send back to the screen that opened
 * this one. A background Runnable posts the search text to the server's product_list action,
 * parses the "data" array into a map from index to JSON row, and hands that map to handler.
 * Handler then rebuilds the adapter on the main thread. The request runs once on creation, on each
 * search tap with non-empty text, and after every text edit. The finish button returns the
 * adapter's checked medicines under "checked_mail" with result code 2, but only if each one has a
 * number.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.MedicinalListAdapter;
import com.example.healthandbeautydoctor.bean.Medicinal;
import com.example.healthandbeautydoctor.common.DomainName;

import java.io.IOException;
import java.io.Serializable;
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

public class MailMedicinalListActivity extends Activity implements View.OnClickListener, TextWatcher {

	private EditText select_search_edit_mail;
	private LinearLayout select_search_image_mail;
	
	private LinearLayout back_layout_medicinal;

	private LinearLayout ll_medicinal_finish;

	ListView lv_medicinal;
	
	private MedicinalListAdapter adapter;

	/**
	 * content holds the rows on screen, keyed by their position 0..n-1 in the last reply.
	 */
	HashMap<Integer, JSONObject> content = new HashMap<>();
	HashMap<Integer, JSONObject> contentcopy = new HashMap<>();
	
	/**
	 * Runs on the main thread; each reply replaces content and builds a new adapter, so picks held
	 * by the old adapter are no longer reachable through adapter.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			content.clear();
			content.putAll((HashMap<Integer, JSONObject>) msg.obj);
			// intent is set in initEvents before the first request starts, so it is ready by the
			// time any reply arrives.
			adapter = new MedicinalListAdapter(content, MailMedicinalListActivity.this,intent);
			lv_medicinal.setAdapter(adapter);
		}

	};
	DomainName domainName = new DomainName();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 创建HttpClient对象
			HttpClient httpClient = new DefaultHttpClient();
			// 生成请求对象
			HttpPost request = new HttpPost(domainName.domainName + domainName.controller + "&a=product_list");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Always requests page 1, filtered by the current search text as pname.
			params.add(new BasicNameValuePair("pages", "1"));
			params.add(new BasicNameValuePair("notactivity", "5"));
			params.add(new BasicNameValuePair("pname", select_search_edit_mail.getText().toString()));
			// 填入请求数据
			try {
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				// 发送请求
				HttpResponse httpResponse = httpClient
						.execute(request);
				
				// Only a 200 reply is parsed; any other status is logged and the list stays as it
				// was.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse
							.getEntity());
					// The reply is parsed into a local map that is then handed over, so this
					// thread never writes content; if "data" is missing, the map goes out empty
					// and clears the list.
					HashMap<Integer, JSONObject> found = new HashMap<>();
					// 解析json返回的键值
					try {
						JSONObject object = new JSONObject(result);
						Log.d("gxy", "jsonObject:" + object);
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = (JSONObject) array.get(i);
							found.put(i,jsonObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					handler.obtainMessage(0, found).sendToTarget();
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_medicinal_list);
		initView();
		initEvents();
		// The first load runs with the search box empty.
		new Thread(runnable).start();
	}

	private void initEvents() {
		back_layout_medicinal.setOnClickListener(this);
		ll_medicinal_finish.setOnClickListener(this);
		select_search_image_mail.setOnClickListener(this);
		select_search_edit_mail.addTextChangedListener(this);
		
		intent = getIntent();
	}

	private void initView() {
		back_layout_medicinal = (LinearLayout) findViewById(R.id.back_layout_medicinal_mail);
		ll_medicinal_finish = (LinearLayout) findViewById(R.id.ll_medicinal_finish_mail);
		lv_medicinal = (ListView) findViewById(R.id.lv_medicinal_mail);
		select_search_image_mail = (LinearLayout) findViewById(R.id.select_search_image_mail);
		select_search_edit_mail = (EditText) findViewById(R.id.select_search_edit_mail);
	}

	private Intent intent;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout_medicinal_mail:
			finish();
			break;
		case R.id.ll_medicinal_finish_mail:
			// adapter is null until the first reply arrives, so a tap before then does nothing.
			if (adapter == null) {
				break;
			}
			List<Medicinal> checked_medicinal = adapter.getChecked_medicinal();
			System.out.println(checked_medicinal);
			// 检查每个选中的药品是否填写了数量
			for (int i = 0; i < checked_medicinal.size(); i++) {
				// A single pick without a number stops the whole return with a toast, and nothing
				// is sent back.
				if(checked_medicinal.get(i).getNumber() == null){
					Toast.makeText(this, "请输入数量", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The caller reads the list back from the "checked_mail" extra of a result with code
			// 2.
			bundle.putSerializable("checked_mail", (Serializable) checked_medicinal);
			intent.putExtras(bundle);
			this.setResult(2, intent);
			// 结束当前页面
			finish();
			break;
		case R.id.select_search_image_mail:
			// An empty search box starts no request, so the current list stays.
			if (!"".equals(select_search_edit_mail.getText().toString())) {
				content.clear();
				new Thread(runnable).start();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit starts its own request; replies can arrive in any order, and whichever handler
		// processes last decides the list.
		content.clear();
		new Thread(runnable).start();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
