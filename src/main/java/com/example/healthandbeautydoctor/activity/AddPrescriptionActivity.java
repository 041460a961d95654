/*
 * Collects a patient's details and a set of chosen medicines and treatments, then posts them to
 * the server to create a prescription. Three picker screens are opened with
 * startActivityForResult, and their returned lists are stored in fields and shown in list views.
 * On submit, getParams_2 reads the form and joins each list into a delimited string, and a
 * background thread sends every field as a UTF-8 form POST. The isFirstClick flag ties the click
 * handler, the worker thread and the failure runnable together so that only one request runs at a
 * time.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.MethodAdapter;
import com.example.healthandbeautydoctor.adapter.OnlineAdapter;
import com.example.healthandbeautydoctor.bean.Medicinal;
import com.example.healthandbeautydoctor.bean.MethodMedicinal;
import com.example.healthandbeautydoctor.common.DomainName;
import com.example.healthandbeautydoctor.myview.MyListView;

import java.io.IOException;
import java.io.Serializable;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPrescriptionActivity extends Activity implements View.OnClickListener {

	LinearLayout back_layout_prescription, ll_prescription_scene, ll_prescription_mail, ll_prescription_method;
	EditText ap_patient_name_edit, ap_patient_phone_edit, ap_patient_age_edit, ap_patient_address_edit, ap_patient_flag_edit, ap_prescription_talk_edit;
	private RadioButton ap_nan_radioButton, ap_nv_radioButton;
	private MyListView lv_online, lv_offline, lv_method;
	TextView xiangchang, youji, zhiliao;
	private List<Medicinal> onlinemedicinals, offlinemedicinals;
	private List<MethodMedicinal> methodMedicinals;
	private OnlineAdapter adapter;
	private MethodAdapter methodAdapter;
	/**
	 * Request parameters. getParams_2 fills them on the UI thread just before the worker thread
	 * reads them, so they must be set before the thread starts.
	 */
	private String username, sex, age, phone, address, u_mark, doc_id, doctor_advice, de_effect, prodlist_ol, prodlist_dl, projlist;
	private Intent intent;
	RadioGroup online_radioGroup;
	/**
	 * Shared by the UI thread, the worker thread and failure. It is false only while a submission
	 * is in flight.
	 */
	private Boolean isFirstClick = true;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	DomainName domainName = new DomainName();
	Button btn_create_prescription_end;
	long addtime;
	/**
	 * Filled from the server's JSON reply. If parsing fails, judge keeps its earlier value, which
	 * starts as "" and so counts as a refusal.
	 */
	String judge = "";
	String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_prescription);
		preferences = this.getSharedPreferences("user", MODE_PRIVATE);
		editor = preferences.edit();
		// Stays null when no "userid" was saved under the "user" preferences, and is then sent as
		// the doctor id unchanged.
		doc_id = preferences.getString("userid", null);
		// These start empty so that the check in onClick treats a section the user never opened as
		// having nothing chosen.
		prodlist_ol = "";
		prodlist_dl = "";
		projlist = "";
		intent = getIntent();
		initView();
		initEvents();
	}

	private void initView() {
		back_layout_prescription = (LinearLayout) findViewById(R.id.back_layout_prescription);
		ll_prescription_scene = (LinearLayout) findViewById(R.id.ll_prescription_scene);
		ll_prescription_mail = (LinearLayout) findViewById(R.id.ll_prescription_mail);
		ll_prescription_method = (LinearLayout) findViewById(R.id.ll_prescription_method);
		ap_patient_name_edit = (EditText) findViewById(R.id.ap_patient_name_edit);
		ap_patient_phone_edit = (EditText) findViewById(R.id.ap_patient_phone_edit);
		ap_patient_age_edit = (EditText) findViewById(R.id.ap_patient_age_edit);
		ap_patient_address_edit = (EditText) findViewById(R.id.ap_patient_address_edit);
		ap_patient_flag_edit = (EditText) findViewById(R.id.ap_patient_flag_edit);
		ap_prescription_talk_edit = (EditText) findViewById(R.id.ap_prescription_talk_edit);
		btn_create_prescription_end = (Button) findViewById(R.id.btn_create_prescription_end);
		xiangchang = (TextView) findViewById(R.id.xianchang);
		youji = (TextView) findViewById(R.id.youji);
		zhiliao = (TextView) findViewById(R.id.zhiliao);

		lv_online = (MyListView) findViewById(R.id.lv_online);
		lv_offline = (MyListView) findViewById(R.id.lv_offline);
		lv_method = (MyListView) findViewById(R.id.lv_method);

		online_radioGroup = (RadioGroup) findViewById(R.id.online_radioGroup);
		ap_nan_radioButton = (RadioButton) findViewById(R.id.ap_nan_radioButton);
		ap_nv_radioButton = (RadioButton) findViewById(R.id.ap_nv_radioButton);

		xiangchang.getPaint().setFakeBoldText(true);// 设置粗体字
		youji.getPaint().setFakeBoldText(true);
		zhiliao.getPaint().setFakeBoldText(true);
	}

	/**
	 * Requires the launching intent to carry a "topage" extra. Any value other than
	 * "patientDetails" leaves the form blank.
	 */
	private void initEvents() {
		back_layout_prescription.setOnClickListener(this);
		ll_prescription_scene.setOnClickListener(this);
		ll_prescription_mail.setOnClickListener(this);
		ll_prescription_method.setOnClickListener(this);
		btn_create_prescription_end.setOnClickListener(this);

		// 从患者详情进入时预填患者信息
		if (intent.getStringExtra("topage").equals("patientDetails")) {
			ap_patient_name_edit.setText(intent.getStringExtra("name"));
			ap_patient_age_edit.setText(intent.getStringExtra("age"));
			ap_patient_phone_edit.setText(intent.getStringExtra("phone"));
			ap_patient_address_edit.setText(intent.getStringExtra("address"));
			// A "0" sex extra checks the female button, and any other value, including a missing
			// one, checks the male button.
			if ("0".equals(intent.getStringExtra("sex"))) {
				ap_nv_radioButton.setChecked(true);
			} else {
				ap_nan_radioButton.setChecked(true);
			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_layout_prescription:
			finish();
			break;
		case R.id.ll_prescription_scene:
			intent = new Intent(AddPrescriptionActivity.this, OnlineMedicinalListActivity.class);
			// Any earlier selection is sent under "isChecked" so the picker can show it. The
			// request code here (1, 2 or 3) must match the result code the picker sets, or
			// onActivityResult ignores the reply.
			if (onlinemedicinals != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("isChecked", (Serializable) onlinemedicinals);
				intent.putExtras(bundle);
			}
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_prescription_mail:
			intent = new Intent(AddPrescriptionActivity.this, MailMedicinalListActivity.class);
			if (offlinemedicinals != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("isChecked", (Serializable) offlinemedicinals);
				intent.putExtras(bundle);
			}
			startActivityForResult(intent, 2);
			break;
		case R.id.ll_prescription_method:
			intent = new Intent(AddPrescriptionActivity.this, MethodMedicinalListActivity.class);
			if (methodMedicinals != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("isChecked", (Serializable) methodMedicinals);
				intent.putExtras(bundle);
			}
			startActivityForResult(intent, 3);
			break;
		// isFirstClick blocks a second submission while one is running. Each validation failure
		// resets it so the user can retry, and so do a refusal from the server and a failed request.
		case R.id.btn_create_prescription_end:
			if (isFirstClick) {
				isFirstClick = false;
				getParams_2();
				// 判断名字
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
					isFirstClick = true;
					break;
				}
				// 判断手机号码
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(AddPrescriptionActivity.this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
					isFirstClick = true;
					break;
				}
				// 判断药品或者方法至少有一个被选中
				if (TextUtils.isEmpty(prodlist_dl) && TextUtils.isEmpty(prodlist_ol) && TextUtils.isEmpty(projlist)) {
					Toast.makeText(AddPrescriptionActivity.this, "至少选择一种药品或者治疗方法", Toast.LENGTH_SHORT).show();
					isFirstClick = true;
					break;
				}

				// The request runs off the UI thread, and isFirstClick stays false until the
				// worker or failure sets it back.
				new Thread(runnable).start();
			}
			break;
		}
	}

	/**
	 * Builds each list string from "id,number,price,dosage;" entries, with treatments leaving out
	 * the dosage. For example, one medicine whose getters return 7, 2, 15 and "bid" gives
	 * "7,2,15,bid;". A list that is still null keeps its string unchanged.
	 */
	private void getParams_2() {
		username = ap_patient_name_edit.getText().toString();
		phone = ap_patient_phone_edit.getText().toString();
		// If neither button is checked, sex keeps its earlier value, which is null before the
		// first submit.
		if (ap_nan_radioButton.isChecked()) {
			sex = "1";
		}
		if (ap_nv_radioButton.isChecked()) {
			sex = "0";
		}
		age = ap_patient_age_edit.getText().toString();
		address = ap_patient_address_edit.getText().toString();
		u_mark = ap_patient_flag_edit.getText().toString();
		doctor_advice = ap_prescription_talk_edit.getText().toString();

		// Always sent as an empty string.
		de_effect = "";
		if (onlinemedicinals != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < onlinemedicinals.size(); i++) {
				sb.append(onlinemedicinals.get(i).getID() + "," + onlinemedicinals.get(i).getNumber() + "," + onlinemedicinals.get(i).getPrice() + "," + onlinemedicinals.get(i).getDosage() + ";");
			}
			prodlist_dl = sb.toString();
		}
		if (offlinemedicinals != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < offlinemedicinals.size(); i++) {
				sb.append(offlinemedicinals.get(i).getID() + "," + offlinemedicinals.get(i).getNumber() + "," + offlinemedicinals.get(i).getPrice() + "," + offlinemedicinals.get(i).getDosage() + ";");
			}
			prodlist_ol = sb.toString();
		}
		if (methodMedicinals != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < methodMedicinals.size(); i++) {
				sb.append(methodMedicinals.get(i).getID() + "," + methodMedicinals.get(i).getNumber() + "," + methodMedicinals.get(i).getPrice() + ";");
			}
			projlist = sb.toString();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 1) {
			// Each result replaces the whole list for its section. The online and offline lists
			// share the adapter field, so it holds whichever was set last.
			onlinemedicinals = (List<Medicinal>) data.getSerializableExtra("checked");
			adapter = new OnlineAdapter(onlinemedicinals, this);
			lv_online.setAdapter(adapter);
		} else if (requestCode == 2 && resultCode == 2) {
			offlinemedicinals = (List<Medicinal>) data.getSerializableExtra("checked_mail");
			adapter = new OnlineAdapter(offlinemedicinals, this);
			lv_offline.setAdapter(adapter);
		} else if (requestCode == 3 && resultCode == 3) {
			methodMedicinals = (List<MethodMedicinal>) data.getSerializableExtra("checked_method");
			methodAdapter = new MethodAdapter(methodMedicinals, this);
			lv_method.setAdapter(methodAdapter);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends twelve form fields in a single POST. The server's "status" decides the outcome: "1"
	 * shows its message, opens the prescription list and closes this screen. Any other value shows
	 * the message and lets the user submit again.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// 第一步定义HttpClient 对象
				HttpClient httpClient = new DefaultHttpClient();
				// 第二步定义要请求的url path
				HttpPost post = new HttpPost(domainName.domainName + domainName.controller + "&a=get_recipe_by_info");
				// 第三步创建参数集合
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("username", username));
				params.add(new BasicNameValuePair("sex", sex));
				params.add(new BasicNameValuePair("age", age));
				params.add(new BasicNameValuePair("phone", phone));
				params.add(new BasicNameValuePair("address", address));
				params.add(new BasicNameValuePair("u_mark", u_mark));
				params.add(new BasicNameValuePair("doc_id", doc_id));
				params.add(new BasicNameValuePair("doctor_advice", doctor_advice));
				params.add(new BasicNameValuePair("de_effect", de_effect));
				params.add(new BasicNameValuePair("prodlist_ol", prodlist_ol));
				params.add(new BasicNameValuePair("prodlist_dl", prodlist_dl));
				params.add(new BasicNameValuePair("projlist", projlist));

				// 第四步使用代码UrlEncodedFormEntity 写入参数
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// 第五步通过httpClient 的execute 发出请求
				HttpResponse httpResponse = httpClient.execute(post);
				// Non-200 responses and thrown exceptions run failure, which lets the user retry.
				Log.d("gxy", "httpResponse:" + httpResponse);
				// 5.2 发送请求成功返回码为200代表请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String msg = EntityUtils.toString(httpResponse.getEntity());
					try {
						JSONObject jsonObject = new JSONObject(msg);
						Log.d("gxy", "jsonObject:" + jsonObject);
						judge = jsonObject.getString("status");
						message = jsonObject.getString("message");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Toast needs a Looper on the calling thread, so this worker thread creates
					// one. loop() then runs it while the toast shows, and ends after 10 s.
					Looper.prepare();
					// trim() allows surrounding whitespace in the status value, so " 1 " still
					// counts as success.
					if ("1".equals(judge.trim())) {
						Toast.makeText(AddPrescriptionActivity.this, message, Toast.LENGTH_SHORT).show();
						// 跳转到处方单列表
						startActivity(new Intent(AddPrescriptionActivity.this, PrescriptionListActivity.class));

						finish();
					} else {
						isFirstClick = true;
						Toast.makeText(AddPrescriptionActivity.this, message, Toast.LENGTH_SHORT).show();
					}

					new Handler().postDelayed(Looper.myLooper()::quit, 10000);
					Looper.loop();
				} else {
					runOnUiThread(failure);
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				runOnUiThread(failure);
			} catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(failure);
			}
		}
	};

	/**
	 * Runs on the UI thread when the request fails: tells the user and lets the form be sent again.
	 */
	Runnable failure = new Runnable() {

		@Override
		public void run() {
			isFirstClick = true;
			Toast.makeText(AddPrescriptionActivity.this, "开处方失败", Toast.LENGTH_SHORT).show();
		}
	};
}
