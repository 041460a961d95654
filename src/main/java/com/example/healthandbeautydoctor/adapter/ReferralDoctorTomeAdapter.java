package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.bean.Referral;
import com.example.healthandbeautydoctor.common.DomainName;
import com.shitou.circleImageView.CircleImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class ReferralDoctorTomeAdapter extends BaseAdapter {

	private Context context;
	private SharedPreferences preferences;
	private String doc_id;
	private SharedPreferences.Editor editor;
	private List<Referral> content;
	private HttpClient httpClient = new DefaultHttpClient();
	private DomainName domainName=new DomainName();
	
	
	public ReferralDoctorTomeAdapter(Context context,List<Referral> content) {
		this.context = context;
		this.preferences = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		doc_id = preferences.getString("userid", null);
		this.content = content;
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Object getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// a new item view is inflated on every call; the recycling branch is never taken
		if (0 == 0) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.referral_other_item_tome, null, false);
			viewHolder.doc_img = (CircleImageView) convertView
					.findViewById(R.id.vv_doc);
			viewHolder.patient_img = (CircleImageView) convertView
					.findViewById(R.id.referral_to_head_image);
			viewHolder.docName = (TextView) convertView
					.findViewById(R.id.tv_doc_name);
			viewHolder.sex = (TextView) convertView
					.findViewById(R.id.tv_patient_sex);
			viewHolder.age = (TextView) convertView
					.findViewById(R.id.tv_patient_age);
			viewHolder.style = (TextView) convertView
					.findViewById(R.id.tv_style);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.agree = (TextView) convertView
					.findViewById(R.id.referral_agree_text);
			viewHolder.refuse = (TextView) convertView
					.findViewById(R.id.referral_refuse_text);
			viewHolder.patientName = (TextView) convertView
					.findViewById(R.id.tv_patient_name);
			viewHolder.ll_ll = (LinearLayout) convertView
					.findViewById(R.id.ll_ll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String imgUrl = content.get(position).getPatientImg();
		if (imgUrl != null && !imgUrl.equals("")
				&& imgUrl.startsWith("./")) {
			Glide.with(context).load(
					DomainName.domainName
							+ imgUrl.substring(1)).into(viewHolder.doc_img);
		}
		imgUrl = content.get(position).getToImg();
		if (imgUrl != null && !imgUrl.equals("")
				&& imgUrl.startsWith("./")) {
			Glide.with(context).load(
					DomainName.domainName
							+ imgUrl.substring(1)).into(
					viewHolder.patient_img);
		}
		viewHolder.docName.setText(content.get(position).getToName());
		if (!TextUtils.isEmpty(content.get(position).getTime())) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			Date d = new Date(Long.parseLong(content.get(position)
					.getTime()) * 1000);
			viewHolder.time.setText(format.format(d));
		}
		viewHolder.patientName.setText(content.get(position).getPatientName());
		if (content.get(position).getSex().equals("0")) {
			viewHolder.sex.setText("女");
		} else if (content.get(position).getSex().equals("1")) {
			viewHolder.sex.setText("男");
		}
		viewHolder.age.setText(content.get(position).getAge());

		// 设置状态
		String style = content.get(position).getStyle();
		if (style.equals("0")) {
			// 待处理
			viewHolder.style.setText("待用户处理");
			viewHolder.ll_ll.setVisibility(View.INVISIBLE);

		} else if (style.equals("1")) {
			// 接受
			viewHolder.style.setText("用户接受");
			viewHolder.ll_ll.setVisibility(View.VISIBLE);
		} else if (style.equals("2")) {
			// 拒绝
			viewHolder.style.setText("用户拒绝");
			viewHolder.ll_ll.setVisibility(View.INVISIBLE);
		} else if (style.equals("3")) {
			// 我已接受
			viewHolder.style.setText("我已接受");
			viewHolder.ll_ll.setVisibility(View.INVISIBLE);
		} else if (style.equals("4")) {
			// 我已拒绝
			viewHolder.style.setText("我已拒绝");
			viewHolder.ll_ll.setVisibility(View.INVISIBLE);
		}

		final ViewHolder finalViewHolder = viewHolder;
		// 同意推荐
		viewHolder.agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {

						HttpPost httpPost = new HttpPost(DomainName.domainName
								+ DomainName.controller + "&a=push_pass_doc");
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("doc_id",
								doc_id));
						nameValuePairs.add(new BasicNameValuePair("ps_id",
								content.get(position).getFlag()));
						nameValuePairs
								.add(new BasicNameValuePair("style_id", "3"));// 推荐的状态
						try {
							httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
							HttpResponse response = httpClient.execute(httpPost);
							if (response.getStatusLine().getStatusCode() == 200) {
								String resultStr = EntityUtils.toString(response
										.getEntity());
								String judge = "";
								String message = "";
								try {
									JSONObject jsonObject = new JSONObject(
											resultStr);
									judge = jsonObject.getString("status");
									Log.d("gxy", "judge:" + judge);
									message = jsonObject.getString("message");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Looper.prepare();
								if ("1".equals(judge.trim())) {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										public void run() {
											// 页面改变, once the server has taken the answer
											finalViewHolder.style.setText("我已接受");
											content.get(position).setStyle("3");
											finalViewHolder.ll_ll.setVisibility(View.INVISIBLE);
											notifyDataSetChanged();
										}
									});
									Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								}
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

					};
				}.start();
			}
		});
		// 拒绝推荐
		viewHolder.refuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new Thread() {
					public void run() {

						HttpPost httpPost = new HttpPost(DomainName.domainName
								+ DomainName.controller + "&a=push_pass_doc");
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("doc_id",
								doc_id));
						// 状态改变id
						nameValuePairs.add(new BasicNameValuePair("ps_id",
								content.get(position).getFlag()));
						nameValuePairs
								.add(new BasicNameValuePair("style_id", "4"));
						try {
							httpPost.setEntity(new UrlEncodedFormEntity(
									nameValuePairs, "UTF-8"));
							HttpResponse response = httpClient
									.execute(httpPost);
							if (response.getStatusLine().getStatusCode() == 200) {
								String resultStr = EntityUtils
										.toString(response.getEntity());
								Log.d("gxy", "服务器返回字符串：" + resultStr);
								String judge = "";
								String message = "";

								try {
									JSONObject jsonObject = new JSONObject(
											resultStr);
									judge = jsonObject.getString("status");

									Log.d("gxy", "judge:" + judge);
									message = jsonObject.getString("message");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Looper.prepare();
								if ("1".equals(judge.trim())) {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										public void run() {
											// 页面改变, once the server has taken the answer
											finalViewHolder.style.setText("我已拒绝");
											content.get(position).setStyle("4");
											finalViewHolder.ll_ll.setVisibility(View.INVISIBLE);
											notifyDataSetChanged();
										}
									});
									Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								}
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

					};
				}.start();
			}
		});

		return convertView;

	}

	private static class ViewHolder {
		CircleImageView doc_img;
		CircleImageView patient_img;
		TextView docName;
		TextView sex;
		TextView age;
		TextView style;
		TextView time;
		TextView agree, refuse;
		TextView patientName;
		TextView reason;
		LinearLayout ll_ll;

	}

}
