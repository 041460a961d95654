/*
 * Shows a list of Reservation entries as rows and lets the doctor accept or refuse each pending
 * one. getView fills a row from the entry at its position, turning the sex and style codes into
 * labels and the second-based timestamps into dates. Each accept or refuse tap posts the entry's
 * ap_id to the server on a new thread. A status of "1" in the JSON reply makes the main thread set
 * the entry's style and call notifyDataSetChanged, which redraws the row as accepted or refused.
 * The list given to the constructor is held as is, so the adapter and its owner share the same
 * entries.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.bean.Reservation;
import com.example.healthandbeautydoctor.common.DomainName;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationAdapter extends BaseAdapter {
    private Context context;
    /**
     * Rows index straight into this list, so position n shows content.get(n); the click threads
     * read entries from it and the main-thread callbacks write each entry's style.
     */
    private List<Reservation> content;
    private DomainName domainName = new DomainName();
    /**
     * One client is shared by every click thread this adapter starts, for both the accept and the
     * refuse requests.
     */
    private HttpClient httpClient = new DefaultHttpClient();

    public ReservationAdapter(List<Reservation> content, Context contet) {
        this.content = content;
        this.context = contet;
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int i) {
        return content.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Holds the row's views after lookup; ll_ll contains the accept and refuse buttons, and style
     * is the status text shown in their place once a reservation has been answered.
     */
    private class ViewHolder{
        TextView name;
        TextView sex;
        TextView age;
        TextView content;
        TextView time;
        LinearLayout ll_ll;
        TextView agree;
        TextView refuse;
        TextView style;
        TextView addtime;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // holder starts as null, so the first branch runs on each call: a new reservation_item row
        // is inflated, and its views are looked up, stored in a new holder and tagged onto it.
        ViewHolder holder=null;
        if(holder==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(com.example.healthandbeautydoctor.R.layout.reservation_item,null,false);
            holder.name=(TextView)view.findViewById(com.example.healthandbeautydoctor.R.id.reservation_name_text);
            holder.sex=(TextView)view.findViewById(com.example.healthandbeautydoctor.R.id.reservation_sex_text);
            holder.age=(TextView)view.findViewById(com.example.healthandbeautydoctor.R.id.reservation_age_text);
            holder.content=(TextView)view.findViewById(R.id.reservation_disease_history_text);
            holder.time=(TextView)view.findViewById(R.id.reservation_time_text);
            holder.ll_ll=(LinearLayout) view.findViewById(R.id.ll_ll);
            holder.agree=(TextView)view.findViewById(R.id.tv_agree);
            holder.refuse=(TextView)view.findViewById(R.id.tv_refuse);
            holder.style=(TextView)view.findViewById(R.id.tv_style);
            holder.addtime=(TextView)view.findViewById(R.id.reservation_addtime_text);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }

        holder.name.setText(content.get(position).getName());
        // Sex code "0" shows 女 (female) and "1" shows 男 (male); any other value leaves the text as
        // it was.
        if(content.get(position).getSex().equals("0")){
            holder.sex.setText("女");
        }else if (content.get(position).getSex().equals("1")){
            holder.sex.setText("男");
        }
        holder.age.setText(content.get(position).getAge());
        holder.content.setText(content.get(position).getContent());
        // Both timestamps are stored as seconds and multiplied by 1000 for Date, so "90" becomes
        // 90000 ms. The appointment time uses a pattern whose minutes are the literal "00", so it
        // shows only the whole hour, while the time the request was added keeps its real minutes.
        // Long.parseLong throws NumberFormatException for a value that is not a plain integer.
        SimpleDateFormat simpleDateFormat1=new SimpleDateFormat("yyyy/MM/dd HH:00");
        Date date2=new Date(Long.parseLong( content.get(position).getAddtime())*1000);
        SimpleDateFormat formatter_time_show = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date=new Date(Long.parseLong( content.get(position).getTime())*1000);
        holder.time.setText(simpleDateFormat1.format(date));
        holder.addtime.setText(formatter_time_show.format(date2));

        // Style "0" means not yet answered: the accept and refuse buttons show and the status text
        // hides. "1" and "2" hide the buttons and show 已接受 (accepted) or 已拒绝 (refused). Any other
        // value leaves both views as they were at inflation.
        if(content.get(position).getStyle().equals("0")){
            holder.ll_ll.setVisibility(View.VISIBLE);
            holder.style.setVisibility(View.GONE);
        }else if(content.get(position).getStyle().equals("1")){
            holder.style.setText("已接受");
            holder.style.setVisibility(View.VISIBLE);
            holder.ll_ll.setVisibility(View.GONE);
        }else if(content.get(position).getStyle().equals("2")){
            holder.style.setText("已拒绝");
            holder.ll_ll.setVisibility(View.GONE);
            holder.style.setVisibility(View.VISIBLE);
        }

        // The listener captures the final position, so the request and the later style update
        // apply to the entry this row was drawn for.
        holder.agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network call runs on its own thread because Android does not allow network
                // I/O on the main thread.
                new Thread(){
                    @Override
                    public void run() {

                        // Form-encoded POST to the controller URL with action my_appointment_pass,
                        // carrying only the reservation's ap_id in UTF-8.
                        HttpPost httpPost = new HttpPost(domainName.domainName + DomainName.controller+"&a=my_appointment_pass");
                        List<NameValuePair> nameValuePairs = new ArrayList<>();
                        nameValuePairs.add(new BasicNameValuePair("ap_id",content.get(position).getAp_id()));
                        try {
                            HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                            httpPost.setEntity(entity);
                            HttpResponse response = httpClient.execute(httpPost);
                            // Any reply other than HTTP 200 ends the thread with no toast and no
                            // change to the row; I/O errors are only printed below.
                            if(response.getStatusLine().getStatusCode()==200){
                                String string = EntityUtils.toString(response.getEntity());
                                String judge = "";
                                String message = "";
                                JSONObject object = null;
                                // If the body is not JSON or lacks status or message, the values
                                // read so far are kept, so judge may stay "" and the failure toast
                                // shows an empty or partial message.
                                try {
                                    object = new JSONObject(string);
                                    judge = object.getString("status");
                                    message = object.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Toast needs a Looper on the calling thread, so this worker
                                // prepares one, shows the toast, then runs its own loop until the
                                // delayed quit stops it.
                                Looper.prepare();
                                if ("1".equals(judge.trim())) {
                                    // the row changes only once the server has taken the answer
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The style change and notifyDataSetChanged run on the
                                            // main thread, where the data behind the list must
                                            // change; the redraw then takes the style "1" branch
                                            // above.
                                            content.get(position).setStyle("1");
                                            ReservationAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }
                                // The quit is posted to this worker's own Looper, so Looper.loop
                                // below returns after 10000 ms and the thread can finish; without
                                // it the loop would never end.
                                new Handler().postDelayed(Looper.myLooper()::quit, 10000);
                                Looper.loop();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();


            }
        });
        // Refusal follows the same path as acceptance, but posts to action my_appointment_not_pass
        // and, on a status of "1", sets the style to "2", so the row shows 已拒绝.
        holder.refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(){
                    @Override
                    public void run() {

                        HttpPost httpPost = new HttpPost(domainName.domainName + DomainName.controller+"&a=my_appointment_not_pass");
                        List<NameValuePair> nameValuePairs = new ArrayList<>();
                        nameValuePairs.add(new BasicNameValuePair("ap_id",content.get(position).getAp_id()));
                        try {
                            HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                            httpPost.setEntity(entity);
                            HttpResponse response = httpClient.execute(httpPost);
                            if(response.getStatusLine().getStatusCode()==200){
                                String string = EntityUtils.toString(response.getEntity());
                                String judge = "";
                                String message = "";
                                JSONObject object = null;
                                try {
                                    object = new JSONObject(string);
                                    judge = object.getString("status");
                                    message = object.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Looper.prepare();
                                if ("1".equals(judge.trim())) {
                                    // the row changes only once the server has taken the answer
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the main thread for the same reason as in
                                            // the accept case.
                                            content.get(position).setStyle("2");
                                            ReservationAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }
                                // As in the accept case, the worker's loop ends ten seconds later.
                                new Handler().postDelayed(Looper.myLooper()::quit, 10000);
                                Looper.loop();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });


        return view;
    }
}
