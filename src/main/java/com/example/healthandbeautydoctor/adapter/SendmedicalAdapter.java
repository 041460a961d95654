/*
 * Shows medicine orders, held as JSON objects keyed by row index, with their state, product,
 * quantity, price and creation time, and lets the doctor confirm shipment of an order. The style
 * and opstyle codes of each order pick the status text and whether the confirm button shows. A tap
 * on the button posts the doctor's id and the order's op_id on a new thread. The reply's status
 * goes back through a Handler to the main thread, which on "1" marks the order shipped in its JSON
 * and updates the row in place.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendmedicalAdapter extends BaseAdapter {
    /**
     * Keys must run from 0 to size-1; getItem and getView look orders up by position.
     */
    private HashMap<Integer, JSONObject> content;
    private Context context;
    private DomainName domainName = new DomainName();
    /**
     * Sent with every shipment request to identify the doctor confirming it.
     */
    private String doc_id;



    public SendmedicalAdapter(Context context,HashMap<Integer, JSONObject> content, String doc_id) {
        this.context = context;
        this.content = content;
        this.doc_id = doc_id;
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

    private static class ViewHolder{
        TextView id;
        TextView name;
        TextView num;
        TextView fahuo;
        TextView cost;
        TextView isfahuo;
        TextView time;
    }
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Because holder is null here, a new sendmedical_item row is inflated on each call and its
        // views are stored in a holder tagged onto it.
        ViewHolder holder=null;
        if(holder==null){
            holder=new ViewHolder();
            view=LayoutInflater.from(context).inflate(R.layout.sendmedical_item,null,false);
            holder.id=(TextView)view.findViewById(R.id.send_id);
            holder.name=(TextView)view.findViewById(R.id.tv_send_name);
            holder.num=(TextView)view.findViewById(R.id.tv_num);
            holder.cost=(TextView)view.findViewById(R.id.tv_cost);
            holder.isfahuo=(TextView)view.findViewById(R.id.isfahuo);
            holder.fahuo=(TextView)view.findViewById(R.id.tv_f);
            holder.time=(TextView)view.findViewById(R.id.tv_order_time);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }
        try {
            String style=content.get(position).getString("style");
            String opstyle=content.get(position).getString("opstyle");
            // Style "1" with opstyle "0" shows 待发货 (awaiting shipment) and the 确认发货 (confirm
            // shipment) button; with opstyle "1" it shows 等待病人收货 (waiting for the patient to
            // receive it) and hides the button. Another opstyle leaves both views as inflated.
            if("1".equals(style)){
                if("0".equals(opstyle)){//未发货
                    holder.isfahuo.setVisibility(View.VISIBLE);
                    holder.fahuo.setVisibility(View.VISIBLE);
                    holder.isfahuo.setText("待发货");
                    holder.fahuo.setText("确认发货");
                }else if("1".equals(opstyle)){//已发货
                    holder.isfahuo.setVisibility(View.VISIBLE);
                    holder.isfahuo.setText("等待病人收货");
                    holder.fahuo.setVisibility(View.GONE);
                }
            }else if("4".equals(style)){//申请退款
                if("0".equals(opstyle)){
                    holder.isfahuo.setVisibility(View.VISIBLE);
                    holder.isfahuo.setText("申请退款中");
                    holder.fahuo.setVisibility(View.GONE);
                }else if("1".equals(opstyle)){
                    holder.isfahuo.setVisibility(View.VISIBLE);
                    holder.isfahuo.setText("申请退款中");
                    holder.fahuo.setVisibility(View.GONE);
                }
            }else if("2".equals(style)){//已完成
                holder.isfahuo.setVisibility(View.VISIBLE);
                holder.isfahuo.setText("已完成");
                holder.fahuo.setVisibility(View.GONE);
            }else {
                holder.isfahuo.setVisibility(View.VISIBLE);
                holder.isfahuo.setText("已结束");
                holder.fahuo.setVisibility(View.GONE);
            }
            // The prefixes label the order number (订单编号), the quantity, the price in yuan and,
            // below, the creation time (订单创建).
            holder.id.setText("订单编号："+content.get(position).getString("order_num"));
            holder.name.setText(content.get(position).getString("p_name"));
            holder.num.setText("× "+content.get(position).getString("num"));
            holder.cost.setText("￥ "+content.get(position).getString("money"));
            // addtime holds seconds, so it is multiplied by 1000 before formatting; a value of
            // "60" becomes 60000 ms.
            SimpleDateFormat simpleDateFormat1=new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            Date date=new Date(Long.parseLong( content.get(position).getString("addtime"))*1000);
            holder.time.setText("订单创建："+simpleDateFormat1.format(date));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The handler and listener are anonymous classes, which can only capture effectively final
        // locals, and holder is assigned more than once.
        final ViewHolder finalViewHolder = holder;
        // Created in getView, which runs on the main thread, so this Handler is bound to the main
        // Looper and handleMessage can change the views.
        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // judge is "" when the reply could not be parsed, which falls to the failure toast
                // 发货失败.
                String judge = (String) msg.obj;
                if ("1".equals(judge.trim())) {
                    Toast.makeText(context, "发货成功", Toast.LENGTH_SHORT).show();
                    try {
                        // Writing opstyle "1" back into the order's JSON makes later getView calls
                        // for this position draw it as shipped, not only this row's current views.
                        content.get(position).put("opstyle", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finalViewHolder.isfahuo.setText("等待病人收货");
                    finalViewHolder.isfahuo.setVisibility(View.VISIBLE);
                    finalViewHolder.fahuo.setVisibility(View.GONE);
                } else {
                    Toast.makeText(context, "发货失败", Toast.LENGTH_SHORT).show();
                }
                super.handleMessage(msg);
            }
        };
        holder.fahuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(){
                    @Override
                    public void run() {

                        // Each tap builds its own client and request; the thread ends after one
                        // reply.
                        HttpClient httpClient=new DefaultHttpClient();
                        // Action doc_rec_order_delivery_true, with doc_id and op_id sent as UTF-8
                        // form fields.
                        String actionName = domainName.domainName + domainName.controller+"&a=doc_rec_order_delivery_true";
                        HttpPost httpPost=new HttpPost(actionName);
                        List<NameValuePair>nameValuePairs = new ArrayList<>();
                        NameValuePair docIdPair = new BasicNameValuePair("doc_id",doc_id);
                        nameValuePairs.add(docIdPair);

                        try {
                            // If the order has no op_id, the request is still sent with doc_id
                            // alone.
                            String oid = content.get(position).getString("op_id");
                            NameValuePair nameValuePair = new BasicNameValuePair("op_id", oid);
                            nameValuePairs.add(nameValuePair);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                            httpPost.setEntity(entity);
                            HttpResponse response = httpClient.execute(httpPost);
                            // A non-200 reply sends no message, so no toast appears and the row
                            // stays as it was; exceptions are only printed.
                            if(response.getStatusLine().getStatusCode()==200){
                                String string = EntityUtils.toString(response.getEntity());
                                String judge = "";
                                JSONObject object = null;
                                try {
                                    object = new JSONObject(string);
                                    judge = object.getString("status");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The status string travels as the message's obj to the
                                // main-thread handler above.
                                Message m =new Message();
                                m.obj=judge;
                                handler.sendMessage(m);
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
