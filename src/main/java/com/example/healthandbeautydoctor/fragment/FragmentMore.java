/*
 * Backs the "more" menu screen, where each row opens another activity when tapped and the logout
 * label returns to the login screen. Every onResume starts a background POST for the doctor's
 * info. That request stores the isshow flag and four certificate image paths in fields, and the
 * head image is reloaded from the stored preference. The cooperative doctor and hospital rows read
 * those fields. With isshow "0" they open Main2Activity or DoctorCertificationActivity, depending
 * on isCertificate. With "1" they open the cooperative list.
 */
package com.example.healthandbeautydoctor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.AddPatientGroupActivity;
import com.example.healthandbeautydoctor.activity.CircleActivity;
import com.example.healthandbeautydoctor.activity.CooperativeHospitalActivity;
import com.example.healthandbeautydoctor.activity.CoopertiveDoctorActivity;
import com.example.healthandbeautydoctor.activity.DoctorCertificationActivity;
import com.example.healthandbeautydoctor.activity.LoginActivity;
import com.example.healthandbeautydoctor.activity.Main2Activity;
import com.example.healthandbeautydoctor.activity.MedicalRecordsManagementActivity;
import com.example.healthandbeautydoctor.activity.MyPatientActivity;
import com.example.healthandbeautydoctor.activity.MyWalletActivity;
import com.example.healthandbeautydoctor.activity.PersonalCenterActivity;
import com.example.healthandbeautydoctor.activity.PrescriptionListActivity;
import com.example.healthandbeautydoctor.activity.ProblemPoolActivity;
import com.example.healthandbeautydoctor.activity.RedEnvelopesActivity;
import com.example.healthandbeautydoctor.activity.TransactionRecordActivity;
import com.example.healthandbeautydoctor.activity.WorkbenchSettingActivity;
import com.example.healthandbeautydoctor.common.DomainName;
import com.shitou.circleImageView.CircleImageView;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMore extends Fragment implements OnClickListener {
	View view;
	LinearLayout personalCenterLinearLayout;
	CircleImageView headImageView;
	LinearLayout myPatientLinearLayout;
	LinearLayout problemPoolLinearLayout;
	LinearLayout workbenchSettingLinearLayout;
	LinearLayout transactionRecordLinearLayout;
	LinearLayout myWalletLinearLayout;
	LinearLayout medicalRecordsManagementLinearLayout;
	LinearLayout prescriptionManagementLinearLayout;
	LinearLayout redEnvelopesLinearLayout;
	LinearLayout patientGroupLinearLayout;
	LinearLayout coopertiveDoctorLinearLayout;
	LinearLayout coopertiveHospitalLinearLayout;
	LinearLayout circleLinearLayout;
	/**
	 * Relative image path read from the "head" preference on each resume and appended to the
	 * domain prefix.
	 */
	String headImgPath;
	private String issubmit;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	DomainName domainName = new DomainName();
	/**
	 * Current user's id from the "userid" preference, sent as the doc_id form field; it is null
	 * when the preference is absent.
	 */
	private String doc_id;
	/**
	 * These four paths stay null until the first successful info response fills them from the
	 * first element of its data array.
	 */
	String workPath;
	String zhiyePath;
	String idcardPath;
	String yishiPath;
	/**
	 * Only "0" and "1" lead anywhere in onClick; while it is null (no reply yet) or any other
	 * value, a tap on the cooperative rows does nothing.
	 */
	private String isshow;

	private TextView tv_logout;

	/**
	 * Runs on a new thread started from onResume, so these fields are written off the main thread
	 * and may not be filled yet when a row is tapped.
	 */
	Runnable myInfoRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(DomainName.domainName
						+ DomainName.controller + "&a=myinfo");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("doc_id", doc_id));
				// Parameters are sent as a UTF-8 url-encoded form body.
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				HttpResponse response = client.execute(post);
				// A response with any status other than 200 is not read, so the fields keep
				// whatever the previous request set.
				if (response.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(response.getEntity());
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// An empty data array makes getJSONObject(0) throw a JSONException, which
						// is caught below. Fields assigned before a failing key keep their new
						// values, and the rest keep their old ones.
						isshow = jsonArray.getJSONObject(0).getString("isshow");
						workPath = jsonArray.getJSONObject(0).getString(
								"workcardpic");
						zhiyePath = jsonArray.getJSONObject(0).getString(
								"zhiyezigepic");
						idcardPath = jsonArray.getJSONObject(0).getString(
								"IDcardpic");
						yishiPath = jsonArray.getJSONObject(0).getString(
								"yishizigepic");
						System.out.println("zheshi zheshi 这时候医生资格"
								+ workPath + zhiyePath + idcardPath + yishiPath);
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

	/**
	 * Must run after view is inflated in onCreateView. findViewById returns null for an id missing
	 * from R.layout.more, and initEvents would then fail on that row.
	 */
	private void initView() {
		personalCenterLinearLayout = (LinearLayout) view
				.findViewById(R.id.more_personal_center_layout);
		headImageView = (CircleImageView) view
				.findViewById(R.id.more_head_image);
		myPatientLinearLayout = (LinearLayout) view
				.findViewById(R.id.more_my_patient_layout);
		problemPoolLinearLayout = (LinearLayout) view
				.findViewById(R.id.more_problem_pool_layout);
		patientGroupLinearLayout = (LinearLayout) view
				.findViewById(R.id.more_patient_group_layout);
		workbenchSettingLinearLayout = (LinearLayout) view
				.findViewById(R.id.more_workbench_setting_layout);
		transactionRecordLinearLayout = (LinearLayout) view
				.findViewById(R.id.more_transaction_record_layout);
		myWalletLinearLayout = (LinearLayout) view
				.findViewById(R.id.more_my_wallet_layout);
		redEnvelopesLinearLayout = (LinearLayout) view
				.findViewById(R.id.more_red_envelopes_layout);
		medicalRecordsManagementLinearLayout = (LinearLayout) view
				.findViewById(R.id.more_medical_records_management_layout);
		prescriptionManagementLinearLayout = (LinearLayout) view
				.findViewById(R.id.more_prescription_management_layout);
		circleLinearLayout = (LinearLayout) view
				.findViewById(R.id.more_circle_layout);
		coopertiveDoctorLinearLayout = (LinearLayout) view
				.findViewById(R.id.more_cooperative_doctor_layout);
		coopertiveHospitalLinearLayout = (LinearLayout) view
				.findViewById(R.id.more_cooperative_hospital_layout);
		tv_logout = (TextView) view.findViewById(R.id.tv_logout);
	}

	/**
	 * Every row registers this fragment as its listener, so all taps arrive in onClick and are
	 * told apart by view id.
	 */
	private void initEvents() {
		personalCenterLinearLayout.setOnClickListener(this);
		myPatientLinearLayout.setOnClickListener(this);
		problemPoolLinearLayout.setOnClickListener(this);
		patientGroupLinearLayout.setOnClickListener(this);
		workbenchSettingLinearLayout.setOnClickListener(this);
		transactionRecordLinearLayout.setOnClickListener(this);
		myWalletLinearLayout.setOnClickListener(this);
		redEnvelopesLinearLayout.setOnClickListener(this);
		medicalRecordsManagementLinearLayout.setOnClickListener(this);
		prescriptionManagementLinearLayout.setOnClickListener(this);
		circleLinearLayout.setOnClickListener(this);
		coopertiveDoctorLinearLayout.setOnClickListener(this);
		coopertiveHospitalLinearLayout.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Preferences are read before initView so doc_id is ready by the time onResume starts the
		// first request.
		view = inflater.inflate(R.layout.more, null);
		preferences = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		issubmit = preferences.getString("issubmit", null);
		doc_id = preferences.getString("userid", null);
		editor = preferences.edit();
		initView();
		initEvents();
		return view;
	}

	/**
	 * The info request is repeated on each resume, so certificate uploads done in other screens
	 * are picked up on return. The head preference is concatenated as is, so when it is missing
	 * the URL ends in the text null.
	 */
	@Override
	public void onResume() {
		// The thread runs alongside the image load below, so the certificate fields may still hold
		// older values right after resume.
		new Thread(myInfoRunnable).start();
		headImgPath = preferences.getString("head", null);
		Glide.with(getActivity()).load(domainName.domainName + headImgPath)
				.into(headImageView);
		super.onResume();
	}

	/**
	 * Returns true only when all four paths are non-null, non-empty and not the text "null", which
	 * is how JSON getString renders a JSON null. For example, workPath "a.jpg" with yishiPath
	 * "null" gives false, so the user is sent to certification.
	 */
	private Boolean isCertificate() {
		if (workPath == null || zhiyePath == null || idcardPath == null
				|| yishiPath == null || workPath.equals("")
				|| zhiyePath.equals("") || idcardPath.equals("")
				|| yishiPath.equals("") || workPath.equals("null")
				|| zhiyePath.equals("null") || idcardPath.equals("null")
				|| yishiPath.equals("null")) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_personal_center_layout:
			Intent intent = new Intent(getActivity(),
					PersonalCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.more_my_patient_layout:
			Intent intentPatient = new Intent(getActivity(),
					MyPatientActivity.class);
			// The same activity is opened with flag "referralToDoctor" from
			// FragmentReferralToDoctor, so this value sets which of the two uses it serves.
			intentPatient.putExtra("flag", "MyPatient");
			startActivity(intentPatient);
			break;
		case R.id.more_problem_pool_layout:
			Intent intentProblem = new Intent(getActivity(),
					ProblemPoolActivity.class);
			startActivity(intentProblem);
			break;
		case R.id.more_patient_group_layout:
			Intent intentGroup = new Intent(getActivity(),
					AddPatientGroupActivity.class);
			startActivity(intentGroup);
			break;
		case R.id.more_workbench_setting_layout:
			Intent intentWork = new Intent(getActivity(),
					WorkbenchSettingActivity.class);
			startActivity(intentWork);
			break;
		case R.id.more_transaction_record_layout:
			Intent intentTransaction = new Intent(getActivity(),
					TransactionRecordActivity.class);
			startActivity(intentTransaction);
			break;
		case R.id.more_my_wallet_layout:
			Intent intentWallet = new Intent(getActivity(),
					MyWalletActivity.class);
			Bundle bundle = new Bundle();
			// The wallet screen receives an int extra "type" with value 1 inside a Bundle rather
			// than a direct putExtra.
			bundle.putInt("type", 1);
			intentWallet.putExtras(bundle);
			startActivity(intentWallet);
			break;
		case R.id.more_red_envelopes_layout:
			startActivity(new Intent(getActivity(), RedEnvelopesActivity.class));
			break;
		case R.id.more_medical_records_management_layout:
			Intent intentRecords = new Intent(getActivity(),
					MedicalRecordsManagementActivity.class);
			startActivity(intentRecords);
			break;
		case R.id.more_prescription_management_layout:
			Intent intentPrescription = new Intent(getActivity(),
					PrescriptionListActivity.class);
			startActivity(intentPrescription);
			break;
		case R.id.more_circle_layout:
			Intent intentCircle = new Intent(getActivity(), CircleActivity.class);
			startActivity(intentCircle);
			break;
		case R.id.more_cooperative_doctor_layout:
			// For isshow "0", a doctor with all four certificate images goes to Main2Activity and
			// any other doctor goes to certification first.
			if ("0".equals(isshow)) {
				if (isCertificate()) {
					Intent intent4 = new Intent(getActivity(),
							Main2Activity.class);
					startActivity(intent4);
				} else {
					Intent intent4 = new Intent(getActivity(),
							DoctorCertificationActivity.class);
					startActivity(intent4);
				}

			} else if ("1".equals(isshow)) {
				Intent intent4 = new Intent(getActivity(),
						CoopertiveDoctorActivity.class);
				// "more_" matches the branch in FragmentReferralToDoctor that opens the doctor
				// picker without waiting for a result.
				intent4.putExtra("referralPatient", "more_");
				startActivity(intent4);
			}

			break;
		case R.id.more_cooperative_hospital_layout:
			// Same routing as the cooperative doctor row, but isshow "1" opens the hospital list
			// instead.
			if ("0".equals(isshow)) {
				if (isCertificate()) {
					Intent intent4 = new Intent(getActivity(),
							Main2Activity.class);
					startActivity(intent4);
				} else {
					Intent intent4 = new Intent(getActivity(),
							DoctorCertificationActivity.class);
					startActivity(intent4);
				}

			} else if ("1".equals(isshow)) {
				Intent intent4 = new Intent(getActivity(),
						CooperativeHospitalActivity.class);
				intent4.putExtra("referralPatient", "more_");
				startActivity(intent4);
			}

			break;
		case R.id.tv_logout:
			// Logout starts LoginActivity, shows a toast and finishes the host activity so back
			// does not return to it.
			Intent intent2 = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent2);
			Toast.makeText(getActivity(), "您已退出登录", Toast.LENGTH_SHORT).show();
			getActivity().finish();
			break;

		default:
			break;
		}

	}
}
