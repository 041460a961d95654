/*
 * Feeds a list view from a list of Appraise objects, one raise_item row each, with the name
 * followed by a full-width colon and the comment text under it. getCount and getItem read the list
 * directly, so changes to it show only after the owner notifies the adapter.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.bean.Appraise;

import java.util.List;

/**
 * The replies under one circle post: the replier's name and the reply text.
 */
public class CircleitemAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Kept as the caller's own list rather than a copy; positions index straight into it.
     */
    List<Appraise> content;

    public CircleitemAdapter(Context context, List<Appraise> content) {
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
        // A recycled row is reused as it is, and its two TextViews are looked up again on every
        // call because no holder is cached.
        if (view == null) {
            view = inflater.inflate(R.layout.raise_item, null);
        }
        TextView nameText = (TextView) view.findViewById(R.id.name_i);
        TextView contentText = (TextView) view.findViewById(R.id.content_i);
        nameText.setText(content.get(position).getUname() + "：");
        contentText.setText(content.get(position).getContent2());
        return view;
    }
}
