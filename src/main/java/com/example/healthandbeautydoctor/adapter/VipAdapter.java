/*
 * Fills a ListView with member rows from a map of JSON objects keyed by position, and reuses a
 * recycled row view when the ListView passes one in. getView looks up the child views on every
 * call, then writes the user name, sex and age, plus an end time formatted from Unix seconds.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VipAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    HashMap<Integer,JSONObject> content;

    public VipAdapter(Context context, HashMap<Integer,JSONObject> content){
        // Obtained once from the context's system service and reused for every row.
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
        this.content=content;

    }


    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only a null view is inflated; a recycled one keeps its old text until each field is
        // overwritten below, so a JSON failure partway leaves earlier values in the later fields.
        if(view==null){
            view=inflater.inflate(R.layout.vip_item,null);
        }
        ImageView vipHeadImage = (ImageView) view.findViewById(R.id.vip_head_image);
        TextView vipNameText = (TextView) view.findViewById(R.id.vip_name_text);
        TextView vipSexText = (TextView) view.findViewById(R.id.vip_sex_text);
        TextView vipAgeText = (TextView) view.findViewById(R.id.vip_age_text);
        TextView vipDiseaseHistoryText = (TextView) view.findViewById(R.id.vip_disease_history_text);
        TextView vipTimeText = (TextView) view.findViewById(R.id.vip_time_text);
        DomainName dn=new DomainName();
        try {
            String pic= content.get(position).getString("pic");
            String name=content.get(position).getString("user");
            vipNameText.setText(name);
            String sex= content.get(position).getString("sex");
            vipSexText.setText(sex);
            String age= content.get(position).getString("age");
            vipAgeText.setText(age);
            String time= content.get(position).getString("endtime");

            //对日期进行格式化
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // endtime is in seconds, e.g. "1600000000" times 1000 gives the millisecond value Date
            // expects; Long.valueOf throws NumberFormatException on non-numeric text, which is not
            // caught here.
            long lcc_time = Long.valueOf(time);
            String smallTime = sdf.format(new Date(lcc_time * 1000));
            vipTimeText.setText(smallTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return view;
    }
}
