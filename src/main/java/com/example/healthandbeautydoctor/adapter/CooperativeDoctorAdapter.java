/*
 * Lists ChooseDoctor entries with avatar, name, title, hospital and specialty, each row with a
 * select and a cancel button. Select either starts AddReferralActivity, when the constructor flag
 * is "more_", or returns the doctor's id, name, hospital and specialty to the calling Activity
 * with result code 3 and finishes it. Cancel removes the row from the list at once, then posts the
 * removal to the server on a worker thread and shows a toast with the server's answer.
 */
package com.example.healthandbeautydoctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.AddReferralActivity;
import com.example.healthandbeautydoctor.bean.ChooseDoctor;
import com.example.healthandbeautydoctor.common.DomainName;
import com.shitou.circleImageView.CircleImageView;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CooperativeDoctorAdapter extends BaseAdapter{
	
	private List<ChooseDoctor> content;
	LayoutInflater inflater;
	private Context context;
	

	/**
	 * Picks the select behaviour; a null value makes the select listener throw, and any value
	 * other than "more_" needs context to be an Activity.
	 */
	private String referralPatient;

	DomainName domainName = new DomainName();
	
	public CooperativeDoctorAdapter(Context context, List<ChooseDoctor> content,String flag) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.content = content;
		this.referralPatient = flag;
	}

	@Override
	public int getCount() {
		return this.content.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * These four readers supply the extras put on both select intents.
	 */
	public String getId(int position){
		return content.get(position).getDoc_id();
	}

	public String getName(int position){
		return content.get(position).getUser();
	}

	public String getHos(int position){
		return content.get(position).getHospital();
	}

	public String getGood(int position){
		return content.get(position).getBegoodat();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled row views are reused, so every view below is set again on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.coopertive_doctor_item, null);
		}
		CircleImageView doctorHeadImage = (CircleImageView) convertView.findViewById(R.id.doctor_head_image);
		TextView doctorNameText = (TextView) convertView.findViewById(R.id.doctor_name_text);

		//取消按钮
		TextView doctorCancelText = (TextView) convertView.findViewById(R.id.doctor_cancel_cooperative_text);
		
		TextView doctorIntroText = (TextView) convertView.findViewById(R.id.doctor_intro_text);
		TextView doctorHospitalText = (TextView) convertView.findViewById(R.id.doctor_hospital_text);
		TextView doctorLikeText = (TextView) convertView.findViewById(R.id.doctor_like_text);
		

		TextView doctorSelectText = (TextView) convertView.findViewById(R.id.doctor_select_text);

		//加载医生头像
		final String head = content.get(position).getPic();
		// Only paths beginning with "./" are loaded; substring(1) drops the dot, so "./img/a.jpg"
		// becomes the domain followed by "/img/a.jpg". Any other path loads nothing.
		if (head != null && !head.equals("") && head.startsWith("./")){
			String url=domainName.domainName+head.substring(1);
			Glide.with(context).load(url).into(doctorHeadImage);
		}
		
		//加载姓名
		final String name = content.get(position).getUser();
		doctorNameText.setText(name);
		
		//职位
		String position3 = content.get(position).getPosition();
		// The trimmed codes 1, 2 and 3 map to three title strings; any other code leaves the text
		// as it was, and a null code throws.
		if ("1".equals(position3.trim())) {
			doctorIntroText.setText("主治医生");
		} else if ("2".equals(position3.trim())) {
			doctorIntroText.setText("副主任医师");
		} else if ("3".equals(position3.trim())) {
			doctorIntroText.setText("主任医师");
		}
		
		//医院
		String hospital = content.get(position).getHospital();
		doctorHospitalText.setText(hospital);
		
		//擅长
		String begodet = content.get(position).getBegoodat();
		doctorLikeText.setText(begodet);
		
		//选中按钮
		doctorSelectText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both branches put the same extras; only the "more_" branch opens a new screen
				// instead of returning a result to the caller.
				if (referralPatient.equals("more_")) {
					Intent intent = new Intent(context, AddReferralActivity.class);
					intent.putExtra("referralPatient", "1");
					intent.putExtra("doctorId",getId(position));
					intent.putExtra("doctorName",getName(position));
					intent.putExtra("doctorHos",getHos(position));
					intent.putExtra("doctorGood",getGood(position));
					context.startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("referralPatient", "1");
					intent.putExtra("doctorId",getId(position));
					intent.putExtra("doctorName",getName(position));
					intent.putExtra("doctorHos",getHos(position));
					intent.putExtra("doctorGood",getGood(position));
					((Activity)context).setResult(3,intent);
					((Activity)context).finish();
				}

			}
		});

		doctorCancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is read before the row is removed, because after removal position points
				// at the following row.
				final String  id = content.get(position).getDfd_id();
				// The row disappears locally before the server answers and is not put back if the
				// deletion fails.
				content.remove(position);
				notifyDataSetChanged();
				new Thread() {
					@Override
					public void run() {
						HttpClient client = new DefaultHttpClient();
						HttpPost post = new HttpPost(domainName.domainName+domainName.controller+"&a=my_fri_doc_del");
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("id", id));
						try {
							post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
							HttpResponse execute = client.execute(post);
							// A non-200 response or any exception ends the thread without a toast.
							if (execute.getStatusLine().getStatusCode() == 200) {
								String data = EntityUtils.toString(execute.getEntity());
								// status stays empty when the JSON cannot be read, which leads to
								// the failure toast.
								String status="";
								try {
									JSONObject jsonObject = new JSONObject(data);
									 status = jsonObject.getString("status");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Looper.prepare lets a Toast be created on this worker thread,
								// and Looper.loop keeps the thread running while the toast is
								// shown; it is quit after the toast's time.
								Looper.prepare();
								if ("1".equals(status.trim())){
									Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
								}
								// Quitting the looper after 10000 ms lets Looper.loop return and
								// the worker thread end.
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
				}.start();

			}
		});

		
		return convertView;
	}

}
