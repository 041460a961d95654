/*
 * Feeds a ListView with treatment records held as JSON objects in a map keyed by row position.
 * getCount and getItem read that map directly, and getView builds each row from the treatment_item
 * layout: it fills in the diagnosis, the hospital and a formatted treatment time, then loads up to
 * five comma-separated picture paths into the row's image views through Glide, each path prefixed
 * with DomainName.domainName. The map is kept by reference, so the caller's later changes to it
 * are what getCount and getView read.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TreatmentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Rows are looked up by an Integer key equal to the list position, so keys must run from 0 to
     * size()-1; a gap makes content.get return null and getView throw.
     */
    private HashMap<Integer,JSONObject> content;

    /**
     * Caches a row's child views so findViewById runs once per inflated row; the holder is
     * attached to the row with setTag.
     */
    private class ViewHolder{
        TextView content;
        TextView hospital;
        TextView time;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        ImageView img4;
        ImageView img5;
    }

    public TreatmentAdapter(Context context,HashMap<Integer,JSONObject> content){
        this.context=context;
        this.content=content;
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the JSONObject stored under the position key, or null when no such key exists.
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreatmentAdapter.ViewHolder viewHolder = null;
        // Always inflates a fresh row view
        if (null == viewHolder) {
            viewHolder = new TreatmentAdapter.ViewHolder();
            // Inflated with a null root, so the ListView's layout parameters are not applied from
            // the layout's root element.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.treatment_item,
                    null, false);
            viewHolder.content= (TextView) convertView.findViewById(R.id.tv_diagnosis);
            viewHolder.hospital= (TextView) convertView.findViewById(R.id.tv_z_hos);
            viewHolder.time= (TextView) convertView.findViewById(R.id.tv_z_time);
            viewHolder.img1= (ImageView) convertView.findViewById(R.id.iv_z_img1);
            viewHolder.img2= (ImageView) convertView.findViewById(R.id.iv__z_img2);
            viewHolder.img3= (ImageView) convertView.findViewById(R.id.iv_z_img3);
            viewHolder.img4= (ImageView) convertView.findViewById(R.id.iv_z_img4);
            viewHolder.img5= (ImageView) convertView.findViewById(R.id.iv_z_img5);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (TreatmentAdapter.ViewHolder) convertView.getTag();
        }
        try {
            viewHolder.content.setText("诊断："+content.get(position).getString("content"));
            viewHolder.hospital.setText("治疗医院："+content.get(position).getString("hospital"));
            SimpleDateFormat dfshi= new SimpleDateFormat("yyyy.MM.dd HH:mm");
            // addtime is a count of seconds, and multiplying by 1000 gives the milliseconds Date
            // expects, e.g. "1500000000" becomes 1500000000000; non-numeric text throws
            // NumberFormatException, which the JSONException handler below does not catch.
            Date datashi= new Date(Long.parseLong(content.get(position).getString("addtime"))*1000);
            viewHolder.time.setText("治疗时间："+ dfshi.format(datashi));
            String picture= content.get(position).getString("pic1");
            System.out.println("这是hihis的那份看你的"+picture);
            // Picture paths arrive as one comma-separated string; "a.jpg,b.jpg" splits into two
            // entries, and any entry past the fifth matches no case below and is not shown.
            String[] imges= picture.split("\\,");
            // Pass i loads paths 0 through i, starting at img1, so with two paths i=0 loads img1,
            // then i=1 loads img1 again and img2; image views past the path count keep their
            // layout default.
            for(int i=0;i<imges.length;i++){
                    switch (i){
                        case 0:
                           Glide.with(context).load(DomainName.domainName+imges[0]).into(viewHolder.img1);
                                break;
                        case 1:
                            Glide.with(context).load(DomainName.domainName+imges[0]).into(viewHolder.img1);
                            Glide.with(context).load(DomainName.domainName+imges[1]).into(viewHolder.img2);
                                break;
                        case 2:
                            Glide.with(context).load(DomainName.domainName+imges[0]).into(viewHolder.img1);
                            Glide.with(context).load(DomainName.domainName+imges[1]).into(viewHolder.img2);
                            Glide.with(context).load(DomainName.domainName+imges[2]).into(viewHolder.img3);
                            break;
                        case 3:
                            Glide.with(context).load(DomainName.domainName+imges[0]).into(viewHolder.img1);
                            Glide.with(context).load(DomainName.domainName+imges[1]).into(viewHolder.img2);
                            Glide.with(context).load(DomainName.domainName+imges[2]).into(viewHolder.img3);
                            Glide.with(context).load(DomainName.domainName+imges[3]).into(viewHolder.img4);
                            break;
                        case 4:
                            Glide.with(context).load(DomainName.domainName+imges[0]).into(viewHolder.img1);
                            Glide.with(context).load(DomainName.domainName+imges[1]).into(viewHolder.img2);
                            Glide.with(context).load(DomainName.domainName+imges[2]).into(viewHolder.img3);
                            Glide.with(context).load(DomainName.domainName+imges[3]).into(viewHolder.img4);
                            Glide.with(context).load(DomainName.domainName+imges[4]).into(viewHolder.img5);
                            break;
                    }
                }

        } catch (JSONException e) {
            // A missing JSON key stops filling at that field, and the row is still returned with
            // the fields set before it.
            e.printStackTrace();
        }
        DisplayMetrics dm = new DisplayMetrics();

        return convertView;
    }
}
