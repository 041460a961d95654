/*
 * Turns a list of Chat items into list rows using two layouts. Items whose type is "s" get the
 * send layout and its text view; every other item gets the receive layout. Declaring two view
 * types makes the ListView recycle each layout only for rows of the same type, so getView can
 * reuse a convertView without checking which layout it holds.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.bean.Chat;

import java.util.List;

/**
 * Chat rows: a received message ("r") uses the receive layout, a sent one ("s") the send layout.
 */
public class ChatAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<Chat> content;

    public ChatAdapter(Context context, List<Chat> content) {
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The literal-first equals treats any type other than "s", including "r" or null, as 0,
        // the receive layout.
        return "s".equals(content.get(position).getType()) ? 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView textView;
        // For example, an item of type "s" yields type 1, so a recycled view passed in for it is a
        // send row and tv_send can be found in it.
        if (getItemViewType(position) == 1) {
            if (view == null) {
                view = inflater.inflate(R.layout.send, null);
            }
            textView = (TextView) view.findViewById(R.id.tv_send);
        } else {
            if (view == null) {
                view = inflater.inflate(R.layout.receive, null);
            }
            textView = (TextView) view.findViewById(R.id.tv_receive);
        }
        textView.setText(content.get(position).getMessage());
        return view;
    }
}
