/*
 * Drives a screen for referring a patient to another doctor. The starting patient and doctor come
 * from the fragment arguments. Picking another patient or doctor launches an activity for a
 * result, onActivityResult overwrites the matching fields, and onResume then writes them to the
 * views. The confirm button starts a worker thread that posts the patient id, the target doctor id
 * and the current user id to push_doc. Status "1" finishes the host activity, and any other status
 * re-enables the button.
 */
package com.example.healthandbeautydoctor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.CoopertiveDoctorActivity;
import com.example.healthandbeautydoctor.activity.MyPatientActivity;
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

public class FragmentReferralToDoctor extends Fragment implements
		OnClickListener {
	View view;
	LinearLayout selectPatientLinearLayout;
	LinearLayout selectDoctorLinearLayout;
	ImageView sendHeadImageView;
	TextView nameTextView;
	TextView sexTextView;
	TextView ageTextView;
	ImageView doctorHeadImageView;
	TextView doctorNameTextView;
	TextView doctorGoodatTextView;
	TextView hospitalTextView;
	Button insureReferralButton;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	String doctorId;
	String patientId;
	String patientName;
	String patientSex;
	String patientAge;
	String patientHead;
	/**
	 * Current user's id from the "userid" preference, sent as by_doc_id.
	 */
	String uid;

	private Bundle bundle;

	/**
	 * Argument that decides how the doctor picker opens: "home_" and "1" wait for a result, while
	 * "more_" does not.
	 */
	private String referralPatient;

	/**
	 * Stays false from the first confirm tap until a non-"1" status comes back.
	 */
	private boolean isclickfirst = true;

	DomainName domainName = new DomainName();

	/**
	 * Request code for the patient picker; the doctor picker uses 3.
	 */
	private static final int REQUEST = 1;

	String message;

	String doctorName;
	String doctorHos;
	String doctorGood;

	/**
	 * Starts as "" so trim in the worker never sees null. If the JSON cannot be parsed, it keeps
	 * its last value, which on a first attempt is "" and leads to the failure branch.
	 */
	String judge = "";

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			HttpClient mClient;
			HttpPost post;
			HttpResponse response;
			String result;
			mClient = new DefaultHttpClient();
			// Form fields map patientId to uid, doctorId to to_doc_id and the user id to
			// by_doc_id.
			post = new HttpPost(domainName.domainName + domainName.controller
					+ "&a=push_doc");
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("uid", patientId));
			params.add(new BasicNameValuePair("to_doc_id", doctorId));
			params.add(new BasicNameValuePair("by_doc_id", uid));
			System.out.println(patientId + "--------------" + doctorId
					+ "--------------" + uid);
			try {
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				response = mClient.execute(post);
				// Only status 200 reaches the toast code. With another status or an I/O exception,
				// isclickfirst stays false, so later taps do nothing until the fragment is created
				// again.
				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(response.getEntity());
					JSONObject object;
					try {
						object = new JSONObject(result);
						Log.d("gxy", "jsonObject:" + object);
						judge = object.getString("status");
						message = object.getString("message");
						// The array itself is discarded, but a missing or non-array data key
						// throws after judge and message are already set, so they still decide the
						// outcome.
						object.getJSONArray("data");

					} catch (JSONException e) {

						e.printStackTrace();
					}

					// A screen left before the reply has nothing to show it on.
					if (getActivity() == null) {
						return;
					}
					// A Looper is prepared so Toast can be shown from this worker thread.
					// Looper.loop runs while the toast shows and is quit after its time.
					Looper.prepare();
					// Success is the status text "1" after trimming; for example " 1" counts as
					// success and "0" as failure.
					if ("1".equals(judge.trim())) {
						Toast.makeText(getActivity(), "推荐成功", Toast.LENGTH_SHORT).show();
						// Finishing the host activity ends the screen once the referral is
						// accepted.
						getActivity().finish();
					} else {
						isclickfirst = true;
						Toast.makeText(getActivity(), "推荐失败", Toast.LENGTH_SHORT).show();
					}
					// The Handler binds to the Looper just prepared on this worker thread, so quit
					// ends the loop started on the next line.
					new Handler().postDelayed(Looper.myLooper()::quit, 10000);
					Looper.loop();
				}

			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.add_referral_doctor_item, null);
		preferences = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		// The user id is read before initEvents so it is ready for any confirm tap.
		uid = preferences.getString("userid", null);
		initView();
		initEvents();
		return view;
	}

	@Override
	public void onResume() {
		// Fields are pushed to the views in onResume, which follows onActivityResult, so that
		// values returned by the pickers are shown when this fragment comes back.
		nameTextView.setText(patientName);
		// Sex code "1" shows the male label and "0" the female label. Any other value, or null,
		// leaves the text as it was.
		if (patientSex != null && patientSex.equals("1")) {
			sexTextView.setText("男");
		} else if (patientSex != null && patientSex.equals("0")) {
			sexTextView.setText("女");
		}
		ageTextView.setText(patientAge);
		doctorNameTextView.setText(doctorName);
		hospitalTextView.setText(doctorHos);
		doctorGoodatTextView.setText(doctorGood);
		super.onResume();
	}

	private void initView() {
		selectPatientLinearLayout = (LinearLayout) view
				.findViewById(R.id.add_select_patient_layout);
		selectDoctorLinearLayout = (LinearLayout) view
				.findViewById(R.id.add_select_doctor_layout);
		sendHeadImageView = (ImageView) view
				.findViewById(R.id.add_send_head_image);
		nameTextView = (TextView) view.findViewById(R.id.add_send_name_text);
		sexTextView = (TextView) view.findViewById(R.id.add_send_sex_text);
		ageTextView = (TextView) view.findViewById(R.id.add_send_age_text);
		doctorHeadImageView = (ImageView) view
				.findViewById(R.id.add_doctor_head_image);
		doctorNameTextView = (TextView) view
				.findViewById(R.id.add_doctor_name_text);
		doctorGoodatTextView = (TextView) view
				.findViewById(R.id.add_doctor_good_at_text);
		hospitalTextView = (TextView) view
				.findViewById(R.id.add_doctor_hospital_text);
		insureReferralButton = (Button) view
				.findViewById(R.id.add_insure_referral_btn);
	}

	private void initEvents() {
		selectPatientLinearLayout.setOnClickListener(this);
		selectDoctorLinearLayout.setOnClickListener(this);
		insureReferralButton.setOnClickListener(this);
		// getArguments must be non-null here, since every key below is read from it without a
		// check.
		bundle = getArguments();// doctor and patient passed in by the caller
		doctorId = bundle.getString("doctorId");
		doctorName = bundle.getString("doctorName");
		doctorHos = bundle.getString("doctorHos");
		doctorGood = bundle.getString("doctorGood");
		referralPatient = bundle.getString("referralPatient");
		patientId = bundle.getString("patientId");
		patientName = bundle.getString("patientName");
		patientSex = bundle.getString("patientSex");
		patientAge = bundle.getString("patientAge");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The patient picker is expected to answer with result code 2, which onActivityResult
		// accepts.
		case R.id.add_select_patient_layout:
			Intent intent = new Intent(getActivity(), MyPatientActivity.class);
			intent.putExtra("flag", "referralToDoctor");
			startActivityForResult(intent, REQUEST);
			break;

		case R.id.add_select_doctor_layout:
			// referralPatient must be present in the arguments, because equals is called on it
			// directly. Values other than the three below make the tap do nothing.
			if (referralPatient.equals("home_")) {
				Intent intent2 = new Intent(getActivity(),
						CoopertiveDoctorActivity.class);
				intent2.putExtra("referralPatient", "home_");
				startActivityForResult(intent2, 3);
			} else if (referralPatient.equals("more_")) {
				Intent intent2 = new Intent(getActivity(),
						CoopertiveDoctorActivity.class);
				intent2.putExtra("referralPatient", "more_");
				// Started without a result, so a doctor chosen here does not come back to this
				// fragment.
				startActivity(intent2);
			}else if (referralPatient.equals("1")) {
				Intent intent2 = new Intent(getActivity(),
						CoopertiveDoctorActivity.class);
				intent2.putExtra("referralPatient", "home_");
				startActivityForResult(intent2, 3);
			}
			break;

		case R.id.add_insure_referral_btn:
			// Guards against sending the referral twice. A refused request sets the flag back, so
			// it can be retried.
			if (isclickfirst) {
				isclickfirst = false;
				new Thread(runnable).start();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the pairs request 1 with result 2 and request 3 with result 3 are read. A cancelled
		// picker returns result code 0, so the current selection is left unchanged and a possibly
		// null data is never touched.
		if (requestCode == REQUEST && resultCode == 2) {
			patientId = data.getStringExtra("patientId");
			System.out.println("++++++++++++++++++++++++++++++++++" + patientId);
			patientName = data.getStringExtra("patientName");
			patientAge = data.getStringExtra("patientAge");
			patientSex = data.getStringExtra("patientSex");
		} else if (requestCode == 3 && resultCode == 3) {
			doctorId = data.getStringExtra("doctorId");
			doctorName = data.getStringExtra("doctorName");
			doctorHos = data.getStringExtra("doctorHos");
			doctorGood = data.getStringExtra("doctorGood");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
