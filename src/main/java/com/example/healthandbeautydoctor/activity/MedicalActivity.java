/*
 * Shows the details of one case record, fetched by the id passed in the launching intent. onCreate
 * binds the views and starts a worker thread. That thread POSTs the id, reads the first element of
 * the response's data array into string fields and then posts an empty message to the handler. The
 * handler, on the main thread, copies those fields into the text views, turns the sex and effect
 * codes into labels, and loads up to five comma-separated images into the thumbnails. Tapping a
 * thumbnail swaps the scroll view for a full-size preview, and isfirstback decides whether the
 * next key press closes that preview or reaches the default key handling.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:病例详情页面
 */
public class MedicalActivity extends Activity implements View.OnClickListener {
    private LinearLayout back_layout_xiang;
    private ImageView dis_img1;
    private ImageView dis_img2;
    private ImageView dis_img3;
    private ImageView dis_img4;
    private ImageView dis_img5;
    private ImageView bigimg;
    private ScrollView scll;
    /**
     * Starts true, so on a freshly opened screen the first key press of any kind only clears the
     * flag and skips super.onKeyDown. Thumbnail taps set it again, and tapping the preview clears
     * it.
     */
    private boolean isfirstback = true;
    private Intent intent;
    TextView mrm_name_text;//姓名
    TextView mrm_sex_text;//性别
    TextView mrm_phone_text;//电话
    TextView mrm_age_text;//年龄
    TextView mrm_label_text;//标签
    TextView mrm_family_history_text;//家族史描述
    TextView mrm_condition_description_text;//病情描述
    TextView mrm_diagnosis_text;//治疗方案
    TextView mrm_effect_text;//治疗效果
    TextView mrm_course_text;//疗程
    TextView mrm_treatment_text;//治疗周期
    String name; //姓名
    String sex; //性别 1男,其他为女
    String age; //年龄
    String phone; //电话
    String mark;//标签
    String pic; // 病例图片
    String dc;//家族史
    String content;// 病情描述
    String diagnosis;//治疗方案
    String effect; //治疗效果
    String sdate; //疗程
    String ydate; //治疗周期
    String medical_id;//病例id
    String address;//地址
    /**
     * Stays null until the handler has split pic, which is why each thumbnail tap checks it first.
     * It then holds the relative image paths in order, and at most five of them are shown.
     */
    private String[] imgs;//图片
    String labelText = "";
    /**
     * Runs on the main thread after the worker posts message 0, which it does only once the JSON
     * parse has filled the fields.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Glide refuses loads for a destroyed activity, which the user may have left meanwhile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) return;
            mrm_name_text.setText(name);
            if (null != sex) {
                // Whitespace around the code is ignored, so " 1 " still shows 男. Every other
                // non-null value, including an empty one, shows 女, and a null sex leaves the view
                // as it was.
                if ("1".equals(sex.trim())) {
                    mrm_sex_text.setText("男");
                } else {
                    mrm_sex_text.setText("女");
                }
            }
            mrm_phone_text.setText(phone);
            mrm_age_text.setText(age);
            // 标签以 "|-|" 分隔
            String[] mark1 = mark.split("\\|-\\|");
            if (mark1 != null && mark1.length != 0) {
                for (int i = 0; i < mark1.length; i++) {
                    // labelText is a field and is never reset, so a second message would append the labels
                    // again.
                    labelText = labelText + mark1[i];
                }
                mrm_label_text.setText(labelText);
            }
            mrm_family_history_text.setText(dc);
            mrm_condition_description_text.setText(content);
            mrm_diagnosis_text.setText(diagnosis);
            // Only codes 1 to 4 have a label; any other value leaves the effect view unchanged.
            if ("1".equals(effect)) {
                mrm_effect_text.setText("无效");
            } else if ("2".equals(effect)) {
                mrm_effect_text.setText("有效");
            } else if ("3".equals(effect)) {
                mrm_effect_text.setText("显著");
            } else if ("4".equals(effect)) {
                mrm_effect_text.setText("痊愈");
            }
            // The values are shown as given with a unit appended: sdate "30" becomes "30天" and
            // ydate "3" becomes "3月".
            mrm_course_text.setText(sdate + "天");
            mrm_treatment_text.setText(ydate + "月");
            // Splits the relative paths on commas, so "a.jpg,b.jpg" gives two entries. An empty
            // pic still gives one empty entry, which loads the bare base URL into the first
            // thumbnail.
            imgs = pic.split("\\,");
            // Iteration j reloads images 0 to j, so the last iteration decides what every
            // thumbnail shows; with three paths the first image is requested three times. Indexes
            // from 5 up match no case, so paths past the fifth are never shown, and thumbnails
            // beyond the number of paths are not loaded.
            for (int j = 0; j < imgs.length; j++) {
                switch (j) {
                    case 0:
                        Glide.with(MedicalActivity.this).load(domainName.domainName + imgs[0]).into(dis_img1);
                        break;
                    case 1:
                        Glide.with(MedicalActivity.this).load(domainName.domainName + imgs[0]).into(dis_img1);
                        Glide.with(MedicalActivity.this).load(domainName.domainName + imgs[1]).into(dis_img2);
                        break;
                    case 2:
                        Glide.with(MedicalActivity.this).load(domainName.domainName + imgs[0]).into(dis_img1);
                        Glide.with(MedicalActivity.this).load(domainName.domainName + imgs[1]).into(dis_img2);
                        Glide.with(MedicalActivity.this).load(domainName.domainName + imgs[2]).into(dis_img3);
                        break;
                    case 3:
                        Glide.with(MedicalActivity.this).load(domainName.domainName + imgs[0]).into(dis_img1);
                        Glide.with(MedicalActivity.this).load(domainName.domainName + imgs[1]).into(dis_img2);
                        Glide.with(MedicalActivity.this).load(domainName.domainName + imgs[2]).into(dis_img3);
                        Glide.with(MedicalActivity.this).load(domainName.domainName + imgs[3]).into(dis_img4);
                        break;
                    case 4:
                        Glide.with(MedicalActivity.this).load(domainName.domainName + imgs[0]).into(dis_img1);
                        Glide.with(MedicalActivity.this).load(domainName.domainName + imgs[1]).into(dis_img2);
                        Glide.with(MedicalActivity.this).load(domainName.domainName + imgs[2]).into(dis_img3);
                        Glide.with(MedicalActivity.this).load(domainName.domainName + imgs[3]).into(dis_img4);
                        Glide.with(MedicalActivity.this).load(domainName.domainName + imgs[4]).into(dis_img5);
                        break;
                }
            }
        }
    };
    /**
     * Gives the base URL for the request and for every image. It is declared after handler, but it
     * is read only when a message or click arrives, after field initialisation has finished.
     */
    final DomainName domainName = new DomainName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before the content view is set, so this
        // call must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_records_management);
        intent = getIntent();
        // initView must run first, because initEvents attaches a listener to a bound view and
        // starts the worker whose message makes the handler write to the bound views.
        initView();
        initEvents();
    }

    private void initEvents() {
        if (intent != null) {
            // If the intent has no such extra, medical_id is null and the request below is still
            // sent.
            medical_id = intent.getStringExtra("medical_id");  //病例id
        }
        back_layout_xiang.setOnClickListener(this);
        // The fetch runs once per onCreate on a plain thread with no cancellation. The isDestroyed
        // check in the handler covers a result that arrives after the screen is gone, from API 17
        // on.
        new Thread(runnable).start();
    }

    /**
     * 绑定控件
     */
    private void initView() {
        mrm_name_text = (TextView) findViewById(R.id.mrm_name_text);
        mrm_sex_text = (TextView) findViewById(R.id.mrm_sex_text);
        mrm_phone_text = (TextView) findViewById(R.id.mrm_phone_text);
        mrm_age_text = (TextView) findViewById(R.id.mrm_age_text);
        mrm_label_text = (TextView) findViewById(R.id.mrm_label_text);
        mrm_family_history_text = (TextView) findViewById(R.id.mrm_family_history_text);
        mrm_condition_description_text = (TextView) findViewById(R.id.mrm_condition_description_text);
        mrm_diagnosis_text = (TextView) findViewById(R.id.mrm_diagnosis_text);
        mrm_effect_text = (TextView) findViewById(R.id.mrm_effect_text);
        mrm_course_text = (TextView) findViewById(R.id.mrm_course_text);
        mrm_treatment_text = (TextView) findViewById(R.id.mrm_treatment_text);
        back_layout_xiang = (LinearLayout) findViewById(R.id.back_layout_xiang);
        dis_img1 = (ImageView) findViewById(R.id.dis_img1);
        dis_img2 = (ImageView) findViewById(R.id.dis_img2);
        dis_img3 = (ImageView) findViewById(R.id.dis_img3);
        dis_img4 = (ImageView) findViewById(R.id.dis_img4);
        dis_img5 = (ImageView) findViewById(R.id.dis_img5);
        bigimg = (ImageView) findViewById(R.id.bigimg);
        scll = (ScrollView) findViewById(R.id.scll);
        // The back bar gets its listener in initEvents; all six image views here share the onClick
        // below.
        dis_img1.setOnClickListener(this);
        dis_img2.setOnClickListener(this);
        dis_img3.setOnClickListener(this);
        dis_img4.setOnClickListener(this);
        dis_img5.setOnClickListener(this);
        bigimg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout_xiang:
                finish();
                break;
            // Tapping the preview closes it and clears isfirstback, so the next back key goes
            // straight to the default handling.
            case R.id.bigimg:
                isfirstback = false;
                bigimg.setVisibility(View.GONE);
                scll.setVisibility(View.VISIBLE);
                break;
            // Each thumbnail opens its image full-screen, indexed by position. Before the images
            // have loaded, or past the last one, the tap does nothing. isfirstback is set so the
            // next back key closes the preview first.
            case R.id.dis_img1:
                if (imgs == null || imgs.length < 1) break;
                isfirstback = true;
                scll.setVisibility(View.GONE);
                bigimg.setVisibility(View.VISIBLE);
                Glide.with(this).load(domainName.domainName + imgs[0]).into(bigimg);
                break;
            case R.id.dis_img2:
                if (imgs == null || imgs.length < 2) break;
                isfirstback = true;
                scll.setVisibility(View.GONE);
                bigimg.setVisibility(View.VISIBLE);
                Glide.with(this).load(domainName.domainName + imgs[1]).into(bigimg);
                break;
            case R.id.dis_img3:
                if (imgs == null || imgs.length < 3) break;
                isfirstback = true;
                scll.setVisibility(View.GONE);
                bigimg.setVisibility(View.VISIBLE);
                Glide.with(this).load(domainName.domainName + imgs[2]).into(bigimg);
                break;
            case R.id.dis_img4:
                if (imgs == null || imgs.length < 4) break;
                isfirstback = true;
                scll.setVisibility(View.GONE);
                bigimg.setVisibility(View.VISIBLE);
                Glide.with(this).load(domainName.domainName + imgs[3]).into(bigimg);
                break;
            case R.id.dis_img5:
                if (imgs == null || imgs.length < 5) break;
                isfirstback = true;
                scll.setVisibility(View.GONE);
                bigimg.setVisibility(View.VISIBLE);
                Glide.with(this).load(domainName.domainName + imgs[4]).into(bigimg);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the flag is set, one key press of any code is consumed here. It clears the flag,
        // closes the preview only if it was the back key, and returns false without calling super.
        // So a volume press while the preview is open clears the flag, and the following back
        // press leaves the preview on screen and reaches super.onKeyDown.
        if (isfirstback) {
            isfirstback = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                bigimg.setVisibility(View.GONE);
                scll.setVisibility(View.VISIBLE);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 创建子线程访问网络
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // The endpoint is the base URL plus the controller query with the action appended;
                // the record id goes in the form body as ucid.
                HttpPost httpPost = new HttpPost(domainName.domainName + domainName.controller + "&a=user_case_info");
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("ucid", medical_id));
                // UTF-8 form encoding keeps non-ASCII values intact in the body.
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Any status other than 200 is only logged.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.e("gxy", "jsonObject:" + jsonObject);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Only the first element of data is read. An empty array throws
                        // JSONException here, before any field changes, and no message is sent.
                        JSONObject userinfo = jsonArray.getJSONObject(0).getJSONObject("userinfo");
                        // Each getString throws if its key is absent. Fields read before that keep
                        // their new values, but without the message they are never shown.
                        name = userinfo.getString("user");  //姓名
                        sex = userinfo.getString("sex");    //性别
                        age = userinfo.getString("age");    //年龄
                        phone = userinfo.getString("phone"); //电话
                        mark = userinfo.getString("u_mark");      //标签
                        System.out.println(mark);
                        pic = jsonArray.getJSONObject(0).getString("pic");  //病例图片
                        dc = jsonArray.getJSONObject(0).getString("dc");    //家族史
                        content = jsonArray.getJSONObject(0).getString("content"); //病情描述
                        diagnosis = jsonArray.getJSONObject(0).getString("diagnosis"); //治疗方案
                        effect = jsonArray.getJSONObject(0).getString("effect");    //治疗效果
                        sdate = jsonArray.getJSONObject(0).getString("sdate");      //疗程
                        ydate = jsonArray.getJSONObject(0).getString("ydate");      //治疗周期
                        // The message is sent only when every field was read. After a JSON failure,
                        // a non-200 status code or an IO error, nothing is posted and the screen
                        // stays empty.
                        handler.sendEmptyMessage(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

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
