/*
 * Registers a new patient from a form and reports the server's answer. onCreate finds the views
 * first and then attaches the listeners. A click on the finish button copies the form values into
 * fields, picks a sex code and starts a worker thread that runs runnable. The worker posts the
 * values, with the doctor id from shared preferences, as a UTF-8 form. It reads the status and
 * message from the JSON reply, shows the message as a toast, and closes the screen when the status
 * is "1".
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来创建患者
 */
public class CreatePatient extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Form inputs for name, age, phone, address and note, read again on each click of the finish
     * button.
     */
    private EditText et_create_name, et_create_age, et_create_phone, et_create_address, et_create_lable;
    private Button btn_create_end;
    /**
     * Set on the UI thread when the finish button is clicked and read by the worker thread; judge
     * and message keep the status and message from the last reply that was parsed.
     */
    private String username, sex, age, phone, address, u_mark, judge;
    private RadioGroup rg_create_sex;
    private RadioButton rb_sex_nan, rb_sex_nv;
    private LinearLayout ll_createpatient_back;
    /**
     * Doctor id stored under "userid" in the "user" preferences; it stays null when nothing is
     * stored, and is then posted as doc_id anyway.
     */
    private String docId;
    private SharedPreferences preferences;
    private String message;

    /**
     * Supplies the base address and controller part that runnable joins to form the request URL.
     */
    DomainName domainName = new DomainName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar must be removed before setContentView, because Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_patient);
        // initView must run before initEvent, since initEvent attaches listeners to the views that
        // initView looks up.
        initView();
        initEvent();
    }

    /**
     * 获取docId
     */
    private void initEvent() {
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        docId = preferences.getString("userid", null);
        btn_create_end.setOnClickListener(this);
        rg_create_sex.setOnCheckedChangeListener(this);
        ll_createpatient_back.setOnClickListener(this);
    }


    private void initView() {
        et_create_name = ((EditText) findViewById(R.id.et_create_name));//姓名
        et_create_age = ((EditText) findViewById(R.id.et_create_age));//年龄
        et_create_phone = ((EditText) findViewById(R.id.et_create_phone));//手机
        et_create_address = ((EditText) findViewById(R.id.et_create_address));//地址
        et_create_lable = ((EditText) findViewById(R.id.et_create_lable));//标注
        btn_create_end = ((Button) findViewById(R.id.btn_create_end));//完成按钮
        rg_create_sex = ((RadioGroup) findViewById(R.id.rg_create_sex));//性别单选按钮组
        rb_sex_nan = ((RadioButton) findViewById(R.id.rb_sex_nan));//男
        rb_sex_nv = ((RadioButton) findViewById(R.id.rb_sex_nv));//女
        ll_createpatient_back = (LinearLayout) findViewById(R.id.ll_createpatient_back);//关闭按钮
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // The back area just closes the screen; only the finish button starts a request.
        switch (v.getId()) {
            case R.id.ll_createpatient_back:
                CreatePatient.this.finish();
                break;
            //创建新用户
            case R.id.btn_create_end:
                //姓名
                username = et_create_name.getText().toString();
                //性别："1" 男，"0" 女
                if (rg_create_sex.getCheckedRadioButtonId() == R.id.rb_sex_nv) {
                    sex = "0";
                } else {
                    sex = "1";
                }
                //年龄
                age = et_create_age.getText().toString();
                //电话
                phone = et_create_phone.getText().toString();
                //地址
                address = et_create_address.getText().toString();
                //标注
                u_mark = et_create_lable.getText().toString();

                //开启线程
                new Thread(runnable).start();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Sets both buttons explicitly from the checked id, so the male and female buttons always
        // show the opposite state of each other.
        switch (checkedId) {
            case R.id.rb_sex_nan:
                rb_sex_nan.setChecked(true);
                rb_sex_nv.setChecked(false);
                break;
            case R.id.rb_sex_nv:
                rb_sex_nan.setChecked(false);
                rb_sex_nv.setChecked(true);
                break;
        }
    }

    /**
     * 新增患者
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            try {
                HttpClient httpClient = new DefaultHttpClient();
                // The action value my_patient_add_by_info is added to the base address and
                // controller as query parameter a.
                HttpPost httpPost = new HttpPost(domainName.domainName + domainName.controller + "&a=my_patient_add_by_info");
                List<NameValuePair> new_pat_add = new ArrayList<>();
                new_pat_add.add(new BasicNameValuePair("doc_id", docId));
                new_pat_add.add(new BasicNameValuePair("username", username));
                new_pat_add.add(new BasicNameValuePair("sex", sex));
                new_pat_add.add(new BasicNameValuePair("age", age));
                new_pat_add.add(new BasicNameValuePair("phone", phone));
                new_pat_add.add(new BasicNameValuePair("address", address));
                new_pat_add.add(new BasicNameValuePair("u_mark", u_mark));
                // UTF-8 form encoding keeps non-ASCII text, such as Chinese names or addresses,
                // intact in the body.
                httpPost.setEntity(new UrlEncodedFormEntity(new_pat_add, "UTF-8"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Only an HTTP 200 reply is parsed and answered with a toast; any other status is
                // only logged.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {

                    //返回的数据
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws when the key is missing; the catch then leaves judge
                        // and message with their earlier values, which are null on the first
                        // request.
                        judge = jsonObject.getString("status");
                        message = jsonObject.getString("message");
                        Log.e("CreatePatient", "jsonObject:" + jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Toast needs a Looper on the calling thread, and this worker thread has none.
                    // Looper.loop() then runs it while the toast shows and quits 10 s later, so
                    // the thread ends.
                    Looper.prepare();
                    //新增成功
                    if (judge != null && "1".equals(judge.trim())){
                        // The status is trimmed, so " 1 " also counts as success; the screen then
                        // closes, and finish may be called from this worker thread.
                        Toast.makeText(CreatePatient.this,message,Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                     // Any other status shows the server's message and leaves the form open, so
                     // the user can correct it and click again.
                     Toast.makeText(CreatePatient.this,message,Toast.LENGTH_SHORT).show();
                    }
                    new Handler().postDelayed(Looper.myLooper()::quit, 10000);
                    Looper.loop();
                } else {
                    // A non-200 reply gives the user no feedback; the code only appears in the
                    // log.
                    Log.d("gxy", "httpResponse.getStatusLine().getStatusCode():" + httpResponse.getStatusLine().getStatusCode());
                }
            } catch (ClientProtocolException e) {
                // Network and protocol failures are only printed, so the user sees no message and
                // the form stays open.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

}
