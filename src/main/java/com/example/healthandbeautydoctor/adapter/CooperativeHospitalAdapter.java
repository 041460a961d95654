/*
 * Shows the cooperating hospitals from a list of ChooseHospital rows, each with a picture, name,
 * address and two actions. The select action depends on the mode string given to the constructor:
 * it either hands the hospital's id and name back to the calling activity, or opens
 * AddReferralActivity. The cancel action takes the row out of the shared list at once and redraws.
 * It then posts the row's dfh_id to the server on a background thread and shows a toast with the
 * outcome. The list is the caller's own object, so these removals also change what the caller
 * holds.
 */
package com.example.healthandbeautydoctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.AddReferralActivity;
import com.example.healthandbeautydoctor.bean.ChooseHospital;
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

public class CooperativeHospitalAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	/**
	 * The delete request builds its URL from this object's domainName and controller fields.
	 */
	DomainName domainName = new DomainName();
	
	private List<ChooseHospital> content;
	private Context context;
	/**
	 * Select calls equals on this value, so it must not be null. Only "home_" and "more_" make
	 * select do anything; any other value leaves the click without effect.
	 */
	private String referralPatient;
	
	public CooperativeHospitalAdapter(Context context,List<ChooseHospital> content,String referralPatient){
		//给layoutInflater获取系统级别的服务(获取系统的布局资源服务)
		inflater = (LayoutInflater ) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.context=context;
		this.content=content;
		this.referralPatient = referralPatient;
	}
	

	@Override
	public int getCount() {
		return content.size();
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
	 * Returns dfh_id, the key the cancel request sends. getHosId below returns the id field, which
	 * is what select passes on as hospitalId.
	 */
	public String getId(int position){
		return content.get(position).getDfh_id();
	}
	public String getHosId(int position){
		return content.get(position).getId();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is kept, but every widget is looked up again and both click listeners
		// are replaced, so handlers always point at the current position.
		if (convertView == null) {
			// 填充布局，后面的null，表示不需要把这个布局放到某个布局容器中
			convertView = inflater.inflate(R.layout.cooperative_hospital_item, null);
			
		}
		CircleImageView hospitalImage = (CircleImageView) convertView.findViewById(R.id.hospital_head_image);
		String url = content.get(position).getPicture();
		// Only paths starting with "./" are loaded, with the leading dot dropped: "./img/a.png"
		// becomes domainName + "/img/a.png". Any other value leaves the image view as it was.
		if(url!=null&&!url.equals("")&&url.startsWith("./")){
			Glide.with(context).load(DomainName.domainName+url.substring(1)).into(hospitalImage);
		}
		
		TextView hospitalNameText=(TextView) convertView.findViewById(R.id.hospital_name_text);
		TextView hospitalCancelCooperativeText=(TextView) convertView.findViewById(R.id.hospital_cancel_cooperative_text);
		TextView hospitalLocationAddressText=(TextView) convertView.findViewById(R.id.hospital_location_address_text);
		TextView hospitalSelectText=(TextView) convertView.findViewById(R.id.hospital_select_text);
		
		String name = content.get(position).getUser();
		hospitalNameText.setText(name);
		
		String locationAddress = content.get(position).getAddress();
		
		hospitalLocationAddressText.setText(locationAddress);
		
		hospitalSelectText.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// In "home_" mode the hosting context must be an Activity for the cast. That
				// activity gets result code 3 with hospitalId and hospitalName, then finishes. In
				// "more_" mode a new AddReferralActivity starts with referralPatient "2".
				if(referralPatient.equals("home_")){
					Intent intent = new Intent();
					intent.putExtra("hospitalId", content.get(position).getId());
					intent.putExtra("hospitalName", content.get(position).getUser());
					Activity activity=(Activity)context;
					activity.setResult(3, intent);
					activity.finish();
				}else if(referralPatient.equals("more_")){
					Intent intent = new Intent(context,AddReferralActivity.class);
	          		intent.putExtra("referralPatient", "2");
	          		intent.putExtra("hospitalId", content.get(position).getId());
					intent.putExtra("hospitalName", content.get(position).getUser());
	          		context.startActivity(intent);
				}
				
			}
		});
		
		hospitalCancelCooperativeText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The id is read before the removal, because afterwards this position points at
				// the next row. The row is removed and redrawn before the request is sent, and
				// nothing puts it back if the server refuses.
				final String id = content.get(position).getDfh_id();
				content.remove(position);	
				notifyDataSetChanged();
				 // The request runs on its own thread because Android does not allow network calls
				 // on the main thread.
				 new Thread(){
								
								public void run() {
									HttpClient httpclient = new DefaultHttpClient();
									// The action name goes in the query string, while the row's id
									// goes in the form body under the key "id".
									HttpPost httpPost = new HttpPost(domainName.domainName + domainName.controller + "&a=my_fri_hos_del&doc_id="+"");
									// 创建集合
				                    List<NameValuePair> pairList = new ArrayList<NameValuePair>();
				                    // 添加要删除的合作医院id
				                    pairList.add(new BasicNameValuePair("id",id));
				                    HttpResponse httpResponse;
									
									
									
						                // 不出异常可以连接
									try {
										httpPost.setEntity(new UrlEncodedFormEntity(pairList, "UTF-8"));
										httpResponse = httpclient.execute(httpPost);
										 // 获得响应的消息
							            int statusCode = httpResponse.getStatusLine().getStatusCode();
							            // Only status 200 leads to a toast. Other statuses and all
							            // caught exceptions just print a stack trace, and the user
							            // sees nothing.
							            if (statusCode == 200) { // 请求成功
							                  // 获得返回的结果
							                  String result = EntityUtils.toString(httpResponse.getEntity());
							                  // 将字符串解析成JSON对象
							                         String judge = "";
							         			try {
							         				JSONObject js;
							         				js = new JSONObject(result);
							         				judge = js.getString("status");
							         				Log.d("gxy", "judge:"+ judge);
							         			} catch (JSONException e) {
							         				e.printStackTrace();
							         			}
							         	    // 对数据进行判断
							         			Looper.prepare();
							         	        // A status of "1" means success. If the JSON fails
							         	        // to parse, judge keeps its initial value and the
							         	        // failure toast is shown. Toast needs a Looper on
							         	        // the calling thread, which is why one is prepared
							         	        // just above.
							         	        if ("1".equals(judge.trim())) {
							         	                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
							         	        } else{
							         	                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
							         	        }
							         	        // Looper.loop() blocks until quit is called.
							         	        // Scheduling quit after 10000 ms lets the toast show
							         	        // and then lets the thread end.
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
