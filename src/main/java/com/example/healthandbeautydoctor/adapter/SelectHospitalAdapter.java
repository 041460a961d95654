/*
 * Lists hospitals held as JSON objects keyed by row index, showing a picture, name, description
 * and address for each. Pictures given as a "./" path are loaded from the server through Glide;
 * any other value shows the bundled hospital_head image instead. getId maps a row back to the
 * hospital's id string.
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

public class SelectHospitalAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * As in the doctor list, keys must run from 0 to size-1, because getCount uses the map size
     * and rows are looked up by position.
     */
    HashMap<Integer, JSONObject> content;
    private Context context;

    public SelectHospitalAdapter(Context context,HashMap<Integer, JSONObject> content) {
        this.inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
        this.content=content;
    }


    @Override
    public int getCount() {
        return content.size() ;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns the entry's "id", or "" when the key is missing.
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view==null){
            view=inflater.inflate(R.layout.cooperative_hospital_list_item,null);
        }
        CircleImageView headImageView=(CircleImageView) view.findViewById(R.id.select_head_image);
        TextView nameTextView=(TextView) view.findViewById(R.id.select_name_text);
        TextView introTextView=(TextView) view.findViewById(R.id.select_intro_text);
        TextView addressTextView=(TextView) view.findViewById(R.id.select_address_text);
        try {
            String picture_url=content.get(i).getString("picture");
            // Only values starting with "./" are treated as server paths; the leading dot is
            // dropped, so "./up/a.jpg" becomes DomainName.domainName + "/up/a.jpg".
            if(picture_url!=null&&!picture_url.equals("")&&picture_url.startsWith("./")){
                picture_url= DomainName.domainName+picture_url.substring(1);
                Glide.with(context)
                        .load(picture_url)
                        .into(headImageView);
            }else{
                // Clearing first stops a Glide load still pending from a recycled row's earlier
                // hospital from replacing the placeholder later.
                Glide.clear(headImageView);
                headImageView.setImageResource(R.drawable.hospital_head);
            }
            nameTextView.setText(content.get(i).getString("user"));
            // The description is read from the key spelled "discription".
            introTextView.setText(content.get(i).getString("discription"));
            addressTextView.setText(content.get(i).getString("address"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
