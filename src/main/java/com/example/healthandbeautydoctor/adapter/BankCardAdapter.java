/*
 * Adapts a list of Wallet entries to list rows. It inflates bank_card_list_item once per row view
 * and fills its two text views with the entry's bank name and card number.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.bean.Wallet;

import java.util.List;

/**
 * One row per saved bank card: the bank's name and the card number.
 */
public class BankCardAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * The caller's list is held by reference, so later changes to it appear once the adapter is
     * told the data changed.
     */
    List<Wallet> content;

    public BankCardAdapter(Context context, List<Wallet> content) {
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
        // With a single row type, a recycled view already has the right layout, so only its two
        // texts are reset.
        if (view == null) {
            view = inflater.inflate(R.layout.bank_card_list_item, null);
        }
        TextView nameText = (TextView) view.findViewById(R.id.bank_card_name_text);
        TextView numText = (TextView) view.findViewById(R.id.bank_card_num_text);
        nameText.setText(content.get(position).getBankname());
        numText.setText(content.get(position).getBankid());
        return view;
    }
}
