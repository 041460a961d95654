/*
 * Shows the refund records of one patient of the signed-in doctor. onCreateView takes the patient
 * id from the "Id" argument and the doctor id from the "user" preferences, then starts a worker
 * thread. That thread posts both ids to action user_refund_list and stores each element of the
 * reply's "data" array in content, keyed by its array index. The handler then builds a
 * RefundAdapter over the map and the doctor id and sets it on the list.
 */
package com.example.healthandbeautydoctor.fragment;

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
import com.example.healthandbeautydoctor.adapter.RefundAdapter;
import com.example.healthandbeautydoctor.common.DomainName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class RefundFragment extends Fragment {

	private ListView listView;
	/**
	 * Keys mirror array positions; three records give keys 0, 1 and 2. Putting a key that already
	 * exists replaces its value.
	 */
	private HashMap<Integer, JSONObject>content=new HashMap<Integer, JSONObject>();
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String doc_id,patientId;
	/**
	 * Data reaches this fragment through getArguments, not through constructor parameters.
	 */
	public RefundFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_refund, container, false);

		listView=(ListView) view.findViewById(R.id.lv_refund);
		preferences=getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE); 
		// Arguments must be set, or getArguments returns null and this throws; a missing "Id" key
		// only makes the uid form field null.
		patientId=getArguments().getString("Id");
		editor=preferences.edit();
		doc_id=preferences.getString("userid", null);
		Thread thread=new Thread(runnable);
		thread.start();
		return view;
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A new adapter is built for each message and receives doc_id along with the map.
			RefundAdapter refundAdapter=new RefundAdapter(getActivity(), content,doc_id);
			listView.setAdapter(refundAdapter);
			super.handleMessage(msg);
		}
	};
	DomainName domainName=new DomainName();
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient=new DefaultHttpClient();
				HttpPost httpPost=new HttpPost(domainName.domainName+domainName.controller+"&a=user_refund_list");
				List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("doc_id", doc_id));
				nameValuePairs.add(new BasicNameValuePair("uid", patientId));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse httpResponse=httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode()==200) {
					String strRet=EntityUtils.toString(httpResponse.getEntity());
					try {
						JSONObject object=new JSONObject(strRet);
						Log.d("gxy", "jsonObject:"+object);
						JSONArray jsonArray=object.getJSONArray("data");
						
						for (int i = 0; i < jsonArray.length(); i++) {
							// The index i becomes the key, so order in the map follows order in
							// the reply.
							content.put(i, jsonArray.getJSONObject(i));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Sent even after a JSON error, so any records stored before it are shown; a
					// non-200 reply sends nothing, and the list keeps no adapter.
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
