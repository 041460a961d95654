/*
 * Lets a doctor refer one patient to one hospital. onCreateView reads the signed-in doctor id from
 * the "user" preferences, and the starting hospital, patient and origin tag from the fragment
 * arguments. The patient and hospital rows open picker activities whose replies onActivityResult
 * copies into fields, and onResume then shows them. The confirm button runs runnable on a new
 * thread, which posts the patient, hospital and doctor ids as a form and reads "status" and
 * "message" from the JSON reply. The fields judge, message and isfirstClick carry state between
 * the click, the worker thread and the next click.
 */
package com.example.healthandbeautydoctor.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.CooperativeHospitalActivity;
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

/*转诊至医院*/
public class FragmentReferralToHospital extends Fragment implements View.OnClickListener {
	LinearLayout selectPatientLinearLayout;//选择患者linearlayout
	LinearLayout selectDoctorLinearLayout;//选择医院linearlayout
	ImageView sendHeadImageView;//赠送患者头像imageview
	TextView nameTextView;//赠送患者名字texview
	TextView sexTextView;//赠送患者性别
	TextView ageTextView;//赠送患者是年龄
	ImageView hospitalHeadImageView;//医院头像
	TextView hospitalNameTextView;//医院名字
	Button insureReferralButton;//保证转诊
	View view;
	private Bundle bundle;
	/**
	 * Serves as both the request code and the expected result code for the patient picker; the
	 * hospital picker uses the literal 3 for both.
	 */
	private static final int REQUEST=2;
	/**
	 * Guards the confirm button so only one referral request is started at a time. A refused
	 * request sets it back, so it can be retried.
	 */
	private boolean isfirstClick=true;
	/**
	 * Read from the "userid" preference with a null default, so it is null when nothing is stored,
	 * and it is sent as the doc_id form field.
	 */
	String doc_id;
	String patientId,patientName,patientSex,patientAge;//患者信息
	String hospitalName,hospitalId;//医院信息
	/**
	 * onClick handles three values: "home_", "more_" and "2".
	 */
	private String referralPatient;//是从哪个界面跳转过来的 ，需要根据这个来进行判断请求的类型
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	String patientHead;
	DomainName domainName=new DomainName();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.add_referral_hospital_item, null);
		
		preferences=getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE); 
		doc_id=preferences.getString("userid", null);
		editor=preferences.edit();
		initView();
		// The fragment must be created with arguments, or bundle is null and the next getString
		// throws; a missing key only gives a null string.
		bundle=getArguments();
		hospitalName=bundle.getString("hospitalName");
		hospitalId=bundle.getString("hospitalId");
		//从哪个界面跳转过来的 
		referralPatient=bundle.getString("referralPatient");
		hospitalNameTextView.setText(hospitalName);
		
		// These may stay null until the patient picker returns; onResume shows whatever they hold.
		patientId=bundle.getString("patientId");
		patientName=bundle.getString("patientName");
		patientSex=bundle.getString("patientSex");
		patientAge=bundle.getString("patientAge");
		

		initEvents();
		return view;
	}
	/**
	 * Values are re-applied on every resume, which follows onActivityResult, so picks returned
	 * through it, which only updates the fields, show up when the fragment comes back.
	 */
	@Override
	public void onResume() {
		nameTextView.setText(patientName);
		// Only "1" and "0" are mapped; any other value, or null, leaves the sex text as it was.
		if (patientSex!=null&&patientSex.equals("1")) {
			sexTextView.setText("男");
		}else if (patientSex!=null&&patientSex.equals("0")) {
			sexTextView.setText("女");
		}
		ageTextView.setText(patientAge);
		
		hospitalNameTextView.setText(hospitalName);
		super.onResume();
	}
	private void initView() {
		selectPatientLinearLayout=(LinearLayout) view.findViewById(R.id.add_select_patient_layout);
		selectDoctorLinearLayout=(LinearLayout) view.findViewById(R.id.add_select_doctor_layout);
		sendHeadImageView=(ImageView) view.findViewById(R.id.add_send_head_image);
		nameTextView=(TextView) view.findViewById(R.id.add_send_name_text);
		sexTextView=(TextView) view.findViewById(R.id.add_send_sex_text);
		ageTextView=(TextView) view.findViewById(R.id.add_send_age_text);
		hospitalHeadImageView=(ImageView) view.findViewById(R.id.add_doctor_head_image);
		hospitalNameTextView=(TextView)view.findViewById(R.id.add_hospital_name_text);
		insureReferralButton=(Button) view.findViewById(R.id.add_insure_referral_btn);
	}
	private void initEvents() {
		selectPatientLinearLayout.setOnClickListener(this);//选择患者
		selectDoctorLinearLayout.setOnClickListener(this);//选择医生
		insureReferralButton.setOnClickListener(this);//保证转诊
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_select_patient_layout://选择患者
			Intent intent=new Intent(getActivity(), MyPatientActivity.class);
			intent.putExtra("flag", "referralToHospital");
			// The reply is taken only when it comes back with both request code and result code
			// equal to REQUEST (2).
			startActivityForResult(intent, REQUEST);
			break;
		case R.id.add_select_doctor_layout://选择医院
			//当选择医院时候需要根据 referralPatient 判断是否需要返回所选的合作医院
			if (referralPatient.equals("home_")) {
				Intent intent2=new Intent(getActivity(), CooperativeHospitalActivity.class);
				intent2.putExtra("referralPatient", "home_");
				startActivityForResult(intent2, 3);
			}else if (referralPatient.equals("more_")) {
				Intent intent2=new Intent(getActivity(), CooperativeHospitalActivity.class);
				intent2.putExtra("referralPatient", "more_");
				startActivity(intent2);
				getActivity().finish();
			}else if (referralPatient.equals("2")) {
				Intent intent2=new Intent(getActivity(), CooperativeHospitalActivity.class);
				intent2.putExtra("referralPatient", "home_");
				startActivityForResult(intent2, 3);
			}
			break;
		case R.id.add_insure_referral_btn://保证转诊
			if (isfirstClick) {
				isfirstClick=false;
				// The HTTP call blocks, so it runs off the UI thread; it reads patientId,
				// hospitalId and doc_id when it runs, not when the button is pressed.
				Thread thread=new Thread(runnable);
				thread.start();
			}			
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//选择从患者界面返回的数据
		if (requestCode==REQUEST&&resultCode==REQUEST) {
			patientId=data.getStringExtra("patientId");
			patientName=data.getStringExtra("patientName");
			patientAge=data.getStringExtra("patientAge");
			patientSex=data.getStringExtra("patientSex");
		}
		//选择医院，从医院界面返回的数据
		else if(requestCode==3&&resultCode==3){
			hospitalId=data.getStringExtra("hospitalId");
			hospitalName=data.getStringExtra("hospitalName");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * These are written by the worker thread and read later in the same run. Because they are
	 * fields, their values outlast a request.
	 */
	String judge="";
	String message="";
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			/*向转诊到医院的接口发送数据
			 * 传入字段为 ：
				uid -- 患者id
				hos_id -- 医院id
				doc_id -- 医生id
			 * 返回的 status 为 "1" 时表示成功
*/
			try {
				HttpClient httpClient=new DefaultHttpClient();
				// The URL is the DomainName base plus its controller plus action push_hos; the
				// body is a UTF-8 form with uid, hos_id and doc_id.
				HttpPost httpPost=new HttpPost(domainName.domainName+domainName.controller+"&a=push_hos");
			    List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			    nameValuePairs.add(new BasicNameValuePair("uid", patientId));
			    nameValuePairs.add(new BasicNameValuePair("hos_id", hospitalId));
			    nameValuePairs.add(new BasicNameValuePair("doc_id", doc_id));
			    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			    HttpResponse httpResponse=httpClient.execute(httpPost);
			    // Only HTTP 200 goes on to parsing. Any other status, or an IO error caught below,
			    // ends the thread with no toast and with isfirstClick still false.
			    if (httpResponse.getStatusLine().getStatusCode()==200) {
			    	String strRet=EntityUtils.toString(httpResponse.getEntity());
			    	try {
			    		JSONObject object=new JSONObject(strRet);
			    		Log.d("gxy", "jsonObject:"+object);
			    		judge = object.getString("status");
			    		message=object.getString("message");
			    		// Its result is unused. If "data" is missing or not an array it throws,
			    		// but judge and message are already assigned by then, so the outcome below
			    		// is the same.
			    		object.getJSONArray("data");
			    	} catch (JSONException e) {
			    		e.printStackTrace();
			    	}
			    	
			    	// A screen left before the reply has nothing to show it on.
			    	if (getActivity() == null) {
			    		return;
			    	}
			    	// A toast on this worker thread needs a Looper. loop() then runs while the
			    	// toast shows and is quit after its time.
			    	Looper.prepare();
					// Only status "1" counts as success and closes the host activity. A failed
					// parse leaves message as it was ("" on the first try) for the toast.
					if ("1".equals(judge.trim())) {
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}else {
						isfirstClick=true;
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
			    	
					new Handler().postDelayed(Looper.myLooper()::quit, 10000);
					Looper.loop();
			    }
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	};
}
