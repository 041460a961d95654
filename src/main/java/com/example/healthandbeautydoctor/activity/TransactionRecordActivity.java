/*
 * Shows the logged-in doctor's transaction records. onCreate reads the doctor id from the "user"
 * preferences and starts a worker that posts it to the transaction_record action. The raw response
 * body is passed to the handler unparsed, and the handler gives it to a new
 * TransactionRecordAdapter on the UI thread. The string is handed over whole, so reading records
 * out of it is up to that adapter.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.TransactionRecordAdapter;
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

//交易记录
public class TransactionRecordActivity extends Activity implements View.OnClickListener {
	private LinearLayout backLinearLayout;
	private ListView listView;
	private SharedPreferences preferences;
	private String doc_id;
	private DomainName domainName = new DomainName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_record);
		// getString gives null when no "userid" was saved, and that null is what the request
		// carries as doc_id.
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		doc_id = preferences.getString("userid", null);
		backLinearLayout = (LinearLayout) findViewById(R.id.back_layout);
		listView = (ListView) findViewById(R.id.transaction_record_listview);
		backLinearLayout.setOnClickListener(this);
		new Thread(runnable).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:// 返回
			finish();
			break;
		}
	}

	/** 显示交易记录 **/
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the entire response body as a string, exactly as the worker read it.
			listView.setAdapter(new TransactionRecordAdapter(TransactionRecordActivity.this, (String) msg.obj));
		}
	};

	/** 获取交易记录 **/
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(domainName.domainName + domainName.controller + "&a=transaction_record");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("doc_id", doc_id));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Only a 200 reply reaches the handler. Other statuses and I/O errors leave the
				// list without an adapter, so it shows nothing.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String msg = EntityUtils.toString(httpResponse.getEntity());
					// obtainMessage binds the message to this handler, so sendToTarget delivers it
					// on the UI thread, where the list may be touched.
					handler.obtainMessage(0, msg).sendToTarget();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
}
