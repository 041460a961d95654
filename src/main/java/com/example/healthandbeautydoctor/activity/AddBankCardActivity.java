/*
 * Collects a new bank card's holder, card number, phone and bank name, and posts them with the
 * logged-in doctor's id to the server's addbank action. The request runs on a worker thread
 * started by the finish button. The reply's status and message return to the UI thread through the
 * handler, which closes the screen on success or shows the server's message otherwise. The doctor
 * id is read once from the "user" preferences in onCreate and reaches the worker through a field.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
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
import org.json.JSONException;
import org.json.JSONObject;

//添加银行卡
public class AddBankCardActivity extends Activity implements View.OnClickListener {
	private LinearLayout backLinearLayout;
	private EditText cardholderEditText;
	private EditText bankCardNumEditText;
	private EditText phoneEditText;
	private EditText openBankNameEditText;
	private Button finishButton;
	private SharedPreferences preferences;
	private String doc_id;
	private DomainName domainName = new DomainName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_card);
		// getString returns null when no "userid" was saved, and that null is the doc_id the
		// worker later sends.
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		doc_id = preferences.getString("userid", null);
		backLinearLayout = (LinearLayout) findViewById(R.id.ll_addBank_back);
		cardholderEditText = (EditText) findViewById(R.id.abc_cardholder_edit);
		bankCardNumEditText = (EditText) findViewById(R.id.abc_bank_card__num_edit);
		phoneEditText = (EditText) findViewById(R.id.abc_phone_edit);
		openBankNameEditText = (EditText) findViewById(R.id.abc_open_bank_name_edit);
		finishButton = (Button) findViewById(R.id.abc_bank_card_finish_btn);
		backLinearLayout.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_addBank_back:// 返回
			finish();
			break;
		case R.id.abc_bank_card_finish_btn:// 完成
			// The network call cannot run on the UI thread, so each tap starts its own thread and
			// sends its own request.
			new Thread(runnable).start();
			break;
		}
	}

	/** 添加结果：成功则返回银行卡列表 **/
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what is 1 only when the server's status string equals "1"; any other status falls to
			// the toast below.
			if (msg.what == 1) {
				Toast.makeText(AddBankCardActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// msg.obj is the reply's "message" field, so the user sees the server's own
				// wording for the failure.
				Toast.makeText(AddBankCardActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				// The endpoint is the DomainName base plus controller, with the action chosen by
				// the a query parameter.
				HttpPost httpPost = new HttpPost(domainName.domainName + domainName.controller + "&a=addbank");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("doc_id", doc_id));
				params.add(new BasicNameValuePair("username", cardholderEditText.getText().toString()));
				params.add(new BasicNameValuePair("bankid", bankCardNumEditText.getText().toString()));
				params.add(new BasicNameValuePair("tel", phoneEditText.getText().toString()));
				params.add(new BasicNameValuePair("bankname", openBankNameEditText.getText().toString()));
				// The form is encoded as UTF-8 so that non-ASCII holder and bank names reach the
				// server unchanged.
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Only a 200 reply is parsed; other statuses, I/O errors and JSON errors send no
				// message, so no toast appears and the screen stays open.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String msg = EntityUtils.toString(httpResponse.getEntity());
					try {
						JSONObject jsonObject = new JSONObject(msg);
						String status = jsonObject.getString("status");
						// For {"status":"1","message":"ok"} this sends what 1 and the screen
						// closes; for status "0" it sends what 0 with the message. If "message" is
						// absent, getString throws and nothing is sent.
						handler.obtainMessage("1".equals(status) ? 1 : 0, jsonObject.getString("message")).sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
}
