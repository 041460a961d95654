/*
 * Shows one patient question with its replies and lets the doctor post a new reply. The asker's
 * avatar, name and time come from the intent, as does msg_id; the doctor id comes from the "user"
 * preferences. A background load posts both ids to u_d_msg and stores each "data" entry in content
 * by index. It gathers every entry's "msg" array into one list and passes it to handler, which
 * fills the question text from entry 0 and copies the replies into huifu, the list the adapter
 * shows. Sending posts the typed text to u_d_msg_ref on another thread; handler1 reports the
 * status and starts a fresh load. onCreate must call initView, then initEvent, then initData,
 * because the load's handler uses the adapter and huifu that initEvent creates.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.QuestionDatilAdapter;
import com.example.healthandbeautydoctor.common.DomainName;
import com.shitou.circleImageView.CircleImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * 问题详情页面
 */
public class QuestDatilActivity extends Activity implements View.OnClickListener {
    private TextView tv_name_this;
    private TextView tv_content_this;
    private TextView tv_send_this;
    private ListView listView;
    private String head;
    private String name;
    private String time;
    private CircleImageView cc_img;
    private TextView cc_name;
    private TextView cc_time;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String doc_id;
    private DomainName domainName = new DomainName();
    private HashMap<Integer, JSONObject> content  = new HashMap<>();
    private String msg_id;
    private EditText et_question_this;
    private LinearLayout back_layout_ss;
    private QuestionDatilAdapter adapter;
    /**
     * Replies collected from the "msg" array of every entry; the same list instance is given to
     * the adapter, so the handler fills it in place and it is never reassigned.
     */
    private List<JSONObject> huifu;
    /**
     * Send throttle in milliseconds. clicktimeend is set only when a send actually starts, so taps
     * rejected for empty text do not restart the 3-second window.
     */
    private long clicktimestart = 0;
    private long clicktimeend = 0;


    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is handled; entry 0 is taken to be the question being shown. It is
            // missing when "data" was empty or unreadable, and then nothing changes.
            if (msg.what == 0 && content.get(0) != null){
                try {
                    tv_name_this.setText(content.get(0).getJSONObject("user").getString("user"));
                    tv_content_this.setText(content.get(0).getString("content"));
                    huifu.clear();
                    // msg.obj is the replies list built by runnable for this load; clearing first
                    // means replies from an earlier load are not shown twice.
                    huifu.addAll((List<JSONObject>) msg.obj);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // Loads the question thread for msg_id as seen by this doctor; both ids go in the
                // UTF-8 form body.
                HttpPost httpPost = new HttpPost(domainName.domainName+domainName.controller+"&a=u_d_msg");
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("doc_id", doc_id));
                list.add(new BasicNameValuePair("msg_id", msg_id));

                httpPost.setEntity(new UrlEncodedFormEntity(list,"UTF-8"));

                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200){
                    String string = EntityUtils.toString(httpResponse.getEntity());
                    List<JSONObject> replies = new ArrayList<JSONObject>();
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        Log.d("gxy","jsonObject:"+jsonObject);
                        //获取json数组
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i=0;i<jsonArray.length();i++){
                            content.put(i,jsonArray.getJSONObject(i));
                            // An entry without a "msg" array throws here. The catch below then
                            // stops the loop, but the replies gathered so far are still sent to
                            // the handler.
                            JSONArray jsonArray1 = content.get(i).getJSONArray("msg");
                            if (jsonArray1.length()!=0) {
                                for (int j=0;j<jsonArray1.length();j++){
                                    // Collected in a list of this load's own; the handler puts
                                    // them in place of the shown replies.
                                    replies.add(jsonArray1.getJSONObject(j));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sent even after a parse failure. If entry 0 exists, the shown replies are
                    // then replaced by whatever was gathered, possibly none.
                    handler.obtainMessage(0, replies).sendToTarget();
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
    /**
     * Gets the reply result on the UI thread. The list is reloaded whether the reply succeeded or
     * failed.
     */
    private Handler handler1 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String s = (String) msg.obj;
            // The reload starts before the status is checked, so the list is refreshed after both
            // success and failure.
            new Thread(runnable).start();
            // s is "" when the reply was not JSON with a "status" field, which falls to the
            // failure toast. When the HTTP status is not 200, handler1 is never called and no
            // toast appears.
            if ("1".equals(s.trim())){
                Toast.makeText(QuestDatilActivity.this,"回复成功", Toast.LENGTH_SHORT).show();
                // The new reply shows up only when the reload started above delivers its message;
                // this call just redraws the current huifu.
                adapter.notifyDataSetChanged();
                et_question_this.setText("");
            } else {
                Toast.makeText(QuestDatilActivity.this,"回复失败", Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    };
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            HttpClient httpClient = new DefaultHttpClient();
            String url = domainName.domainName+domainName.controller+"&a=u_d_msg_ref";
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            try {
                // The asker's id is known only after the first load has filled entry 0. A reply
                // sent before that goes without "uid".
                if (content.get(0) != null) {
                    String uid = content.get(0).getJSONObject("user").getString("id");
                    params.add(new BasicNameValuePair("uid", uid));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.add(new BasicNameValuePair("msg_id", msg_id));
            params.add(new BasicNameValuePair("up_id", "0"));
            params.add(new BasicNameValuePair("doc_id", doc_id));
            params.add(new BasicNameValuePair("content", et_question_this.getText().toString()));
            HttpResponse response = null;
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                response = httpClient.execute(httpPost);
                if(response.getStatusLine().getStatusCode()==200){
                    String string = EntityUtils.toString(response.getEntity());
                    JSONObject jsonObject = null;
                    String status = "";
                    try {
                        jsonObject = new JSONObject(string);
                        // Stays "" if the body cannot be parsed or has no "status", and handler1
                        // still receives it.
                        status = jsonObject.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.obj = status;
                    handler1.sendMessage(message);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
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
        setContentView(R.layout.activity_quest_datil);
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        new Thread(runnable).start();
    }

    private void initEvent() {
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        doc_id = preferences.getString("userid", null);
        huifu = new ArrayList<>();
        Intent intent = getIntent();
        msg_id = intent.getStringExtra("msg_id");
        head = intent.getStringExtra("head");
        name = intent.getStringExtra("name");
        time = intent.getStringExtra("time");
        // The "head" extra is a path that is appended to the DomainName base to form the image
        // URL.
        Glide.with(QuestDatilActivity.this).load(domainName.domainName+head).into(cc_img);
        cc_name.setText(name);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // The "time" extra is read as seconds since the epoch and multiplied by 1000 for Date, so
        // "60" becomes 60000 ms. A missing or non-numeric extra makes parseLong throw here.
        Date date = new Date(Long.parseLong(time)*1000);
        cc_time.setText(sdf.format(date));
        tv_send_this.setOnClickListener(this);
        adapter = new QuestionDatilAdapter(QuestDatilActivity.this,huifu);
        listView.setAdapter(adapter);
        back_layout_ss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tv_name_this = (TextView) findViewById(R.id.tv_name_this);
        tv_content_this = (TextView) findViewById(R.id.tv_content_this);
        tv_send_this = (TextView) findViewById(R.id.tv_send_this);
        listView = (ListView) findViewById(R.id.huifu);
        et_question_this = (EditText) findViewById(R.id.et_question_this);
        back_layout_ss = (LinearLayout) findViewById(R.id.back_layout_ss);
        cc_img = (CircleImageView) findViewById(R.id.cc_img);
        cc_name = (TextView) findViewById(R.id.cc_name);
        cc_time = (TextView) findViewById(R.id.cc_time);
    }

    @Override
    public void onClick(View v) {
        clicktimestart = System.currentTimeMillis();
        // The first tap always passes because clicktimeend starts at 0. A tap 2000 ms after a send
        // gives 2000 < 3000 and is ignored without any message.
        if (clicktimestart-clicktimeend>=3000){
            // Only an exactly empty box is rejected; text made of spaces is sent.
            if ("".equals(et_question_this.getText().toString())){
                Toast.makeText(QuestDatilActivity.this,"回复不能为空", Toast.LENGTH_SHORT).show();
            } else {
                //发送回复
                new Thread(runnable2).start();
                clicktimeend = System.currentTimeMillis();
            }
        }
    }
}
