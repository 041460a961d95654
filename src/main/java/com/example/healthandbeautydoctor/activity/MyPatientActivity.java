/*
 * Shows the doctor's patient list. onCreate reads the doctor id (docId) stored under "userid" in
 * the "user" preferences and wires the back and add-patient rows. Every onStart launches a
 * background thread that posts that id to the server's my_patient action. The thread turns each
 * element of the reply's "data" array into a MyPatient and hands the list to the main-thread
 * handler. The handler replaces the shared content list and sets a fresh adapter on the list view.
 * Because the fetch lives in onStart, the list reloads whenever the screen becomes visible again.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.healthandbeautydoctor.ECApplication;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.MyPatientAdapter;
import com.example.healthandbeautydoctor.bean.MyPatient;
import com.example.healthandbeautydoctor.common.DomainName;
import com.example.healthandbeautydoctor.myview.PopWindow;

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

//我的患者
public class MyPatientActivity extends Activity implements android.view.View.OnClickListener {
	LinearLayout backLinearLayout;
	LinearLayout ll_addpatient;
    ListView listView;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Read once in onCreate and sent as doc_id by every fetch; it is null when the preferences
     * hold no "userid".
     */
    String docId;
	
	/**
	 * Backing list for the adapter; only the handler clears and refills it, on the main thread, so
	 * the worker thread never touches it.
	 */
	List<MyPatient> content=new ArrayList<MyPatient>();
    MyPatientAdapter patientAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_patient);
		
		preferences=getSharedPreferences("user", Activity.MODE_PRIVATE);
		editor=preferences.edit();
		docId=preferences.getString("userid", null);
		
		initView();
		initEvents();
	}

	@Override
	protected void onStart() {
		// Fetch again each time the activity starts, so coming back to this screen from another
		// activity reloads the list.
		new Thread(runnable).start();
		super.onStart();
	}

	private void initView() {
		backLinearLayout = (LinearLayout) findViewById(R.id.back_layout);
		listView=(ListView)findViewById(R.id.my_patient_listview);
		ll_addpatient=(LinearLayout)findViewById(R.id.ll_addpatient);
	}
	
	//控件的监听
	private void initEvents() {
		backLinearLayout.setOnClickListener(this);
		ll_addpatient.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.back_layout:// 返回
			finish();
			break;
			
		case R.id.ll_addpatient:
			
			// Only "0" and "1" lead anywhere: "0" opens DoctorCertificationActivity, "1" drops a
			// PopWindow below the add-patient row, and any other value makes the tap do nothing.
			if(ECApplication.isshow.equals("0"))
			{
			   Intent intent=new Intent(this, DoctorCertificationActivity.class);
			   startActivity(intent);
			}else if(ECApplication.isshow.equals("1"))
			{
			PopWindow popWindow=new PopWindow(MyPatientActivity.this);
			popWindow.showAsDropDown(ll_addpatient);
		  }
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch the list view; msg.obj
	 * must be the List<MyPatient> built by the runnable.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			Intent intent=getIntent();
			content.clear();
			content.addAll((List<MyPatient>) msg.obj);
			// A new adapter is built for each reply and receives this activity's launching intent
			// along with the refreshed list.
			patientAdapter=new MyPatientAdapter(intent,MyPatientActivity.this, content);
			patientAdapter.notifyDataSetChanged();
			listView.setAdapter(patientAdapter);
		};
	};
	
	DomainName domainName=new DomainName();
	Runnable runnable=new Runnable() 
	{
		@Override
		public void run() 
		{
			try
			{
				HttpClient client=new DefaultHttpClient();
				// The doctor id travels in the UTF-8 form body built below.
				HttpPost post=new HttpPost(domainName.domainName+domainName.controller+"&a=my_patient&doc_id=");
				List<NameValuePair> parameter=new ArrayList<NameValuePair>();
				parameter.add(new BasicNameValuePair("doc_id", docId));
				post.setEntity(new UrlEncodedFormEntity(parameter,HTTP.UTF_8));
				HttpResponse response=client.execute(post);
				
				// Any status other than 200 is only logged and no message is sent, so the list
				// keeps whatever it showed before.
				if(response.getStatusLine().getStatusCode()==200)
				{
					String string=EntityUtils.toString(response.getEntity());
					List<MyPatient> found=new ArrayList<MyPatient>();
					try
					{
						JSONObject object=new JSONObject(string);
						Log.e("gxy", "jsonObject received");
						
						JSONArray jsonArray=object.getJSONArray("data");
						
						// Each element must carry all twenty-six keys read below; getString throws
						// on a missing key, which ends the loop at that element.
						for(int i=0;i<jsonArray.length();i++)
						{
							JSONObject obj=(JSONObject) jsonArray.get(i);
							found.add(new MyPatient(obj.getString("dp_id"), 
									   obj.getString("id"), 
									   obj.getString("user"), 
									   obj.getString("pass"), 
									   obj.getString("email"), 
									   obj.getString("gid"), 
									   obj.getString("money"), 
									   obj.getString("pic"), 
									   obj.getString("regtime"), 
									   obj.getString("token"), 
									   obj.getString("tokentime"), 
									   obj.getString("status"), 
									   obj.getString("name"), 
									   obj.getString("age"), 
									   obj.getString("sex"), 
									   obj.getString("phone"), 
									   obj.getString("address"), 
									   obj.getString("nickname"), 
									   obj.getString("region"), 
									   obj.getString("personalizedsignature"), 
									   obj.getString("isonline"), 
									   obj.getString("position_x"), 
									   obj.getString("position_y"), 
									   obj.getString("u_mark"), 
									   obj.getString("openid"), 
									   obj.getString("hx_login")
									   ));
						}
						
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
					
					// Sent even after a JSONException, so patients parsed before the failure are
					// still shown, and a reply that is not JSON at all clears the list.
					handler.obtainMessage(0, found).sendToTarget();
				}
				else
				{
					Log.d("gxy", "httpResponse.getStatusLine().getStatusCode():"+response.getStatusLine().getStatusCode());
				}
				
			} catch (ClientProtocolException e) {
				// Network errors are only printed; no message reaches the handler, so the list
				// stays unchanged.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

}
