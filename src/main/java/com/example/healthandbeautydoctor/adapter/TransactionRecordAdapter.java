/*
 * Lists account transactions parsed from a JSON reply string, one row per element of its data
 * array. The constructor fills a map keyed by index, and getView shows each record's time, amount
 * and note, with a plus or minus sign chosen by its style code.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionRecordAdapter extends BaseAdapter {
    LayoutInflater inflater;
    HashMap<Integer, JSONObject> content;
    String type;

    /**
     * The context is used only to get the layout inflater; the string is parsed at once, so the
     * adapter keeps the parsed records, not the text.
     */
    public TransactionRecordAdapter(Context context,String content) {
        this.inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.content=new HashMap<>();
        init(content);
    }


    /**
     * Each element of data is stored under its index, so keys run from 0 to length-1 and match
     * getCount. If the text is not JSON or has no data array, parsing stops there and the rows
     * already stored are kept, possibly none.
     */
    private void init(String content){
        JSONObject object=null;
        try {
            object=new JSONObject(content);
            JSONArray jsonArray=object.getJSONArray("data");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject object1=(JSONObject)jsonArray.get(i);
                this.content.put(i,object1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if(view==null){
            view=inflater.inflate(R.layout.transaction_record_item,null);
        }
        TextView timeText=(TextView)view.findViewById(R.id.transaction_record_time_text);
        TextView addText=(TextView)view.findViewById(R.id.transaction_record_add_text);
        TextView minusText=(TextView)view.findViewById(R.id.transaction_record_minus_text);
        TextView amountConsumptionText=(TextView)view.findViewById(R.id.transaction_record_amount_consumption_text);
        TextView revenueText=(TextView)view.findViewById(R.id.transaction_record_revenue_text);
        TextView nameText=(TextView)view.findViewById(R.id.transaction_record_name_text);
        TextView couponText=(TextView)view.findViewById(R.id.transaction_record_coupon_text);
        try {
            String time=content.get(i).getString("addtime");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // addtime holds seconds and is multiplied by 1000L for Date, so "3600" becomes 3600000
            // ms. Long.valueOf throws NumberFormatException on non-numeric text, which the
            // JSONException catch below does not handle.
            long lcc_time = Long.valueOf(time);
            String smallTime = sdf.format(new Date(lcc_time * 1000L));
            timeText.setText(smallTime);

            String amountConsumption=content.get(i).getString("money");
            amountConsumptionText.setText(amountConsumption);
            String name=content.get(i).getString("msg");
           nameText.setText(name);
            String style=content.get(i).getString("style");
            // Style "0" shows the add sign and "1" the minus sign; other values leave the signs as
            // they were, which on a recycled row means the previous record's.
            if(style.equals("0")){
                addText.setVisibility(View.VISIBLE);
                minusText.setVisibility(View.GONE);
            }else if(style.equals("1")){
                addText.setVisibility(View.GONE);
                minusText.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
