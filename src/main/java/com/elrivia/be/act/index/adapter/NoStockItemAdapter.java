/*
 * Shows one row per StoreHouseBean with the warehouse name and its available quantity, using
 * item_nostock_tip rows and a tag-cached ViewHolder for recycling. NoStocksAdapter creates one of
 * these per drug and sets it on the nested list inside each of its rows.
 */
package com.elrivia.be.act.index.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.di.http.model.StoreHouseBean;

import java.util.ArrayList;
import java.util.List;

public class NoStockItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context mContext;
    private List<StoreHouseBean> mDataList;

    public NoStockItemAdapter(Context context, List<StoreHouseBean> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (list == null) {
            mDataList = new ArrayList<StoreHouseBean>();
        } else {
            mDataList = list;
        }
    }

    /**
     * Swaps the list reference only and does not call notifyDataSetChanged, so the new entries
     * appear once the list view next asks for its count and rows.
     */
    public void setData(List<StoreHouseBean> list) {
        mDataList = list;
    }

    @Override
    public int getCount() {

        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_nostock_tip, null);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StoreHouseBean hBean = mDataList.get(position);
        holder.tv1.setText(hBean.getWarehouseName());
        // The quantity is turned into text explicitly; an int passed straight to setText would
        // instead be looked up as a string resource id.
        holder.tv2.setText(String.valueOf(hBean.getAvailableQty()));

        return convertView;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Caches the two text views of a row so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView tv1;
        public TextView tv2;
    }

}
