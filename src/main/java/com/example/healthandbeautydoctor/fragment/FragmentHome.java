/*
 * Shows a doctor's home dashboard with name, rank, earnings, certification state and alerts for
 * new appointments, recommendations, patient questions and messages, and sends taps on each tile
 * to another screen. Every onResume starts three worker threads that each POST doc_id to a server
 * endpoint and copy values from the JSON "data" array into fields of this fragment. Two of them
 * then post a message to the handler, which writes those fields into the views on the handler's
 * thread. onStart repaints values cached from the previous load before new replies arrive. Feature
 * taps use isshow and the certificate paths to choose between the feature screen, Main2Activity
 * and DoctorCertificationActivity.
 */
package com.example.healthandbeautydoctor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.ECApplication;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.DoctorCertificationActivity;
import com.example.healthandbeautydoctor.activity.Main2Activity;
import com.example.healthandbeautydoctor.activity.MyConnListActivity;
import com.example.healthandbeautydoctor.activity.PatientQuestionActivity;
import com.example.healthandbeautydoctor.activity.PrescriptionListActivity;
import com.example.healthandbeautydoctor.activity.ReferralActivity;
import com.example.healthandbeautydoctor.activity.ReservationActivity;
import com.example.healthandbeautydoctor.common.DomainName;
import com.example.healthandbeautydoctor.zxing.MipcaActivityCapture;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that registers itself as the click listener for every tappable tile and the QR code
 * image, and dispatches on the view id in onClick.
 */
public class FragmentHome extends Fragment implements View.OnClickListener {
	private LinearLayout reservationLinearLayout, referralLinearLayout,
			patientQuestionLinearLayout, messageRemindLinearLayout,
			wantCertificationLinearLayout, home_medical_layout;
	private TextView nameTextView, positionTextView,
			todayEarningsTextView, totalRevenueTextView,home_vip,
			canBeFoundNowTextView, reservationTextView, referralTextView,
			patientQuestionTextView, messageRemindTextView, vipTextView,
			doctor_zhicheng_text;
	private ImageView qrCodeImageView, certificationImageView, bigImageView;
	private CircleImageView headImageView;
	private View view;
	private SharedPreferences preferences;
	/**
	 * Both come from the "user" preferences in onCreateView; doc_id is the only form parameter
	 * sent with each request.
	 */
	private String doc_id,hx_login;

	/**
	 * Editor on the same "user" preferences, used by the handler to write "issubmit".
	 */
	private SharedPreferences.Editor editor;
	private String isshow;// 是否很开认证 0：未开启认证 1：开启认证
	/**
	 * These three money fields hold raw server strings. The literal text "null" is shown as 0.0,
	 * and any other value goes through Float.parseFloat.
	 */
	private String money;// 当前余额
	private String allmoney;// 总收益
	private String todaymoney;// 今日收益
	private String headImgPath, doc_name;
	/**
	 * Written by myInfoRunnable from key "qrcode" and by qrCodeRunnable from key "path". Message 2
	 * prefixes it with DomainName.domainName before loading it.
	 */
	private String qrcode;
	private String position;// 医生等级：3：主任医师 2：副主任医师 1：主治医生
	/**
	 * These three counts come from infoCountRunnable as strings and are compared against "0" in
	 * handler message 1.
	 */
	private String appointmentcount;				// 预约数量
	private String push_doccount;					// 推荐数量
	private String u_d_msgcount;					// 未读消息数量
	private String issubmit;
	private String service_time;
	/**
	 * The most recently shown QR dialog; its click listeners close it through this field.
	 */
	AlertDialog dialog;
	/**
	 * The four certificate image paths are filled only by certificatePathsRunnable. They stay null
	 * until its first reply, so isCertificate returns false until then.
	 */
	String idcardPath;
	String workPath;
	String zhiyePath;
	String yishiPath;
	private boolean isrequest = true;
	DomainName domainName=new DomainName();

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment. Worker
	 * threads post here so that view updates happen on that thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Sent by myInfoRunnable after it has filled the profile and money fields. Each time,
			// it also saves "issubmit" = "NO" to preferences.
			if (msg.what == 0) { // 医生基本信息和收益情况
				ECApplication.isshow = isshow;
				editor.putString("issubmit", "NO").commit();
				nameTextView.setText(doc_name); // 姓名

				// A position outside "1" to "3" leaves the rank text unchanged.
				if (position.equals("1")) { // 主治医生
					doctor_zhicheng_text.setText("主治医生");
				} else if (position.equals("2")) { // 副主任
					doctor_zhicheng_text.setText("副主任医师");
				} else if (position.equals("3")) { // 主任
					doctor_zhicheng_text.setText("主任医师");
				}

				// Example: "12.50" parses to 12.5 and is shown as "12.5"; "null" is shown as
				// "0.0".
				if (todaymoney.equals("null")) { // 今日收益
					todayEarningsTextView.setText("0.0");
				} else {
					todayEarningsTextView.setText("" + Float.parseFloat(todaymoney));
				}

				if (allmoney.equals("null")) { // 总收益
					totalRevenueTextView.setText("0.0");
				} else {
					totalRevenueTextView.setText("" + Float.parseFloat(allmoney));
				}

				if (money.equals("null")) {		// 可提现金额
					canBeFoundNowTextView.setText("0.0");
				} else {
					canBeFoundNowTextView.setText("" + Float.parseFloat(money));
					// ECApplication.canBeTake changes only on a non-"null" balance, so a "null"
					// reply keeps the earlier value.
					ECApplication.canBeTake = Float.parseFloat(money);
				}

				// The copy in ECApplication made above drives the certification badge; a value
				// other than "0" or "1" leaves the badge as it was.
				if (ECApplication.isshow.equals("0")) { // 未开启认证
					wantCertificationLinearLayout.setVisibility(View.VISIBLE);
					certificationImageView.setImageResource(R.drawable.certification_not);
				} else if (ECApplication.isshow.equals("1")) { // 开启认证
					wantCertificationLinearLayout.setVisibility(View.GONE);
					certificationImageView.setImageResource(R.drawable.certification_already);
				}

			} else if(msg.what==1){
				// Only a non-zero appointment count changes the text. A zero count leaves whatever
				// text the tile already shows.
				if (!"0".equals(appointmentcount)) {// 预约
					reservationTextView.setText("你有新的预约，请注意查收！");
					reservationTextView.setTextColor(Color.parseColor("#FF0000"));
				}
				// Unlike the appointment tile, both cases are handled: red for new recommendations
				// and grey #909090 for none.
				if (!"0".equals(push_doccount)) {// 推荐
					home_vip.setText("你有新的推荐，请注意查收！");
					home_vip.setTextColor(Color.parseColor("#FF0000"));
				} else if ("0".equals(push_doccount)) {
					home_vip.setText("暂无新的推荐");
					home_vip.setTextColor(Color.parseColor("#909090"));
				}

				// The u_d_msgcount value drives referralTextView, not the patient question text
				// view.
				if (!"0".equals(u_d_msgcount)) {// 咨询
					referralTextView.setText("新的病人提问，请注意查收！");
					referralTextView.setTextColor(Color.parseColor("#FF0000"));
				} else if ("0".equals(u_d_msgcount)) {
					referralTextView.setText("暂无新的病人提问");
					referralTextView.setTextColor(Color.parseColor("#909090"));
				}
			}else if (msg.what == 2 && getActivity() != null) {
				// bigImageView belongs to the most recently opened QR dialog. startDialog assigns
				// it before this message can be handled, because both run on the same thread. A
				// reply that comes after the screen was left is dropped.
				Glide.with(getActivity())
						.load(DomainName.domainName + qrcode)
						.into(bigImageView);
			}
			super.handleMessage(msg);
		}
	};

	// 获取证书路径
	Runnable certificatePathsRunnable = new Runnable() {

		// Calls the same "myinfo" action as myInfoRunnable but keeps only the four certificate
		// picture fields. It sends no handler message, so its result matters only when a tile is
		// tapped and isCertificate runs.
		@Override
		public void run() {
			try {

				HttpClient client = new DefaultHttpClient();

				String url = domainName.domainName + domainName.controller + "&a=myinfo";

				HttpPost post = new HttpPost(url);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				pairs.add(new BasicNameValuePair("doc_id", doc_id));

				post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

				HttpResponse response = client.execute(post);

				// A non-200 status is skipped silently, and the paths keep their previous values.
				if (response.getStatusLine().getStatusCode() == 200) {

					String result = EntityUtils.toString(response.getEntity());

					try {
						JSONObject object = new JSONObject(result);

						JSONArray array = object.getJSONArray("data");

						// All four paths are read from the first entry of "data". A missing key
						// throws JSONException before the later paths are assigned.
						workPath = array.getJSONObject(0).getString("workcardpic");

						zhiyePath = array.getJSONObject(0)
								.getString("zhiyezigepic");

						idcardPath = array.getJSONObject(0).getString("IDcardpic");
						yishiPath = array.getJSONObject(0).getString("yishizigepic");
						System.out.println("zheshi zheshi 这时候医生资格" + workPath + zhiyePath + idcardPath + yishiPath);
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

	// 预约，推荐，咨询数量runnable
	Runnable infoCountRunnable = new Runnable() {

		// Fetches the unread counts. Each count sits in its own object at index 0, 2 or 4 of
		// "data". A shorter array or a missing key throws JSONException, which is caught, and then
		// message 1 is not sent.
		@Override
		public void run() {
			try {
				HttpClient client = new DefaultHttpClient();

				String url = domainName.domainName + domainName.controller + "&a=info_count";

				HttpPost post = new HttpPost(url);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				pairs.add(new BasicNameValuePair("doc_id", doc_id));

				post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

				HttpResponse response = client.execute(post);

				if (response.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(response.getEntity());

					try {
						JSONObject object = new JSONObject(result);
						JSONArray array = object.getJSONArray("data");
						appointmentcount = array.getJSONObject(0).getString(
								"appointmentcount");
						push_doccount = array.getJSONObject(2).getString(
								"push_doccount");
						u_d_msgcount = array.getJSONObject(4).getString(
								"u_d_msgcount");
						
						// Sent only after all three counts are assigned, so message 1 never runs
						// with a partial set.
						handler.sendEmptyMessage(1);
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

	// 获取医生信息、收益情况 runnable
	Runnable myInfoRunnable = new Runnable() {

		// Loads the profile and money data from entry 0 of "data". getString throws if any one key
		// is absent, which skips the remaining assignments and message 0. In that case the handler
		// and onStart keep showing the old values.
		@Override
		public void run() {
			try {

				HttpClient client = new DefaultHttpClient();

				String url = domainName.domainName + domainName.controller + "&a=myinfo";

				HttpPost post = new HttpPost(url);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				pairs.add(new BasicNameValuePair("doc_id", doc_id));

				post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

				HttpResponse response = client.execute(post);

				if (response.getStatusLine().getStatusCode() == 200) {

					String result = EntityUtils.toString(response.getEntity());

					try {
						JSONObject object = new JSONObject(result);
						JSONArray array = object.getJSONArray("data");
						todaymoney = array.getJSONObject(0).getString(
								"todaymoney");
						allmoney = array.getJSONObject(0).getString("allmoney");
						money = array.getJSONObject(0).getString("money");
						isshow = array.getJSONObject(0).getString("isshow");
						doc_name = array.getJSONObject(0).getString("user");
						service_time=array.getJSONObject(0).getString("service_time");
						position=array.getJSONObject(0).getString("position");
						qrcode = array.getJSONObject(0).getString("qrcode");
						// Posted last so the handler reads a complete set of fields, including
						// position, which the handler compares without a null check.
						handler.sendEmptyMessage(0);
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

	// 获取二维码 runnable
	Runnable qrCodeRunnable = new Runnable() {

		// Started by startDialog each time the QR image is tapped; each tap makes a new request.
		@Override
		public void run() {
			try {
				
				HttpClient client = new DefaultHttpClient();

				String url = domainName.domainName + domainName.controller + "&a=my_qrcode";

				HttpPost post = new HttpPost(url);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("doc_id", doc_id));
				post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {

					String result = EntityUtils.toString(response.getEntity());
					try {
						JSONObject object = new JSONObject(result);
						JSONArray array = object.getJSONArray("data");
						qrcode = array.getJSONObject(0).getString("path");
						// Message 2 loads the image into the bigImageView of the dialog that is
						// open.
						handler.sendEmptyMessage(2);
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The preferences and editor must be set before initView and initEvents, because
		// initEvents reads the saved "head" path.
		view = inflater.inflate(R.layout.home, null);
		preferences = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		doc_id = preferences.getString("userid", null);
		hx_login = preferences.getString("hx_login", null);
		editor = preferences.edit();

		initView();
		initEvents();
		// 获取包含当前屏幕的图形尺寸的对象mDisplayMetrics
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		// 获取屏幕尺寸的信息
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);

		return view;
	}

	/**
	 * Binds the view fields to ids in the inflated home layout. It must run before initEvents,
	 * which attaches listeners to these views.
	 */
	private void initView() {
		qrCodeImageView = (ImageView) view.findViewById(R.id.doctor_qr_code_image);
		nameTextView = (TextView) view.findViewById(R.id.doctor_name_text);
		headImageView = (CircleImageView) view.findViewById(R.id.doctor_head_image);
		certificationImageView = (ImageView) view.findViewById(R.id.doctor_certification_image);

		todayEarningsTextView = (TextView) view.findViewById(R.id.doctor_today_earnings_text);
		totalRevenueTextView = (TextView) view.findViewById(R.id.doctor_total_revenue_text);
		canBeFoundNowTextView = (TextView) view.findViewById(R.id.doctor_can_be_found_now_text);

		reservationTextView = (TextView) view.findViewById(R.id.home_reservation_text);
		referralTextView = (TextView) view.findViewById(R.id.home_referral_text);
		patientQuestionTextView = (TextView) view.findViewById(R.id.home_patient_question_text);
		messageRemindTextView = (TextView) view.findViewById(R.id.home_message_remind_text);
		reservationLinearLayout = (LinearLayout) view.findViewById(R.id.home_reservation_layout);
		referralLinearLayout = (LinearLayout) view.findViewById(R.id.home_referral_layout);
		patientQuestionLinearLayout = (LinearLayout) view.findViewById(R.id.home_patient_question_layout);
		messageRemindLinearLayout = (LinearLayout) view.findViewById(R.id.home_message_remind_layout);
		wantCertificationLinearLayout = (LinearLayout) view.findViewById(R.id.doctor_want_certification_layout);
		home_medical_layout=(LinearLayout) view.findViewById(R.id.home_medical_layout);

		doctor_zhicheng_text = (TextView) view.findViewById(R.id.doctor_zhicheng_text);
		home_vip=(TextView) view.findViewById(R.id.home_vip);
	}

	/**
	 * Attaches this fragment as the listener for every tile and loads the saved avatar.
	 */
	private void initEvents() {
		qrCodeImageView.setOnClickListener(this);
		reservationLinearLayout.setOnClickListener(this);
		referralLinearLayout.setOnClickListener(this);
		patientQuestionLinearLayout.setOnClickListener(this);
		messageRemindLinearLayout.setOnClickListener(this);
		wantCertificationLinearLayout.setOnClickListener(this);

		// 获取登录保存的头像
		headImgPath = preferences.getString("head", null);
		// The avatar loads only for a path starting with "./". substring(1) drops the dot, so
		// "./upload/a.jpg" becomes DomainName.domainName + "/upload/a.jpg".
		if (headImgPath != null&& headImgPath!=null&&!headImgPath.equals("")&&headImgPath.startsWith("./")) {
			Glide.with(getActivity()).load(DomainName.domainName+ headImgPath.substring(1)).into(headImageView);
		}
		
		home_medical_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doctor_qr_code_image: // 二维码
			startDialog();
			break;
		case R.id.doctor_want_certification_layout: // 认证
			// The certification tile ignores isshow and decides only on whether all four
			// certificates are present.
			if (isCertificate()) {
				Intent intent = new Intent(getActivity(), Main2Activity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(),
						DoctorCertificationActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.home_reservation_layout: // 预约
			// This pattern repeats for each feature tile. For isshow "0", it opens Main2Activity
			// when all certificates are present and DoctorCertificationActivity otherwise. For
			// "1", it opens the feature screen. Any other value, including null before the first
			// reply, does nothing.
			if ("0".equals(isshow)) {
				if (isCertificate()) {
					Intent intent = new Intent(getActivity(),
							Main2Activity.class);
					startActivity(intent);
					// This is the only place the appointment text is set back to the
					// no-appointment message.
					reservationTextView.setText("暂无新的预约");
				} else {
					Intent intent = new Intent(getActivity(),
							DoctorCertificationActivity.class);
					startActivity(intent);
				}
			} else if ("1".equals(isshow)) {
				Intent intent = new Intent(getActivity(),
						ReservationActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.home_referral_layout: // 推荐
			if ("0".equals(isshow)) {
				if (isCertificate()) {
					Intent intent = new Intent(getActivity(),
							Main2Activity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							DoctorCertificationActivity.class);
					startActivity(intent);
				}
			} else if ("1".equals(isshow)) {
				Intent intent = new Intent(getActivity(), ReferralActivity.class);
				startActivity(intent);
				// The recommendation text is reset as soon as the list opens, without waiting for
				// the next count reply.
				home_vip.setText("暂无新的推荐");
			}
			
			break;
		case R.id.home_patient_question_layout: // 咨询
			if ("0".equals(isshow)) {
				if (isCertificate()) {
					Intent intent = new Intent(getActivity(),
							Main2Activity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							DoctorCertificationActivity.class);
					startActivity(intent);
				}
			} else if ("1".equals(isshow)) {
				Intent intent = new Intent(getActivity(),
						PatientQuestionActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.home_medical_layout: // 电子处方
			if ("0".equals(isshow)) {
				if (isCertificate()) {
					Intent intent = new Intent(getActivity(),
							Main2Activity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							DoctorCertificationActivity.class);
					startActivity(intent);
				}
			} else if ("1".equals(isshow)) {
				Intent intent = new Intent(getActivity(),
						PrescriptionListActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.home_message_remind_layout: // 消息提醒
			if ("0".equals(isshow)) {
				if (isCertificate()) {
					Intent intent = new Intent(getActivity(),
							Main2Activity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							DoctorCertificationActivity.class);
					startActivity(intent);
				}
			} else if ("1".equals(isshow)) {
				// Both a missing value and the literal string "null" count as having no chat
				// account, which shows the toast instead.
				if (hx_login != null&&!"null".equals(hx_login)) {
					// The login runs asynchronously. The conversation list opens right away
					// without waiting, and the callbacks only record the outcome in
					// DomainName.isLoginEC.
					EMClient.getInstance().login(hx_login,ECApplication.apikey,new EMCallBack() {
						
						@Override
						public void onSuccess() {
							DomainName.isLoginEC = true;
							Log.v("环信", "登录成功");
						}
						
						@Override
						public void onProgress(int progress, String status) {
							
						}
						
						@Override
						public void onError(int code, String error) {
							DomainName.isLoginEC = false;
							Log.e("环信", "登陆失败");
						}
					});
					// Clearing the flag makes the next onStart show the grey no-new-messages text.
					ECApplication.hasMessage = 0;
					
					Intent intent = new Intent(getActivity(),
							MyConnListActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "您的即时聊天功能异常，请重新登录", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}

	}

	// 判断资格证书是否上传
	private Boolean isCertificate() {
		if (workPath != null && zhiyePath != null && idcardPath != null
				&& yishiPath != null && !workPath.equals("")
				&& !zhiyePath.equals("") && !idcardPath.equals("")
				&& !yishiPath.equals("") && !workPath.equals("null")
				&& !zhiyePath.equals("null") && !idcardPath.equals("null")
				&& !yishiPath.equals("null")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Repaints the cached values so the screen shows the last load while new requests run. On the
	 * first start these fields are still null, so the null checks skip them and only the message
	 * text is set. Unlike message 0, this does not update ECApplication.canBeTake.
	 */
	@Override
	public void onStart() {
		nameTextView.setText(doc_name); // 姓名
		if(position!=null){
			if (position.equals("1")) { // 主治医生
				doctor_zhicheng_text.setText("主治医生");
			} else if (position.equals("2")) { // 副主任
				doctor_zhicheng_text.setText("副主任医师");
			} else if (position.equals("3")) { // 主任
				doctor_zhicheng_text.setText("主任医师");
			}
		}
		

		if(todaymoney!=null){
			if (todaymoney.equals("null")) { // 今日收益
				todayEarningsTextView.setText("0.0");
			} else {
				todayEarningsTextView.setText(""+Float.parseFloat(todaymoney));
				
			}
		}
		
		
		if (allmoney!=null) {
			if (allmoney.equals("null")) { // 总收益
				totalRevenueTextView.setText("0.0");
			} else {
				totalRevenueTextView.setText(""+Float.parseFloat(allmoney));
			}
		}
		
		if (money!=null) {
			if (money.equals("null")) { // 可提现金额
				canBeFoundNowTextView.setText("0.0");
			} else {
				canBeFoundNowTextView.setText(""+Float.parseFloat(money));
			}
		}

		// 获取是否有消息
		if (ECApplication.hasMessage == 0) {
			messageRemindTextView.setText("你还没有新消息");
			messageRemindTextView.setTextColor(Color.parseColor("#909090"));
		} else if (ECApplication.hasMessage == 1) {
			messageRemindTextView.setText("你有新消息，请注意查查收！");
			messageRemindTextView.setTextColor(Color.parseColor("#FF0000"));
		}

		super.onStart();
	}

	@Override
	public void onResume() {
		// The three requests run in parallel with no fixed order. Starting them on every resume
		// refreshes the dashboard after the user returns from another screen.
		new Thread(infoCountRunnable).start();
		new Thread(myInfoRunnable).start();
		new Thread(certificatePathsRunnable).start();

		issubmit = preferences.getString("issubmit", "OK");

			// This uses ECApplication.isshow as set by the previous message 0, so the badge is
			// correct before the new reply arrives.
			if (ECApplication.isshow.equals("0")) { // 未开启认证
				wantCertificationLinearLayout.setVisibility(View.VISIBLE);
				certificationImageView
						.setImageResource(R.drawable.certification_not);
			} else if (ECApplication.isshow.equals("1")) { // 开启认证
				wantCertificationLinearLayout.setVisibility(View.GONE);
				certificationImageView
						.setImageResource(R.drawable.certification_already);
			}
		
		super.onResume();
	}

	// 显示二维码对话框
	private void startDialog() {
		new Thread(qrCodeRunnable).start();

		LinearLayout linearLayout = (LinearLayout) getActivity()
				.getLayoutInflater().inflate(R.layout.home_qr_code, null);
		TextView cancelTextView = (TextView) linearLayout
				.findViewById(R.id.qr_code_name_text);
		ImageView view = (ImageView) linearLayout
				.findViewById(R.id.qr_code_head_image);
		ImageView smallImageView = (ImageView) linearLayout
				.findViewById(R.id.qr_code_image);
		bigImageView = (ImageView) linearLayout
				.findViewById(R.id.qr_code_big_image);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setView(linearLayout);
		builder.create();
		// 加载到屏幕上
		dialog = builder.show();

		// 设置窗口透明度
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// A dimAmount of 0 leaves the screen behind the dialog undimmed, and an alpha of 0.8 makes
		// the dialog window partly see-through.
		lp.dimAmount = 0.0f;// 背景透明越小，背景亮度越高
		lp.alpha = 0.8f;
		dialog.onWindowAttributesChanged(lp);
		window.setAttributes(lp);

		dialog.show();

		// The view with id qr_code_name_text acts as the close control for the dialog.
		cancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Tapping the small code image opens the MipcaActivityCapture screen and closes the
		// dialog.
		smallImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MipcaActivityCapture.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}
}
