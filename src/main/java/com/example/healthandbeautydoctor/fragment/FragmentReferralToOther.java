/*
 * Lists the referrals the signed-in doctor sent to other doctors and to hospitals. initEvents
 * binds one adapter to the content list once. Each onStart then starts a worker thread that posts
 * the doctor id to action my_recommend. The reply's "data" must be an array of two arrays: doctor
 * referrals first, hospital referrals second. Each entry becomes a Referral, tagged "doc" or "hos"
 * in its last argument. The rows go to the handler in a Message, and the handler replaces content
 * on the UI thread.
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
import com.example.healthandbeautydoctor.adapter.ReferralToOtherAdapter;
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

/* 转诊至其他*/
@SuppressLint("HandlerLeak")
public class FragmentReferralToOther extends Fragment {
	private View view;
	private ListView completeListView;
	/**
	 * Created once per view and shared with toOtherAdapter; after creation only the handler
	 * changes it, so it is touched only on the UI thread.
	 */
	private List<Referral>content;
	private ReferralToOtherAdapter toOtherAdapter;
	private String uid;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	DomainName domainName=new DomainName();
	@SuppressWarnings("null")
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
		return view;
	}
	@Override
	public void onStart() {
		// The list is reloaded each time the fragment starts, including when it comes back from
		// another activity, not just once per view.
		Thread thread=new Thread(runnable);
		thread.start();
		super.onStart();
	}
	private void initView() {
		completeListView=(ListView) view.findViewById(R.id.referral_listview);
	}

	private void initEvents() {
		toOtherAdapter=new ReferralToOtherAdapter(getActivity(), content);
		completeListView.setAdapter(toOtherAdapter);
	}
	Handler handler=new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Replaced on the UI thread with each reload's rows, so returning to the screen does
			// not duplicate rows. The adapter shares this list and is notified below.
			content.clear();
			content.addAll((List<Referral>) msg.obj);
			completeListView.setAdapter(toOtherAdapter);
			toOtherAdapter.notifyDataSetChanged();
		};
	};
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient=new DefaultHttpClient();
				HttpPost httpPost=new HttpPost(domainName.domainName+domainName.controller+"&a=my_recommend");
				List<NameValuePair>nameValuePairs=new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("doc_id",uid));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse httpResponse=httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode()==200) {
					String strRet=EntityUtils.toString(httpResponse.getEntity());
					List<Referral> rows=new ArrayList<Referral>();
					try {
						JSONObject object=new JSONObject(strRet);
						Log.d("gxy", "jsonObject:"+object);
						JSONArray AllArrays=object.getJSONArray("data");
						// getJSONArray throws if "data" has fewer than two elements, and then no
						// rows are built.
						JSONArray doctorArray=AllArrays.getJSONArray(0);//医生列表
						JSONArray hospitalArray=AllArrays.getJSONArray(1);//医院列表
						
						// Rows are gathered on the worker thread; the handler puts them in the
						// adapter's list.
						for (int i = 0; i < doctorArray.length(); i++) {
							// Doctor rows take the other side's picture and name from doc_pic and
							// doc_name, while hospital rows below use hos_pic and hos_name. The
							// last argument records which array a row came from.
							Referral referral=new Referral(
									doctorArray.getJSONObject(i).getString("pic"),
									doctorArray.getJSONObject(i).getString("user"), 
									doctorArray.getJSONObject(i).getString("sex"), 
									doctorArray.getJSONObject(i).getString("age"), 
									doctorArray.getJSONObject(i).getString("r_style"), 
									doctorArray.getJSONObject(i).getString("doc_pic"), 
									doctorArray.getJSONObject(i).getString("doc_name"), 
									doctorArray.getJSONObject(i).getString("r_addtime"), 
									"", 
									"doc");
							rows.add(referral);
						}
						for (int i = 0; i < hospitalArray.length(); i++) {
							Referral referral=new Referral(
									hospitalArray.getJSONObject(i).getString("pic"),
									hospitalArray.getJSONObject(i).getString("user"), 
									hospitalArray.getJSONObject(i).getString("sex"), 
									hospitalArray.getJSONObject(i).getString("age"), 
									hospitalArray.getJSONObject(i).getString("r_style"), 
									hospitalArray.getJSONObject(i).getString("hos_pic"), 
									hospitalArray.getJSONObject(i).getString("hos_name"), 
									hospitalArray.getJSONObject(i).getString("r_addtime"), 
									"", 
									"hos");
							rows.add(referral);
						}
						
						
					} catch (JSONException e) {
						// rows keeps whatever was built before the error; for example, if a
						// hospital entry lacks a key, all doctor rows are still sent.
						e.printStackTrace();
					}
					// The list travels as msg.obj, which the handler casts back to List<Referral>.
					handler.obtainMessage(0, rows).sendToTarget();
				}else {
					// No message is sent, so the list keeps the rows from the previous load.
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
