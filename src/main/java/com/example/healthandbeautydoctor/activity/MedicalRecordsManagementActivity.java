/*
 * Lists the case records of the signed-in doctor, whose id is read from the "user" preferences in
 * onCreate. Each onResume starts a worker thread that POSTs that id. The thread copies every
 * element of the response's data array into a new map keyed by position and passes the map to the
 * handler as the message object. The handler, on the main thread, shows a toast and clears the
 * list when the map is empty, or else wraps the map in a new MedicalRecordsAdapter. The header
 * button opens the certification screen or a popup, depending on ECApplication.isshow.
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
import android.widget.Toast;

import com.example.healthandbeautydoctor.ECApplication;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.MedicalRecordsAdapter;
import com.example.healthandbeautydoctor.common.DomainName;
import com.example.healthandbeautydoctor.myview.PopWindowMedicalrecord;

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

/**
 * 描述:病例管理的病例列表
 */
public class MedicalRecordsManagementActivity extends Activity implements View.OnClickListener {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    LinearLayout back_layout_me;
    LinearLayout ll_medicalrecords;//病例列表按钮
    ListView lv_medical_records;//病例列表
    MedicalRecordsAdapter medicalRecordsAdapter;
    /**
     * Null when no userid is stored; the request is still sent with it as doc_id.
     */
    String uid;
    /**
     * Records are keyed by their position in the response array, from 0 to n-1. The worker thread
     * fills a map of its own and the handler takes it as this one.
     */
    HashMap<Integer, JSONObject> content = new HashMap<Integer, JSONObject>();
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cast holds because the worker always sends a HashMap as obj. This replaces the
            // field's map rather than changing its contents, so an adapter built earlier keeps the
            // map it was given.
            content = (HashMap<Integer, JSONObject>) msg.obj;
            // An empty map can mean there are no records, or that the JSON parse failed. Either
            // way the user sees the same toast and an empty list.
            if (content.size() == 0) {
                Toast.makeText(MedicalRecordsManagementActivity.this, "您还没有病历信息", Toast.LENGTH_SHORT).show();
                // Clearing the adapter removes records shown by an earlier resume.
                lv_medical_records.setAdapter(null);
            } else {
                // A new adapter is built for each non-empty load, over the map just received.
                medicalRecordsAdapter = new MedicalRecordsAdapter(MedicalRecordsManagementActivity.this, content);
                medicalRecordsAdapter.notifyDataSetChanged();
                lv_medical_records.setAdapter(medicalRecordsAdapter);
            }
        }
    };
    DomainName domainName = new DomainName();  //访问网络的路径
    String judge = "";//接口返回的status
    String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_records_list);

        //获取用户id
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        editor = preferences.edit();
        uid = preferences.getString("userid", null);
        initView();
        initEvents();
    }

    /**
     * 绑定控件
     */
    private void initView() {
        back_layout_me = (LinearLayout) findViewById(R.id.back_layout_me);
        lv_medical_records = (ListView) findViewById(R.id.lv_medical_records);
        ll_medicalrecords = (LinearLayout) findViewById(R.id.ll_medicalrecords);
    }

    /**
     * 设置点击事件
     */
    private void initEvents() {
        back_layout_me.setOnClickListener(this);
        ll_medicalrecords.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // This reloads on every resume, so returning from another screen refreshes the list.
        // Each thread fills its own map, so overlapping threads do not share one.
        new Thread(runnable).start();//启动线程通过网络访问数据
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout_me:
                finish();
                break;
            case R.id.ll_medicalrecords:
                // A value other than "0" or "1" makes the tap do nothing.
                if(ECApplication.isshow.equals("0")){
                    Intent intent = new Intent(this, DoctorCertificationActivity.class);
                    startActivity(intent);
                }else if(ECApplication.isshow.equals("1")){
                    PopWindowMedicalrecord record = new PopWindowMedicalrecord(this);
                    // The popup is anchored just below the button.
                    record.showAsDropDown(ll_medicalrecords);
                }
                break;
        }
    }

    /**
     * 访问网络数据
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // The action name selects the list endpoint; the doctor's id goes in the form body
                // as doc_id.
                HttpPost httpPost = new HttpPost(domainName.domainName + domainName.controller + "&a=my_user_case");
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("doc_id", uid));
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    HashMap<Integer, JSONObject> found = new HashMap<Integer, JSONObject>();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // status and message are read before data, so if either key is missing the
                        // loop never runs. In that case found stays empty and the user gets the
                        // no-records toast.
                        judge = jsonObject.getString("status");
                        message = jsonObject.getString("message");
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // A new map each load, so a reload with fewer records keeps none of the
                        // old ones.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject mrm = (JSONObject) jsonArray.get(i);
                            // Keys follow array order: three records are stored under 0, 1 and 2.
                            found.put(i, mrm);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sent outside the inner try, so a JSON failure still delivers the map,
                    // possibly empty. A non-200 status or an IO error sends nothing, and the list
                    // keeps what it showed before.
                    handler.obtainMessage(0, found).sendToTarget();
                } else {
                    Log.d("gxy", "httpResponse.getStatusLine().getStatusCode():" + httpResponse.getStatusLine().getStatusCode());
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
}
