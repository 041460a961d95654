/*
 * Shows a searchable list of products fetched from the server and returns the ones the user
 * checks, with their quantities, to the calling screen. onCreate starts a first fetch, and another
 * fetch starts on each edit of the search box and each tap on the search icon. Each fetch runs the
 * shared runnable on a new thread. The runnable parses the "data" array into a position-keyed map
 * and posts it to the handler, which copies it into content and builds a fresh
 * MedicinalListAdapter. Tapping finish reads the adapter's checked items and hands them back as
 * the activity result.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.MedicinalListAdapter;
import com.example.healthandbeautydoctor.bean.Medicinal;
import com.example.healthandbeautydoctor.common.DomainName;

import java.io.IOException;
import java.io.Serializable;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 药品
 *
 */
public class OnlineMedicinalListActivity extends Activity implements OnClickListener, TextWatcher {
    private LinearLayout back_layout_medicinal;
    private LinearLayout ll_medicinal_finish;
    ListView lv_medicinal;
    /**
     * Rows shown by the list, keyed by position in the server's "data" array; emptied before each
     * fetch and refilled by the handler on the main thread.
     */
    HashMap<Integer, JSONObject> content = new HashMap<Integer, JSONObject>();
    private MedicinalListAdapter adapter;
    private LinearLayout select_search_image_online;
    private EditText select_search_edit_online;
    /**
     * The launching intent, kept so that each new adapter receives it.
     */
    private Intent intent;

    /**
     * Runs on the main thread because the handler is created there; the worker thread posts its
     * rows here so the map and the ListView are only touched from the UI thread. A new adapter is
     * built on every message, so any checked items held by the previous adapter are dropped.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Clearing and then copying keeps the same map object while replacing all its rows, so
            // keys from an older response are not mixed with a newer one's.
            content.clear();
            content.putAll((HashMap<Integer, JSONObject>) msg.obj);
            adapter = new MedicinalListAdapter(content, OnlineMedicinalListActivity.this, intent);
            lv_medicinal.setAdapter(adapter);
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicinal_list);
        initView();
        initEvents();
        // The first fetch runs before the user types, so it sends whatever text the search box
        // starts with.
        new Thread(runnable).start();
    }

    private void initEvents() {
        back_layout_medicinal.setOnClickListener(this);//设置返回键
        ll_medicinal_finish.setOnClickListener(this);//完成
        select_search_image_online.setOnClickListener(this);//搜索图片
        select_search_edit_online.addTextChangedListener(this);//搜索框
    }

    //初始化控件
    private void initView() {
        back_layout_medicinal = (LinearLayout) findViewById(R.id.back_layout_medicinal);
        ll_medicinal_finish = (LinearLayout) findViewById(R.id.ll_medicinal_finish);
        lv_medicinal = (ListView) findViewById(R.id.lv_medicinal);
        select_search_image_online = (LinearLayout) findViewById(R.id.select_search_image_online);
        select_search_edit_online = (EditText) findViewById(R.id.select_search_edit_online);
        intent = getIntent();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout_medicinal:
                finish();
                break;
            case R.id.ll_medicinal_finish:
                //用户选择完药物后，返回医嘱界面
                if (adapter == null) {
                    break;
                }
                List<Medicinal> listme = adapter.getChecked_medicinal();
                // Every checked item must have a quantity; the first one without a quantity stops
                // the return with a toast and keeps the screen open. An empty checked list passes
                // this loop and is returned as an empty list.
                for (int i = 0; i < listme.size(); i++) {
                    if (listme.get(i).getNumber() == null) {
                        Toast.makeText(this, "请输入数量", Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
                // This local intent shadows the field, and only this one carries the result.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The cast needs the list returned by the adapter to be Serializable, or it throws
                // ClassCastException.
                bundle.putSerializable("checked", (Serializable) listme);
                intent.putExtras(bundle);
                // Result code 1 marks a completed selection; the back button finishes without
                // setting a result, so the caller then gets RESULT_CANCELED.
                setResult(1, intent);
                finish();
                break;
            // An empty search box starts no fetch here, unlike afterTextChanged, which fetches on
            // every edit.
            case R.id.select_search_image_online:
                //点击搜索框进行网络搜索
                if (!"".equals(select_search_edit_online.getText().toString())) {
                    // Clearing before the request empties the shown list at once. Keys
                    // restart at 0 for each response.
                    content.clear();//清除缓存数据
                    new Thread(runnable).start();
                }
                // Redraws the current adapter while the new fetch is pending; the new rows arrive
                // later through the handler.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    //联网读取服务器数据
    DomainName domainName = new DomainName();
    /**
     * Runs on a background thread; network calls on the main thread are refused by Android.
     * Several of these threads can overlap, one per keystroke; each fills its own map and hands it
     * to the handler.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // Target is the server base plus controller with the product_list action; only
                // page 1 is requested.
                HttpPost httpPost = new HttpPost(domainName.domainName + domainName.controller + "&a=product_list");
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("pages", "1"));//页码
                params.add(new BasicNameValuePair("notactivity", "5"));
                // The current search text is sent as pname, UTF-8 form-encoded together with the
                // two fixed parameters.
                params.add(new BasicNameValuePair("pname", select_search_edit_online.getText().toString()));//搜索框
                httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // On any status other than 200 only a log line is written and the handler is not
                // called, so the list stays as it was left.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {

                    String response = EntityUtils.toString(httpResponse.getEntity());
                    HashMap<Integer, JSONObject> found = new HashMap<Integer, JSONObject>();

                    JSONObject jsonObject = null;
                    // If the body is not valid JSON or lacks a "data" array, found stays empty or
                    // holds the rows parsed so far, and it is still posted, so the list shows
                    // exactly that.
                    try {
                        jsonObject = new JSONObject(response);

                        Log.d("gxy","jsonObject:"+jsonObject);

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject type = (JSONObject) jsonArray.get(i);
                            // Keys are array positions, e.g. a three-item array fills keys 0, 1
                            // and 2.
                            found.put(i, type);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //下载完成后，发送消息刷新listView
                    handler.obtainMessage(0, found).sendToTarget();
                } else {
                    Log.d("gxy", "httpResponse.getStatusLine().getStatusCode():" + httpResponse.getStatusLine().getStatusCode());
                }
            } catch (ClientProtocolException e) {
                // Network failures are only printed; no message is posted, so the list keeps what
                // it held.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Only afterTextChanged reacts to typing; this callback and onTextChanged are required by
     * TextWatcher and do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //编辑框改变前

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //编辑框改变时

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change, including deleting all the text, and starts a new thread each
        // time; whichever response the handler receives last is the one shown.
        content.clear();//清除缓存数据
        new Thread(runnable).start();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
