/*
 * Shows a searchable list of doctors and sends a request to add the tapped doctor under the stored
 * user id. onCreate and every text edit start runnable on a new thread. That thread posts the
 * search text, maps the reply's "data" array by index and passes the map to handler. handler runs
 * on the main thread, puts the map into content and builds a new adapter. A row tap copies the
 * adapter's id into addId, starts runnable2 and closes the screen at once, so the outcome is only
 * shown by a toast from that thread.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.SelectDoctorAdapter;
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
 * Acts as its own click, list-tap and text listener; of the three TextWatcher methods only
 * afterTextChanged does anything.
 */
public class SelectDoctorActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,
        TextWatcher{

    LinearLayout backLinearLayout;
    EditText searchEditText;
    ImageView searchImageView;
    ListView selectDoctorListView;
    SelectDoctorAdapter selectDoctorAdapter;
    /**
     * Keyed by position in the last "data" array. Cleared before each search, and filled by the
     * handler on the main thread with the map a background search made.
     */
    HashMap<Integer, JSONObject> content = new HashMap<>();



    /**
     * Read once in onCreate. It is null when the "user" preferences hold no "userid", and
     * runnable2 then sends that null as doc_id.
     */
    String uid; // 存入userid
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Written by runnable2 from the add reply. Both start non-null, so judge.trim() can still run
     * when parsing fails before either is set.
     */
    String judge = "";
    String message = "";
    /**
     * Set in onItemClick before runnable2 starts, which sends it as be_doc_id; that order must be
     * kept.
     */
    String addId;
    private ContentLoadingProgressBar cp_loading_d;
    private TextView tv_loading_d;

    /**
     * requestWindowFeature has to come before setContentView, so the title is removed first. The
     * first search starts only after initView, because runnable reads searchEditText. The field is
     * still empty then, so an empty name is posted.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coopertive_doctor_list);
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
        searchImageView = (ImageView)findViewById(R.id.select_search_image);
        selectDoctorListView = (ListView)findViewById(R.id.listview);
        cp_loading_d = (ContentLoadingProgressBar) findViewById(R.id.cp_loading_d);
        tv_loading_d = (TextView)findViewById(R.id.tv_loading_d);
    }

    private void initEvents(){

        backLinearLayout.setOnClickListener(this);
        selectDoctorListView.setOnItemClickListener(this);
        searchEditText.addTextChangedListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so it is bound to the
     * main Looper and handleMessage may touch views. msg.obj is the map one runnable call built: a
     * reply with three doctors gives keys 0, 1 and 2, which replace all of content. Nothing in
     * this class shows the loading views again, so they stay hidden after the first reply.
     */
    Handler handler = new Handler(){
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            content.clear();
            content.putAll((HashMap<Integer, JSONObject>) msg.obj);
            cp_loading_d.setVisibility(View.GONE);
            tv_loading_d.setVisibility(View.GONE);
            // A new adapter is made on every reply, so onItemClick reads ids through the adapter
            // of the latest reply shown.
            selectDoctorAdapter= new SelectDoctorAdapter(SelectDoctorActivity.this,content);
            selectDoctorAdapter.notifyDataSetChanged();
            selectDoctorListView.setAdapter(selectDoctorAdapter);
        };
    };

    DomainName domainName = new DomainName();
    /**
     * Posts the current search text as "name" and stores each element of "data" under its index.
     * If the JSON fails to parse, the handler is still signalled and shows the rows read before it.
     * Non-200 and IO failures only log, so the loading views stay visible.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                HttpClient httpClient = new DefaultHttpClient();//创建一个httpClient
                HttpPost httpPost = new HttpPost(domainName.domainName + domainName.controller + "&a=doctor_list");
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

                        // Each search fills its own map, so overlapping searches do not mix.
                        for (int i = 0;i<jsonArray.length();i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            rows.put(i,jsonObject1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sent even when rows is empty, so a reply whose "data" array is empty puts an
                    // empty map into content.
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
     * Posts the add request for addId under uid and shows the server's message in a toast. status
     * and message are read before data[0]. A reply with an empty "data" array therefore still sets
     * them before get(0) throws and is caught.
     */
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
        try {
            HttpClient httpClient = new DefaultHttpClient();//创建一个httpClient
            // doc_id and be_doc_id appear empty in the query string and again, with values, in the
            // form body.
            HttpPost httpPost = new HttpPost(domainName.domainName + domainName.controller + "&a=my_fri_doc_add&doc_id=&be_doc_id=" );
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("doc_id", uid));
            Log.d("gxy","FragmentCenter.id:"+uid);
            parameters.add(new BasicNameValuePair("be_doc_id", addId));
            Log.d("gxy","FragmentCenter.addId:"+addId);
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
                    JSONObject jsonObject1 = (JSONObject) jsonObject.getJSONArray("data").get(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Toast needs a Looper on this background thread. Looper.loop() runs while the
                // toast shows and is quit after its time. If parsing failed, judge keeps "" and the
                // failure branch runs.
                Looper.prepare();
                if ("1".equals(judge.trim())) {
                    Toast.makeText(SelectDoctorActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SelectDoctorActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                // The thread stays in loop() for 10 seconds, longer than a short toast lasts;
                // after quit, loop() returns and the thread ends.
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
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        addId = selectDoctorAdapter.getId(position);
        // finish() does not stop the thread just started: runnable2 goes on after the screen
        // closes and shows its toast with this activity as context.
        new Thread(runnable2).start();
        finish();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so typing starts one search thread per keystroke, and whichever
        // reply reaches handler last sets the list. content is cleared on the main thread before
        // the thread starts. Once an adapter exists, it is told of the change.
        content.clear();
        new Thread(runnable).start();
        // 首次加载完成前适配器尚未创建
        if (selectDoctorAdapter != null) {
            selectDoctorAdapter.notifyDataSetChanged();
        }
    }
}
