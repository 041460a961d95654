/*
 * Lists doctors held as JSON objects keyed by row index, showing each one's picture, name,
 * hospital and phone. getView loads the picture through Glide from the server's base address plus
 * the entry's pic path. getId lets the caller map a tapped row back to the doctor's id string.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;
import com.shitou.circleImageView.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectDoctorAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Keys must run from 0 to size-1, since getCount uses the map size and rows look up
     * content.get(position) by that index.
     */
    HashMap<Integer, JSONObject> content;
    private Context context;

    public SelectDoctorAdapter(Context context, HashMap<Integer, JSONObject> content) {
        this.inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
        this.content=content;
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every row; callers use getId to get a row's id.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns the entry's "id" as a string, or "" if the entry has no such key.
     */
    public String getId(int position){
        String id="";
            try {
                id=content.get(position).getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return id;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused and its fields are overwritten below; if a key is missing, the
        // fields after it keep the previous doctor's values.
        if(view==null){
            view=inflater.inflate(R.layout.cooperative_doctor_list_item,null);
        }
        CircleImageView headImageView=(CircleImageView) view.findViewById(R.id.select_head_image);
        TextView nameTextView=(TextView) view.findViewById(R.id.select_name_text);
        TextView hospitalTextView=(TextView) view.findViewById(R.id.select_hospital_text);
        TextView likeTextView=(TextView) view.findViewById(R.id.select_doctor_like_text);
        try {
            // pic is appended to DomainName.domainName unchanged, so it must be a path that joins
            // onto that base.
            String picture_url=DomainName.domainName+content.get(i).getString("pic");
            Glide.with(context)
                   .load(picture_url)
                   .into(headImageView);
            nameTextView.setText(content.get(i).getString("user"));
            hospitalTextView.setText(content.get(i).getString("hospital"));
            // The view named for likes shows the phone field.
            likeTextView.setText(content.get(i).getString("phone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
