/*
 * Shows a searchable list of hospitals and sends a request to link the tapped hospital to the
 * stored user id. A search runs on a new thread at start, after every text edit, and when the
 * search button is pressed with non-empty text. That thread posts the text, maps the reply's
 * "data" array by index and hands the map to handler on the main thread, which fills content and
 * builds a new adapter. A row tap takes the adapter's id into addId, starts runnable2 and closes
 * the screen, so the outcome is only reported by a toast from that thread.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.SelectHospitalAdapter;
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

public class SelectHospitalActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,
        TextWatcher{

    private LinearLayout backLinearLayout;
    private EditText searchEditText;
    /**
     * A layout container that serves as the search button; onClick handles it under
     * R.id.select_search_image.
     */
    private LinearLayout searchImageView;
    private ListView selectHospitalListView;
    private SelectHospitalAdapter selectHospitalAdapter;
    private HashMap<Integer, JSONObject> content = new HashMap<>();
    /**
     * Read once in onCreate. It is null when the "user" preferences hold no "userid", and it is
     * sent as doc_id.
     */
    private String uid; // 存入userid
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Set by runnable2 from the add reply. Starting non-null lets judge.trim() run even if no
     * reply has set them.
     */
    String judge = "";
    String message = "";
    /**
     * Filled in onItemClick before runnable2 starts, which sends it as hos_id.
     */
    String addId;

    private ContentLoadingProgressBar cp_loading;
    private TextView tv_loading;


    /**
     * The title must be removed before setContentView. The first search starts after initView,
     * since runnable reads searchEditText, which is still empty and so sends an empty name.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coopertive_hospital_list);
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        uid = preferences.getString("userid", null);
        initView();
        initEvents();
        new Thread(runnable).start();
    }

    private void initView (){
        backLinearLayout = (LinearLayout)findViewById(R.id.back_layout);
        searchEditText = (EditText)findViewById(R.id.select_search_edit);
        searchImageView = (LinearLayout) findViewById(R.id.select_search_image);
        selectHospitalListView = (ListView)findViewById(R.id.hospital_listview);
        cp_loading = (ContentLoadingProgressBar) findViewById(R.id.cp_loading);
        tv_loading = (TextView)findViewById(R.id.tv_loading);
    }

    private void initEvents(){

        backLinearLayout.setOnClickListener(this);
        selectHospitalListView.setOnItemClickListener(this);
        searchImageView.setOnClickListener(this);
        searchEditText.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                finish();
                break;
            // With text in the field, pressing the button repeats the search the last edit already
            // started. With an empty field no request is sent, but the adapter, once one exists,
            // is still notified.
            case R.id.select_search_image:
                if(!"".equals(searchEditText.getText().toString())){
                    content.clear();
                    new Thread(runnable).start();
                }
                // 首次加载完成前适配器尚未创建
                if (selectHospitalAdapter != null) {
                    selectHospitalAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

/**
 * Bound to the main Looper because the field is set up while the activity is built on the main
 * thread, which lets handleMessage change views. The loading views are hidden on the first reply,
 * and nothing here makes them visible again.
 */
Handler handler = new Handler(){
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        content.clear();
        content.putAll((HashMap<Integer, JSONObject>) msg.obj);
        cp_loading.setVisibility(View.GONE);
        tv_loading.setVisibility(View.GONE);
        // Each reply gets a new adapter over content, so row ids in onItemClick come from the
        // latest reply shown.
        selectHospitalAdapter= new SelectHospitalAdapter(SelectHospitalActivity.this,content);
        selectHospitalAdapter.notifyDataSetChanged();
        selectHospitalListView.setAdapter(selectHospitalAdapter);
    };
};

    DomainName domainName = new DomainName();
    /**
     * A "name" key is sent twice: empty in the URL query and with the search text in the form
     * body. Which one the server reads depends on the server. On a parse error the handler still
     * fires, so the list may show partial content or none.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                HttpClient httpClient = new DefaultHttpClient();//创建一个httpClient
                HttpPost httpPost = new HttpPost(domainName.domainName + domainName.controller + "&a=hospital_list&name=");
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("name",searchEditText.getText().toString()));
                /**
                 * 设置请求编码格式    将数据发送到服务器端
                 * */
                httpPost.setEntity(new UrlEncodedFormEntity(parameters,"UTF-8"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String string = EntityUtils.toString(httpResponse.getEntity()); //获取到响应的json数据
                    HashMap<Integer, JSONObject> rows = new HashMap<>();
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        Log.d("gxy","jsonObject:"+jsonObject);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // Keys are indices 0..n-1, in a map of this search's own; the handler
                        // puts them in place of the shown ones.
                        for (int i = 0;i<jsonArray.length();i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            rows.put(i,jsonObject1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sent even when rows is empty. For example, a reply with "data": [] leaves
                    // content with no entries.
                    handler.obtainMessage(0, rows).sendToTarget();
                }else {
                    Log.d("gxy", "httpResponse.getStatusLine().getStatusCode():" + httpResponse.getStatusLine().getStatusCode());
                }
            }catch (ClientProtocolException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
     /**
      * Sends doc_id and hos_id, plus the current search text as pname. If the JSON fails to parse,
      * judge and message keep their earlier values ("" at first).
      */
     Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
        try {
            HttpClient httpClient = new DefaultHttpClient();//创建一个httpClient
            // doc_id and hos_id appear empty in the query string and again, with values, in the
            // form body.
            HttpPost httpPost = new HttpPost(domainName.domainName + domainName.controller + "&a=my_fri_hos_add&doc_id=&hos_id=");
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("doc_id", uid));
            Log.d("gxy","FragmentCenter.id:"+uid);
            parameters.add(new BasicNameValuePair("hos_id", addId));
            parameters.add(new BasicNameValuePair("pname", searchEditText.getText().toString()));
            /**
             * 设置请求编码格式    将数据发送到服务器端
             * */
            httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            Log.d("gxy","httpResponse:"+httpResponse);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String string = EntityUtils.toString(httpResponse.getEntity()); //获取到响应的json数据
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    Log.d("gxy", "jsonObject:" + jsonObject);
                    judge = jsonObject.getString("status");
                    message = jsonObject.getString("message");
                    // The result is not kept, so this line only makes a missing or non-array
                    // "data" throw. That happens after judge and message are set, so they still
                    // hold this reply's values.
                    jsonObject.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The toast needs a Looper on this worker thread. loop() runs while the toast
                // shows and is quit after its time.
                Looper.prepare();
                if ("1".equals(judge.trim())) {
                    Toast.makeText(SelectHospitalActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SelectHospitalActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                // Keeps the thread in loop() for 10 seconds, past a short toast; quit then lets
                // loop() return and the thread end.
                new Handler().postDelayed(Looper.myLooper()::quit, 10000);
                Looper.loop();
            }
        }catch (ClientProtocolException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }

        }
    };
    /**
     * addId must be set before the thread starts, since runnable2 reads it. finish() does not stop
     * that thread, which goes on to post the request and show its toast after the screen closes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        addId = selectHospitalAdapter.getId(position);
        new Thread(runnable2).start();
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Unlike the button, this runs even when the field becomes empty, so clearing the text
     * searches with an empty name. Every keystroke starts its own thread, and the reply that
     * reaches handler last decides content.
     */
    @Override
    public void afterTextChanged(Editable s) {
        content.clear();
        new Thread(runnable).start();
        // 首次加载完成前适配器尚未创建
        if (selectHospitalAdapter != null) {
            selectHospitalAdapter.notifyDataSetChanged();
        }
    }

}
