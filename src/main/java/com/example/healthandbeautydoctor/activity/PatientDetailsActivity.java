/*
 * Shows one patient's name, sex, phone and marks, and from there opens chat, medical records,
 * prescriptions, referrals and treatment records. The data comes from the launching intent's
 * extras. When a scan result is passed, a lookup by the scanned uid also runs on a worker thread
 * and refreshes the fields through the handler. The add button posts the doctor id from
 * preferences together with that uid to add the patient to the doctor's list. Opening chat also
 * logs into the Hyphenate client and, on success, registers a profile provider built from this
 * patient's avatar and name.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.ECApplication;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientDetailsActivity extends Activity implements OnClickListener {

	private LinearLayout backLinearLayout;
	private TextView nameTextView;
	private TextView sexTextView;
	private TextView phoneTextView;
	private TextView introTextView;
	private LinearLayout leaveMessageLinearLayout;
	private LinearLayout viewMedicalRecordsLinearLayout;
	private LinearLayout openPrescriptionLinearLayout;
	private LinearLayout referralToDoctorLinearLayout;
	private LinearLayout referralToHospitalLinearLayout;
	private LinearLayout treatmentRecordLinearLayout;
	private TextView add_new_scan;

	/**
	 * Raw scan text; the value after "=" in its second "|-|" segment becomes the uid.
	 */
	private String scanResult;
	/**
	 * Patient id passed on to the next screens: the patientId extra when present, else the scanned
	 * uid.
	 */
	private String id;
	/**
	 * Set only from a scan result and sent by both network requests.
	 */
	private String uid;
	private String name;
	private String sex;
	private String age;
	private String phone;
	/**
	 * Marks as received, separated by "|-|"; replaced by the joined form in initEvents.
	 */
	private String mark;
	private String referralPatient;
	private String intro;
	private String head;
	/**
	 * Logged-in doctor's id from the "user" preferences, sent when adding a patient.
	 */
	private String doc_id;
	private String hx_id;
	/**
	 * Chat login name read from preferences and passed to EMClient.login.
	 */
	private String hx_login;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Runs on the main thread after the scan lookup and shows only name, sex and phone; the intro
	 * line keeps what initEvents set.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (name != null) {
				nameTextView.setText(name);
			}
			if (sex != null) {
				// Sex codes: "1" is shown as male and "0" as female; any other value leaves the
				// text view unchanged.
				if (sex.equals("1")) {
					sexTextView.setText("男");
				} else if (sex.equals("0")) {
					sexTextView.setText("女");
				}
			}
			if (phone != null) {
				phoneTextView.setText(phone);
			}
			super.handleMessage(msg);
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_details);

		// Read here so that doc_id and hx_login are ready before any click handler runs.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		editor = preferences.edit();
		doc_id = preferences.getString("userid", null);
		hx_login = preferences.getString("hx_login", null);
		initView();
		initEvents();
	}

	private void initView() {
		backLinearLayout = (LinearLayout) findViewById(R.id.back_layout);
		nameTextView = (TextView) findViewById(R.id.pd_name_text);
		sexTextView = (TextView) findViewById(R.id.pd_sex_text);
		phoneTextView = (TextView) findViewById(R.id.pd_phone_text);
		introTextView = (TextView) findViewById(R.id.pd_introduction_text);
		leaveMessageLinearLayout = (LinearLayout) findViewById(R.id.pd_leave_message_layout);
		viewMedicalRecordsLinearLayout = (LinearLayout) findViewById(R.id.pd_view_medical_records_layout);
		openPrescriptionLinearLayout = (LinearLayout) findViewById(R.id.pd_open_prescription_layout);
		referralToDoctorLinearLayout = (LinearLayout) findViewById(R.id.pd_referral_to_doctor_layout);
		referralToHospitalLinearLayout = (LinearLayout) findViewById(R.id.pd_referral_to_hospital_layout);
		treatmentRecordLinearLayout = (LinearLayout) findViewById(R.id.pd_treatment_record_layout);
		add_new_scan = (TextView) findViewById(R.id.add_new_scan);
	}

	private void initEvents() {
		backLinearLayout.setOnClickListener(this);
		leaveMessageLinearLayout.setOnClickListener(this);
		viewMedicalRecordsLinearLayout.setOnClickListener(this);
		openPrescriptionLinearLayout.setOnClickListener(this);
		referralToDoctorLinearLayout.setOnClickListener(this);
		referralToHospitalLinearLayout.setOnClickListener(this);
		treatmentRecordLinearLayout.setOnClickListener(this);
		add_new_scan.setOnClickListener(this);

		Intent intent = getIntent();
		scanResult = intent.getStringExtra("scanResult");
		// Example: a scan result "x|-|uid=42" splits into "x" and "uid=42", and splitting "uid=42"
		// on "=" gives uid "42". The text needs at least two segments and an "=" in the second, or
		// an ArrayIndexOutOfBoundsException is thrown.
		if (scanResult != null && !scanResult.equals("")) {
			String[] str = scanResult.split("\\|-\\|");
			uid = str[1].split("=")[1];
			Log.e("扫码", uid);
			new Thread(runnable).start();
		}

		// When a patientId extra is present its value is used, even if that value is null;
		// otherwise the scanned uid is used, which is null when there was no scan.
		id = intent.hasExtra("patientId") ? intent.getStringExtra("patientId") : uid;
		name = intent.getStringExtra("patientName");
		sex = intent.getStringExtra("patientSex");
		age = intent.getStringExtra("patientAge");
		phone = intent.getStringExtra("patientPhone");
		mark = intent.getStringExtra("patientMark");
		referralPatient = intent.getStringExtra("referralPatient");
		head = intent.getStringExtra("patientImg");
		hx_id = intent.getStringExtra("patientHX");

		// When referralPatient is "mypatient" the add button is hidden, so runnable2 cannot be
		// started from this entry.
		if ("mypatient".equals(referralPatient)) {
			add_new_scan.setVisibility(View.GONE);
		}

		if (name != null) {
			nameTextView.setText(name);
		}

		Log.e("Sex____________-", "--------" + sex);

		if (sex != null) {
			if ("0".equals(sex)) {
				sexTextView.setText("女");
			} else if ("1".equals(sex)) {
				sexTextView.setText("男");
			}
		}
		if (phone != null) {
			phoneTextView.setText(phone);
		}
		if (mark != null) {
			String[] markes = mark.split("\\|-\\|");
			// Joins at most the first three marks with "、", e.g. "a|-|b|-|c|-|d" becomes "a、b、c"
			// and "a|-|b" becomes "a、b". The joined text also replaces mark, so later screens
			// receive this form.
			if (markes != null && markes.length != 0) {
				if (markes.length >= 3) {
					mark = markes[0] + "、" + markes[1] + "、" + markes[2];
				} else if (markes.length == 2) {
					mark = markes[0] + "、" + markes[1];
				} else {
					mark = markes[0];
				}
				introTextView.setText(mark);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;

		case R.id.add_new_scan:
			// Adds the patient on a worker thread; the screen closes only if the server reports
			// success.
			new Thread(runnable2).start();
			break;
		case R.id.pd_leave_message_layout:
			// The chat id must be present and must not be the text "null"; otherwise a toast says
			// this patient cannot chat.
			if (hx_id != null && !"null".equals(hx_id)) {
				Intent leaveMessageIntent = new Intent(this,
						ChatActivity.class);
				leaveMessageIntent.putExtra("perName", hx_id);
				leaveMessageIntent.putExtra("patientNickName", name);
				leaveMessageIntent.putExtra("patientId", id);
				leaveMessageIntent.putExtra("patientImg", head);

				// The chat screen starts before login, and login completes asynchronously through
				// the callback below.
				startActivity(leaveMessageIntent);
				EMClient.getInstance().login(hx_login, ECApplication.apikey,
						new EMCallBack() {
							@Override
							public void onSuccess() {
								// The shared login flag is set here and cleared in onError, and
								// the profile provider is installed only after a successful login.
								DomainName.isLoginEC = true;
								Log.v("环信", "登录成功");
								EaseUI.getInstance().setUserProfileProvider(
										new EaseUI.EaseUserProfileProvider() {
											@Override
											public EaseUser getUser(
													String username) {
												return getUserInfo(username);
											}
										});
							}

							@Override
							public void onError(int code, String error) {
								DomainName.isLoginEC = false;
							}

							@Override
							public void onProgress(int progress, String status) {
							}
						});
			} else {
				Toast.makeText(this, "该病人账号不支持即时聊天", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.pd_view_medical_records_layout:
			Intent viewMedicalRecordsIntent = new Intent(this,
					PerPatientMedicalActivity.class);
			viewMedicalRecordsIntent.putExtra("topage", "add");
			viewMedicalRecordsIntent.putExtra("patientId", id);
			viewMedicalRecordsIntent.putExtra("patientName", name);
			viewMedicalRecordsIntent.putExtra("patientAge", age);
			viewMedicalRecordsIntent.putExtra("patientSex", sex);
			viewMedicalRecordsIntent.putExtra("patientPhone", phone);
			viewMedicalRecordsIntent.putExtra("patientMark", mark);
			startActivity(viewMedicalRecordsIntent);
			break;
		case R.id.pd_open_prescription_layout:
			Intent openPrescriptionIntent = new Intent(this,
					AddPrescriptionActivity.class);
			openPrescriptionIntent.putExtra("topage", "patientDetails");
			openPrescriptionIntent.putExtra("name", name);
			openPrescriptionIntent.putExtra("sex", sex);
			openPrescriptionIntent.putExtra("age", age);
			openPrescriptionIntent.putExtra("phone", phone);
			// The address is read straight from the launching intent's patientAddress extra rather
			// than from a field.
			openPrescriptionIntent.putExtra("address",
					getIntent().getStringExtra("patientAddress"));
			startActivity(openPrescriptionIntent);
			break;
		case R.id.pd_referral_to_doctor_layout:
			Intent referralToDoctorIntent = new Intent(this,
					AddReferralActivity.class);
			// Both referral actions open the same screen; "1" selects referral to a doctor and "2"
			// referral to a hospital.
			referralToDoctorIntent.putExtra("referralPatient", "1");
			referralToDoctorIntent.putExtra("patientId", id);
			referralToDoctorIntent.putExtra("patientName", name);
			referralToDoctorIntent.putExtra("patientSex", sex);
			referralToDoctorIntent.putExtra("patientAge", age);
			startActivity(referralToDoctorIntent);
			break;
		case R.id.pd_referral_to_hospital_layout:
			Intent referralToHospitalIntent = new Intent(this,
					AddReferralActivity.class);
			referralToHospitalIntent.putExtra("referralPatient", "2");
			referralToHospitalIntent.putExtra("patientId", id);
			referralToHospitalIntent.putExtra("patientName", name);
			referralToHospitalIntent.putExtra("patientSex", sex);
			referralToHospitalIntent.putExtra("patientAge", age);
			startActivity(referralToHospitalIntent);
			break;
		case R.id.pd_treatment_record_layout:
			Intent treatmentRecord = new Intent(this,
					TreatmentRecordActivity.class);
			treatmentRecord.putExtra("patientId", id);
			startActivity(treatmentRecord);
			break;
		default:
			break;
		}
	}

	DomainName domainName = new DomainName();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				// Looks up the patient by the scanned uid and fills name, sex, phone, age and marks;
				// the handler shows the first three.
				HttpPost httpPost = new HttpPost(domainName.domainName
						+ domainName.controller + "&a=patient");
				// 建立一个NameValuePair数组，用于存储欲传递的参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// uid is the scanned id; this runnable is started only from initEvents when a scan
				// result exists.
				params.add(new BasicNameValuePair("uid", uid));
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					String response = EntityUtils.toString(httpResponse
							.getEntity());

					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(response);

						Log.e("gxy", "jsonObject:" + jsonObject);

						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Only the first record of "data" is read. The fields are assigned in
						// order, so if a key is missing, the fields before it keep their new
						// values and the rest keep their old ones. An empty array leaves all
						// fields unchanged. The handler is notified in every one of these cases.
						name = jsonArray.getJSONObject(0).getString("user");
						sex = jsonArray.getJSONObject(0).getString("sex");
						phone = jsonArray.getJSONObject(0).getString("phone");
						age = jsonArray.getJSONObject(0).getString("age");
						mark = jsonArray.getJSONObject(0).getString("u_mark");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(0);
				} else {
					// A non-200 response is only logged, and the handler is not notified.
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

	Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(domainName.domainName
					+ domainName.controller + "&a=my_patient_add");
			// 建立一个NameValuePair数组，用于存储欲传递的参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// doc_id comes from preferences and uid comes only from a scan, so uid is null when
			// the screen was opened without one.
			params.add(new BasicNameValuePair("doc_id", doc_id));
			params.add(new BasicNameValuePair("uid", uid));

			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					String json = EntityUtils.toString(response
							.getEntity());
					Log.d("gxy", "服务器返回字符串：" + json);
					JSONObject jsonObject = null;
					String status = "";
					String meg = "";
					try {
						jsonObject = new JSONObject(json);
						// If the body fails to parse or lacks these keys, status keeps its initial
						// value, which is not "1", so the failure branch toasts meg.
						status = jsonObject.getString("status");
						meg = jsonObject.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// A Looper is needed to show a Toast from this worker thread. Looper.loop()
					// then runs it while the toast shows and quits 10 s later, so the thread ends.
					Looper.prepare();

					// Only a status of "1", with surrounding spaces trimmed, counts as success;
					// the activity then finishes.
					if ("1".equals(status.trim())) {
						Toast.makeText(PatientDetailsActivity.this, "添加成功",
								Toast.LENGTH_SHORT).show();
						PatientDetailsActivity.this.finish();
					} else {
						Toast.makeText(PatientDetailsActivity.this, meg,
								Toast.LENGTH_SHORT).show();
					}
					// new Handler() binds to the looper just prepared on this thread, and
					// Looper.myLooper() is evaluated here, so quit targets that same looper;
					// creating the Handler before Looper.prepare would throw.
					new Handler().postDelayed(Looper.myLooper()::quit, 10000);
					Looper.loop();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Builds the chat profile for any username. The avatar is domainName plus head without its
	 * first character, e.g. "/a.png" gives domainName + "a.png", and the initial letter is set to
	 * the patient's name. head must be non-null and non-empty, or the call throws.
	 */
	private EaseUser getUserInfo(String username) {
		EaseUser user = new EaseUser(username);
		user.setAvatar(domainName.domainName + head.substring(1));
		user.setInitialLetter(name);
		return user;
	}

}
