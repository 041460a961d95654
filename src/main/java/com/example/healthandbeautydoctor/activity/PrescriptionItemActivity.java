/*
 * Shows the details of one prescription, identified by the "rec_id" extra of the launching intent.
 * onCreate binds the views and sets up the two drug lists, then starts runnable on a worker
 * thread. runnable posts rec_id to the "my_recipe_content" action and stores the first entry of
 * the reply's "data" array under key 0 of content. It also sorts that entry's "drug" items into
 * off and on. handler then fills the patient fields and shows or hides the offline drug, online
 * drug and treatment sections, depending on what the reply held.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.PrescriptionDetailsAdapter;
import com.example.healthandbeautydoctor.adapter.PrescriptionDetailsAdapter_two;
import com.example.healthandbeautydoctor.bean.MedicalShow;
import com.example.healthandbeautydoctor.common.DomainName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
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

//我的处方单详情activity
public class PrescriptionItemActivity extends Activity implements View.OnClickListener{
    
	
	private LinearLayout back_prescription_particular;
	private LinearLayout ll_yao;
	private LinearLayout ll_you;
	
	
	private TextView prescription_user_name_text;
	private TextView prescription_user_phone_text;
	private TextView prescription_doctor_orders_text;
	private TextView prescription_payment_method_text;
	
	private String rec_id;
	/**
	 * Drugs whose "isonline" is "0", in reply order; shown in lv_medicinal_drug.
	 */
	private List<MedicalShow> off;
	/**
	 * Drugs whose "isonline" is "1", in reply order; shown in lv_medicinal_you.
	 */
	private List<MedicalShow> on;
	/**
	 * Only key 0 is ever written, and it holds the first entry of the reply's "data" array.
	 */
	private HashMap<Integer,JSONObject> content = new HashMap<Integer, JSONObject>();
	private PrescriptionDetailsAdapter detailsAdapter;
	
	private LinearLayout ll_method; // 治疗方法的空布局
	ListView lv_method;//治疗方法的布局
	
	ListView lv_medicinal_drug;
	ListView lv_medicinal_you;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prescription_management_item);
		initView();
		initEvents();
		// Started after initEvents, since runnable reads rec_id and appends to the lists created
		// there.
		new Thread(runnable).start();
	}

	private void initEvents() {
        off = new ArrayList<MedicalShow>();
        on = new ArrayList<MedicalShow>();
		rec_id = getIntent().getStringExtra("rec_id");
		back_prescription_particular.setOnClickListener(this);
	}

	private void initView() {
		
		// 处方的病人资料
		prescription_user_name_text = (TextView) findViewById(R.id.prescription_user_name_text);
		prescription_user_phone_text = (TextView) findViewById(R.id.prescription_user_phone_text);
		prescription_doctor_orders_text = (TextView) findViewById(R.id.prescription_doctor_orders_text);
		prescription_payment_method_text = (TextView) findViewById(R.id.prescription_payment_method_text);
		
		back_prescription_particular=(LinearLayout) findViewById(R.id.back_prescription_particular);
		
		lv_medicinal_drug = (ListView) findViewById(R.id.lv_medicinal_drug);//线下药
        ll_yao = (LinearLayout) findViewById(R.id.ll_yao);//线下药布局
        ll_method = (LinearLayout) findViewById(R.id.ll_method);//治疗方法布局
        lv_method = (ListView) findViewById(R.id.lv_method);
        ll_you = (LinearLayout) findViewById(R.id.ll_you);//线上药布局
        lv_medicinal_you = (ListView)findViewById(R.id.lv_medicinal_you);//线上药
	}
	DomainName domainName = new DomainName();
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient client = new DefaultHttpClient();
				String url = domainName.domainName + domainName.controller + "&a=my_recipe_content";
				   HttpPost httpPost = new HttpPost(url);
				   List<NameValuePair>  params = new ArrayList<NameValuePair>();
				   params.add(new BasicNameValuePair("rec_id", rec_id));
				   HttpEntity httpEntity = new UrlEncodedFormEntity(params,"UTF-8");
	               httpPost.setEntity(httpEntity);
				HttpResponse httpResponse = client.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String data = EntityUtils.toString(httpResponse.getEntity());
					Log.e("处方详情", data);
					try {
						JSONObject jsonObject = new JSONObject(data);
						Log.d("gxy", "jsonObject:" + jsonObject);
		                JSONArray data2 = jsonObject.getJSONArray("data");
		               // An empty "data" array makes getJSONObject(0) throw, so key 0 is never set
		               // and no drugs are read.
		               content.put(0, data2.getJSONObject(0));
		               /** 判断是线上药和线下药 */
		                JSONArray drug = data2.getJSONObject(0).getJSONArray("drug");
		                // The empty branch leaves both lists empty; handler then hides both drug
		                // sections from the same empty "drug" array.
		                if(drug.length() == 0){
		                	
		                }else{
		                	  for (int i = 0; i < drug.length(); i++) {
		                		  // Items with any other "isonline" value are left out of both
		                		  // lists.
		                		  if(drug.getJSONObject(i).getString("isonline").equals("0")){
		                			  String name = drug.getJSONObject(i).getString("prodname");
		                			  String yongliang1 = drug.getJSONObject(i).getString("yongliang");
		                			  String yongliang=null;
		                			  // getString returns the text "null" for a JSON null, which
		                			  // is shown as an empty dosage instead.
		                			  if(yongliang1.equals("null")){
		                				  yongliang = "";
		                			  }else{
		                				  yongliang = drug.getJSONObject(i).getString("yongliang");
		                			  }
		                			  String num = drug.getJSONObject(i).getString("num");
		                			  MedicalShow medicalShow = new MedicalShow(name, yongliang, num);
									  off.add(medicalShow);
		                		  }
		                		  else if(drug.getJSONObject(i).getString("isonline").equals("1")){
		                			  String name = drug.getJSONObject(i).getString("prodname");
		                			  String yongliang1 = drug.getJSONObject(i).getString("yongliang");
		                			  String yongliang=null;
		                			  if(yongliang1.equals("null")){
		                				  yongliang = "";
		                			  }else{
		                				  yongliang = drug.getJSONObject(i).getString("yongliang");
		                			  }
		                			  String num = drug.getJSONObject(i).getString("num");
		                			  MedicalShow medicalShow = new MedicalShow(name, yongliang, num);
									  on.add(medicalShow);
		                		  }
		                		  
			     					
		     				}
		                }
		               
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Sent even when parsing failed part-way; drugs read before the failure stay
					// in the lists and are shown.
					handler.sendEmptyMessage(0);
				} else {
					Log.d("gxy", "httpResponse.getStatusLine().getStatusCode():"
							+ httpResponse.getStatusLine().getStatusCode());
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}
	};

	/**
	 * Runs on the main thread. The patient fields and the sections are set in separate try blocks,
	 * so a missing text field stops only the text fields after it, not the sections below.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// No key 0 means the reply held no prescription; the screen then stays empty.
			if (content.get(0) == null) {
				return;
			}
			try {
				prescription_user_name_text.setText(content.get(0).getString("username"));
				prescription_user_phone_text.setText(content.get(0).getString("userphone"));
				prescription_doctor_orders_text.setText(content.get(0).getString("doctor_advice"));
				prescription_payment_method_text.setText(content.get(0).getString("de_effect"));
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			try {
				
				   // If "proj" is missing, this throws, and the drug and treatment sections below
				   // are left as the layout defines them.
				   Log.e("治疗方法", content.get(0).getJSONArray("proj").toString());
					/** 判断线上药和线下药*/
					if(content.get(0).getJSONArray("drug").length() == 0){
						ll_yao.setVisibility(View.GONE);//线下药
						ll_you.setVisibility(View.GONE);//线上药
					}else{
						/** 判断是否为空 */
					if(off.size() == 0 ){
						ll_yao.setVisibility(View.GONE);
					}else{
						ll_yao.setVisibility(View.VISIBLE);
						 detailsAdapter = new PrescriptionDetailsAdapter(off, PrescriptionItemActivity.this);
		               lv_medicinal_drug.setAdapter(detailsAdapter);
					}
				  if(on.size() == 0){
					  ll_you.setVisibility(View.GONE);
					  }else{
						 ll_you.setVisibility(View.VISIBLE);
						  // detailsAdapter is reassigned here, but lv_medicinal_drug keeps the
						  // adapter it was given above.
						  detailsAdapter = new PrescriptionDetailsAdapter(on, PrescriptionItemActivity.this);
						  lv_medicinal_you.setAdapter(detailsAdapter);
				  }
					}
					
				
		         /** 没有治疗方法时隐藏该布局 */
			  
			 
			 if(content.get(0).getJSONArray("proj").length() == 0){
				 ll_method.setVisibility(View.GONE);
				 
			     }else{
				
				     ll_method.setVisibility(View.VISIBLE);
					 lv_method.setAdapter(new PrescriptionDetailsAdapter_two(content.get(0).getJSONArray("proj"),PrescriptionItemActivity.this));
			         }
			    } catch (JSONException e) {
				
				    e.printStackTrace();
			        }
			super.handleMessage(msg);
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back layout is the only view given this listener.
		case R.id.back_prescription_particular:
			finish();
			break;

		default:
			break;
		}
	}

}
