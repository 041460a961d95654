/*
 * Lists received red packets from a position-keyed map of JSON objects, each row showing the
 * sender, the amount with a 元 suffix and the send time. Rows reuse a recycled view without a
 * holder, looking up their three TextViews on every call.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per red packet: who sent it, how much and when, keyed by position 0 to size-1.
 */
public class RedEnvelopesAdapter extends BaseAdapter {
    LayoutInflater inflater;
    HashMap<Integer, JSONObject> content;

    public RedEnvelopesAdapter(Context context, HashMap<Integer, JSONObject> content) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.red_envelopes_item, null);
        }
        TextView nameText = (TextView) view.findViewById(R.id.red_envelopes_send_name_text);
        TextView moneyText = (TextView) view.findViewById(R.id.red_envelopes_send_money_text);
        TextView timeText = (TextView) view.findViewById(R.id.red_envelopes_send_time_text);
        // A missing key stops the rest of the block, and a reused view keeps its earlier text in
        // the fields not yet set.
        try {
            nameText.setText(content.get(position).getString("user"));
            moneyText.setText(content.get(position).getString("money") + "元");
            // addtime is in seconds
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // The time is formatted in the device's default time zone, so the same addtime can
            // show a different clock time on another device.
            long time = Long.valueOf(content.get(position).getString("addtime"));
            // Seconds are scaled to milliseconds for Date: addtime "90" gives 90000 ms, 90 seconds
            // after the epoch.
            timeText.setText(sdf.format(new Date(time * 1000L)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
