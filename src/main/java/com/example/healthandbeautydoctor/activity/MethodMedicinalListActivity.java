/*
 * Lets the doctor pick treatment methods from the server's list and hands the picks back to the
 * calling screen. onCreate starts a worker that posts to the method_list action and fills content
 * with each element of the reply's data array, keyed by index. It then signals the handler, which
 * builds the MethodListAdapter on the UI thread. The finish bar returns only once every checked
 * method has a number, and then it sends the checked list back with result code 3.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.MethodListAdapter;
import com.example.healthandbeautydoctor.bean.MethodMedicinal;
import com.example.healthandbeautydoctor.common.DomainName;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择治疗方法
 */
public class MethodMedicinalListActivity extends Activity implements View.OnClickListener {

	private LinearLayout back_layout_medicinal;

	private LinearLayout ll_medicinal_finish;

	ListView lv_medicinal;

	private MethodListAdapter adapter;

	private Intent intent;

	/**
	 * Keys run 0..n-1 in the order of the data array. The worker writes them before it messages
	 * the handler, and the adapter reads them only after that.
	 */
	HashMap<Integer, JSONObject> content = new HashMap<>();

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The adapter is created only here, so it stays null until the list has arrived. The
			// calling intent is passed to it as received.
			adapter = new MethodListAdapter(content, MethodMedicinalListActivity.this, intent);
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
			HttpPost request = new HttpPost(domainName.domainName + domainName.controller + "&a=method_list");
			try {
				// 发送请求
				HttpResponse httpResponse = httpClient.execute(request);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity());
					// 解析json返回的键值
					try {
						JSONObject object = new JSONObject(result);
						Log.d("gxy", "jsonObject:" + object);
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							content.put(i, array.getJSONObject(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// This is sent even after a parse failure, so the list then shows whatever was
					// stored before the failure. If element 2 is not an object, only keys 0 and 1
					// appear.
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
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_method_medicinal_list);
		back_layout_medicinal = (LinearLayout) findViewById(R.id.back_layout_medicinal_method);
		ll_medicinal_finish = (LinearLayout) findViewById(R.id.ll_medicinal_finish_method);
		lv_medicinal = (ListView) findViewById(R.id.lv_medicinal_method);
		back_layout_medicinal.setOnClickListener(this);
		ll_medicinal_finish.setOnClickListener(this);
		intent = getIntent();
		new Thread(runnable).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout_medicinal_method:
			finish();
			break;
		case R.id.ll_medicinal_finish_method:
			// 列表还没加载出来
			if (adapter == null) {
				break;
			}
			List<MethodMedicinal> checked_medicinal = adapter.getChecked_medicinal();
			// 检查每个选中的治疗方法是否填写了数量
			for (int i = 0; i < checked_medicinal.size(); i++) {
				// A null number means no quantity was entered. With two checked methods where the
				// second has none, the toast fires at i=1 and the method returns before any result
				// is set.
				if (checked_medicinal.get(i).getNumber() == null) {
					Toast.makeText(this, "请输入数量", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// This local Intent shadows the field holding the calling intent; the result travels
			// in this fresh one.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The cast requires the adapter's list to be a Serializable implementation, and its
			// MethodMedicinal items must also serialize for the bundle to be delivered.
			bundle.putSerializable("checked_method", (Serializable) checked_medicinal);
			intent.putExtras(bundle);
			// The caller has to check for result code 3. The back bar finishes without a result,
			// so in that case the caller sees RESULT_CANCELED.
			this.setResult(3, intent);
			// 结束当前页面
			finish();
			break;
		default:
			break;
		}
	}
}
