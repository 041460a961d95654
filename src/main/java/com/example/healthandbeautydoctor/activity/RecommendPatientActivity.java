/*
 * Lists patients found by a text search and refreshes the list as the search box changes. A single
 * runnable posts the current text as "str" to user_list_by_str and builds a new map of the "data"
 * entries keyed by index. It swaps that map into content and signals the handler. The handler
 * hides the loading views and then either shows a toast and empties the list or attaches a new
 * adapter built from the map and the "topage" extra. The runnable runs once from onCreate, while
 * text is still null, and again after every edit of the search box.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.RecommendPatientAdapter;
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
 * 添加推荐的用户页面
 */
public class RecommendPatientActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_patientlist_back;
    private ListView patient_listview;
    private RecommendPatientAdapter addPatientAdapter;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private EditText select_patient_edit;
    private TextView cancel_search;
    private String docId;
    private String text;
    /**
     * Visible until the first result arrives; nothing here shows them again for later searches.
     */
    private ContentLoadingProgressBar cp_loading_p;
    private TextView tv_loading_p;
    private String from;

    //拿数据
    private HashMap<Integer, JSONObject> content  = new HashMap<>();
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            cp_loading_p.setVisibility(View.GONE);
            tv_loading_p.setVisibility(View.GONE);

            // If a reply could not be parsed, content was not replaced, so this branch reflects
            // the last search that did parse.
            if (content.size() == 0){
                Toast.makeText(RecommendPatientActivity.this,"没有推荐给您的病人", Toast.LENGTH_SHORT).show();
                patient_listview.setAdapter(null);
            } else {
                addPatientAdapter = new RecommendPatientAdapter(RecommendPatientActivity.this, content,from);
                addPatientAdapter.notifyDataSetChanged();
                patient_listview.setAdapter(addPatientAdapter);
            }
        }
    };
    DomainName domainName = new DomainName();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // The query string already carries an empty "str", and the form body carries the
                // search text under the same name.
                HttpPost httpPost = new HttpPost(domainName.domainName+domainName.controller+"&a=user_list_by_str&str=");
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                // text is null on the load started from onCreate, because no edit has happened
                // yet.
                list.add(new BasicNameValuePair("str", text));

                httpPost.setEntity(new UrlEncodedFormEntity(list,"UTF-8"));

                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200){
                    String string = EntityUtils.toString(httpResponse.getEntity());
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        Log.e("中国","jsonObject:"+jsonObject);
                        //获取json数组
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Each search gets a map of its own, so rows of an earlier one do not stay.
                        HashMap<Integer, JSONObject> found = new HashMap<>();
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            found.put(i,jsonObject1);
                        }
                        // Assigned only after the new map is fully built, and only when the whole
                        // "data" array was read.
                        content = found;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sent even when parsing failed, so the loading views are hidden in that case
                    // too.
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
        setContentView(R.layout.activity_addpatient);
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        docId = preferences.getString("userid", null);
        initView();
        initEvents();
        new Thread(runnable).start();
        // Read after the thread starts, but the handler's message cannot run on the UI thread
        // until onCreate returns, so from is set by the time an adapter uses it.
        from = getIntent().getStringExtra("topage");
    }


    private void initEvents() {
        ll_patientlist_back.setOnClickListener(this);
        cancel_search.setOnClickListener(this);
        select_patient_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts its own thread, so several searches can run at once; the one
                // that finishes last decides the rows shown.
                text = s.toString();
                new Thread(runnable).start();
            }
        });
    }


    private void initView() {
        ll_patientlist_back = (LinearLayout) findViewById(R.id.ll_patientlist_back);
        patient_listview = (ListView) findViewById(R.id.patient_listview);
        select_patient_edit = (EditText) findViewById(R.id.select_patient_edit);
        cancel_search = (TextView) findViewById(R.id.cancel_search);
        cp_loading_p = (ContentLoadingProgressBar) findViewById(R.id.cp_loading_p);
        tv_loading_p = (TextView) findViewById(R.id.tv_loading_p);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_patientlist_back:
                finish();
                break;
            case R.id.cancel_search:
                // Clearing the box fires afterTextChanged, which runs a new search with empty
                // text.
                select_patient_edit.setText("");
                break;
            default:
                break;
        }
    }
}
