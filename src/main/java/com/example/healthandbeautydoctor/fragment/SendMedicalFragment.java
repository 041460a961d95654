/*
 * Loads a patient's record list for the signed-in doctor and shows it in a ListView. onCreateView
 * reads the patient id from the fragment arguments and the doctor id from the "user" preferences,
 * then starts a background thread running runnable. That thread posts both ids as a UTF-8 form,
 * copies each object of the reply's "data" array into content by index, and messages handler.
 * handler then builds a SendmedicalAdapter from content and doc_id and sets it on listView.
 * content is filled on the worker thread and read in handleMessage.
 */
package com.example.healthandbeautydoctor.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.SendmedicalAdapter;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMedicalFragment extends Fragment {
    private String doc_id;
    private ListView listView;
    private String patientId;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Keys are the positions in the reply's "data" array, so a reply with three objects gives keys
     * 0, 1 and 2.
     */
    private HashMap<Integer, JSONObject> content = new HashMap<Integer, JSONObject>();

    /**
     * Built with no Looper argument, so handleMessage runs on the thread that creates the
     * fragment, which is where listView may be touched; the message contents are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SendmedicalAdapter sendmedicalAdapter = new SendmedicalAdapter(getActivity(), content, doc_id);
            listView.setAdapter(sendmedicalAdapter);
            super.handleMessage(msg);
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_medical, container, false);
        listView = (ListView) view.findViewById(R.id.lv_send);

        // Arguments must be set with an "Id" string, or getArguments() gives null and this line
        // throws.
        patientId = getArguments().getString("Id");
        Log.e("----2222------", patientId);

        preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Null when no "userid" has been stored; the value is sent as-is in the doc_id form field.
        doc_id = preferences.getString("userid", null);

        // Started only after listView, patientId and doc_id are set, since runnable and handler
        // read all three.
        new Thread(runnable).start();
        return view;
    }

    DomainName domainName = new DomainName();

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // The action is chosen by the "a" query parameter appended to the shared
                // controller path.
                HttpPost httpPost = new HttpPost(domainName.domainName + domainName.controller + "&a=doc_rec_order_delivery_list");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("doc_id", doc_id));
                nameValuePairs.add(new BasicNameValuePair("uid", patientId));
                Log.e("zheshi doc_id", "--------------------" + doc_id);
                Log.e("zheshi uid", "--------------------" + patientId);
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse httpResponse = httpClient.execute(httpPost);

                // Only a 200 reply is parsed; any other status is just logged, so no adapter is
                // set.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = httpResponse.getEntity();
                    String str = EntityUtils.toString(entity);
                    JSONObject jsonObject;

                    try {
                        jsonObject = new JSONObject(str);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            content.put(i, jsonArray.getJSONObject(i));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sent even when JSON parsing failed, so the adapter is still built from
                    // whatever content holds.
                    handler.sendEmptyMessage(0);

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
