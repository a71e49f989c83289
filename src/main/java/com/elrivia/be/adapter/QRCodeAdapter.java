/*
 * Shows the same numbered QR-code labels for an AdapterView. Each row is inflated from
 * item_more_qrcode and reused through a ViewHolder stored in the view tag. The string list only
 * sets how many rows there are; its contents are never read.
 */
package com.elrivia.be.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.utils.ListUtils;

import java.util.List;

public class QRCodeAdapter extends BaseAdapter {
    ItemCliclListener itemCliclListener;
    private Context mContext;
    private List<String> mDataList;
    private LayoutInflater mInflater = null;

    public QRCodeAdapter(Context context, List<String> dataList) {
        mContext = context;
        // The list reference is kept as given, and there is no setter. Changes made to that list
        // later appear only after notifyDataSetChanged is called.
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
    }

    public void setItemCliclListener(ItemCliclListener itemCliclListener) {
        this.itemCliclListener = itemCliclListener;
    }

    @Override
    public int getCount() {
        return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
    }


    @Override
    public Object getItem(int position) {
        // Returns the position, not the string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root layout params are not applied.
            convertView = mInflater.inflate(R.layout.item_more_qrcode, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Numbered from 1: position 2 reads as the prefix followed by 3.
        holder.name.setText("二维码" + (position + 1));
        // A new listener replaces the old one on every getView call, so a reused row reports its
        // current position.
        holder.name.setOnClickListener(view -> {
            if (itemCliclListener != null) {
                itemCliclListener.itemClick(position);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public TextView name;

    }


    public interface ItemCliclListener {
        void itemClick(int position);
    }
}
