/*
 * Lists prescription entries with the patient's avatar, name and time, plus a ship control whose
 * visibility follows has_order_dl. Each entry is a JSONObject in a map keyed by row position. One
 * click listener is shared by all rows. Each bind stores the row position as that control's tag.
 * On click the listener reads the tag back to find the entry's uid, keeps it in patientId and
 * opens SendMecialActivity with it.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.SendMecialActivity;
import com.example.healthandbeautydoctor.common.DomainName;
import com.shitou.circleImageView.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PrescriptionListAdapter extends BaseAdapter {

    /**
     * Starts empty and is overwritten on each ship click with the tapped entry's uid.
     */
    String patientId = "";
    Context context;
    HashMap<Integer, JSONObject> content;

    public PrescriptionListAdapter(Context con, HashMap<Integer, JSONObject> content) {
        super();
        this.context = con;
        this.content = content;
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.prescription_item, null, false);
            viewHolder.time = (TextView) convertView
                    .findViewById(R.id.tv_prescription_time);
            viewHolder.head = (CircleImageView) convertView
                    .findViewById(R.id.civ_prescription_head);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.tv_prescription_name);
            viewHolder.fahuo = (TextView) convertView
                    .findViewById(R.id.tv_fahuo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any missing key throws JSONException and leaves the remaining fields as inflated. The
        // listener and tag below are still set because they follow the try.
        try {
            String pic = content.get(position).getString("userpic");
            if (pic != null && !pic.equals("")) {
                if (pic.startsWith("./")) {
                    // The whole path is appended, leading "./" included. For example, "./a.jpg"
                    // loads domainName + "./a.jpg".
                    Glide.with(context).load(DomainName.domainName + pic).into(viewHolder.head);
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date(Long.parseLong(content.get(position).
                    getString("addtime")) * 1000);
            viewHolder.time.setText(sdf.format(date));
            viewHolder.name.setText(content.get(position).getString("username"));
            String has_order_dl = content.get(position).getString("has_order_dl");
            // org.json's getString turns a JSON null into the text "null", which hides the control
            // the same way "0" does. INVISIBLE keeps the control's space. Values other than
            // "null", "0" and "1" leave the visibility as inflated.
            if (has_order_dl.equals("null")) {
                viewHolder.fahuo.setVisibility(View.INVISIBLE);
            } else {
                if (has_order_dl.equals("0")) {
                    viewHolder.fahuo.setVisibility(View.INVISIBLE);
                } else if (has_order_dl.equals("1")) {
                    viewHolder.fahuo.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewHolder.fahuo.setOnClickListener(clickListener);
        // The tag is an Integer, so content.get(v.getTag()) on click hits the same key. For
        // example, row 3 is tagged 3 and the click reads content.get(3).
        viewHolder.fahuo.setTag(position);
        return convertView;
    }

    /**
     * Created together with the adapter and shared by every row. It reads content and context at
     * click time, not at creation.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                patientId = content.get(v.getTag()).getString(
                        "uid");
                Intent intent = new Intent(context,
                        SendMecialActivity.class);
                intent.putExtra("patientId", patientId);
                context.startActivity(intent);
                // Logs the id at error level each time the screen is opened.
                Log.e("----zheshi diyige ---", patientId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    static class ViewHolder {
        TextView time;
        TextView name;
        CircleImageView head;
        TextView fahuo;

    }
}
