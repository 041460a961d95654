/*
 * Shows the signed-in doctor's prescriptions as a tappable list. On each start, a background
 * thread posts the doctor id to the server's my_recipe_list action. It stores each element of the
 * reply's "data" array in content, keyed by its position, then signals the handler, which builds
 * an adapter over that map on the UI thread. The doctor id is read from the "user" preferences in
 * onCreate, before onStart starts the thread. Tapping a row opens the prescription detail screen
 * with that row's "id". The add button opens one of two screens depending on the flag in
 * ECApplication.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.healthandbeautydoctor.ECApplication;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.PrescriptionListAdapter;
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

/**
 * 处方单列表页面
 */
public class PrescriptionListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout back_prescription;
    private LinearLayout add_prescription;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String docId;
    private ListView lv_prescription;
    private PrescriptionListAdapter adapter;
    /**
     * Keys are the 0-based indexes of the "data" array, so a list position is also the key of its
     * JSON object; onItemClick relies on this.
     */
    private HashMap<Integer, JSONObject> content  = new HashMap<>();
    /**
     * Created as a field on the thread that builds the activity, so handleMessage runs on the UI
     * thread. It ignores msg.what and builds a new adapter over content on every message.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            adapter = new PrescriptionListAdapter(PrescriptionListActivity.this,content);
            lv_prescription.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };
    DomainName domainName = new DomainName();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // The action is passed as a query parameter after the DomainName base and
                // controller; the doctor id goes in the form body, encoded as UTF-8.
                HttpPost httpPost = new HttpPost(domainName.domainName+domainName.controller+"&a=my_recipe_list");
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("doc_id", docId));
                httpPost.setEntity(new UrlEncodedFormEntity(list,"UTF-8"));

                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Only a 200 reply is parsed. Any other status is just logged and the handler is
                // not signalled, so the list keeps what it showed before.
                if (httpResponse.getStatusLine().getStatusCode() == 200){
                    String string = EntityUtils.toString(httpResponse.getEntity());
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        Log.d("gxy","jsonObject:"+jsonObject);
                        //获取json数组
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            content.put(i,jsonObject1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sent even when the JSON could not be read, so the adapter is rebuilt over
                    // whatever content already holds.
                    handler.sendEmptyMessage(0);
                }else {
                    Log.d("gxy","httpResponse.getStatusLine().getStatusCode():"+httpResponse.getStatusLine().getStatusCode());
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_list);
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        docId = preferences.getString("userid", null);
        initView();
        initEvents();
    }

    @Override
    protected void onStart() {
        // The load is started here rather than in onCreate, so the list is fetched again each time
        // the screen becomes visible, for example on coming back from adding a prescription.
        new Thread(runnable).start();
        super.onStart();
    }

    private void initEvents() {
        back_prescription.setOnClickListener(this);
        add_prescription.setOnClickListener(this);
        lv_prescription.setOnItemClickListener(this);
    }

    private void initView() {
        back_prescription = (LinearLayout) findViewById(R.id.back_prescription);
        add_prescription = (LinearLayout) findViewById(R.id.add_prescription);
        lv_prescription = (ListView) findViewById(R.id.lv_prescription);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_prescription:
                finish();
                break;
            case R.id.add_prescription:
                // With isshow "0" the certification screen opens. With "1" the add-prescription
                // screen opens, told by the "topage" extra that it came from here. Any other value
                // does nothing.
                if (ECApplication.isshow.equals("0")){
                    Intent intent5 = new Intent(PrescriptionListActivity.this, DoctorCertificationActivity.class);
                    startActivity(intent5);
                } else if (ECApplication.isshow.equals("1")){
                    Intent intent5 = new Intent(PrescriptionListActivity.this, AddPrescriptionActivity.class);
                    intent5.putExtra("topage","prescription");
                    startActivity(intent5);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(PrescriptionListActivity.this, PrescriptionItemActivity.class);
        try {
            // The row position is used directly as the content key. If the object has no "id", the
            // JSONException is only printed and the detail screen starts without a "rec_id" extra.
            intent.putExtra("rec_id", content.get(position).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(intent);

    }
}
