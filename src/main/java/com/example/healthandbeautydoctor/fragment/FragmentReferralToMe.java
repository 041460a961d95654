/*
 * Loads the referrals sent to the signed-in doctor and shows them in a list. onCreateView reads
 * the doctor id from the "user" preferences and starts a worker thread. That thread posts the id
 * to action my_to_recommend, turns each element of the reply's "data" array into a Referral
 * appended to content, and then sends an empty message. The handler was created on the main
 * thread, so it runs there; it wraps content in a new adapter and sets that adapter on the
 * ListView.
 */
package com.example.healthandbeautydoctor.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.ReferralDoctorTomeAdapter;
import com.example.healthandbeautydoctor.bean.Referral;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*转诊至我*/
@SuppressLint("HandlerLeak")
public class FragmentReferralToMe extends Fragment{
	View view;
	ListView completeListView;
	/**
	 * Filled by the worker thread and read by the adapter only after the handler message; a new
	 * list is created on each onCreateView.
	 */
	private List<Referral>content;
	ReferralDoctorTomeAdapter doctorAdapter;
	String uid;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	DomainName domainName=new DomainName();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.referral_other, null);
		
		preferences=getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE); 
		editor=preferences.edit();
		uid=preferences.getString("userid", null);
		
		content=new ArrayList<Referral>();
		initView();
		initEvents();
		Thread thread=new Thread(runnable);
		thread.start();
		return view;
	}
	private void initView() {
		completeListView=(ListView) view.findViewById(R.id.referral_listview);
		// doctorAdapter is still null here; the list gets a real adapter only when the handler
		// runs.
		completeListView.setAdapter(doctorAdapter);
	}

	private void initEvents() {
	}
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Each message builds a fresh adapter over the same content list.
			doctorAdapter=new ReferralDoctorTomeAdapter(getActivity(), content);
			doctorAdapter.notifyDataSetChanged();
			completeListView.setAdapter(doctorAdapter);
		};
	};
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient=new DefaultHttpClient();
				// The query string ends with an empty doc_id; the id itself goes in the form body
				// below.
				HttpPost httpPost=new HttpPost(domainName.domainName+domainName.controller+"&a=my_to_recommend&doc_id=");
				List<NameValuePair>nameValuePairs=new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("doc_id", uid));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse httpResponse=httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode()==200) {
					String strRet=EntityUtils.toString(httpResponse.getEntity());
					try {
						JSONObject object=new JSONObject(strRet);
						Log.d("gxy", "jsonObject:"+object);
						JSONArray jsonArray=object.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							// The ninth argument is always empty and the tenth is r_id. getString
							// throws if a key is missing, which ends the loop and keeps the rows
							// added before it; for example, a bad third element leaves two rows.
							Referral referral=new Referral(
									jsonArray.getJSONObject(i).getString("doc_pic"),
									jsonArray.getJSONObject(i).getString("user"), 
									jsonArray.getJSONObject(i).getString("sex"), 
									jsonArray.getJSONObject(i).getString("age"), 
									jsonArray.getJSONObject(i).getString("r_style"), 
									jsonArray.getJSONObject(i).getString("pic"), 
									jsonArray.getJSONObject(i).getString("doc_name"), 
									jsonArray.getJSONObject(i).getString("r_addtime"), 
									"", 
									jsonArray.getJSONObject(i).getString("r_id"));
							content.add(referral);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sent even after a JSON error, so whatever was parsed gets shown; a non-200
					// reply sends nothing, and the list keeps no adapter.
					handler.sendEmptyMessage(0);
				}else {
					Log.d("gxy", "httpResponse.getStatusLine().getStatusCode():"+httpResponse.getStatusLine().getStatusCode());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
		}
	};
}
