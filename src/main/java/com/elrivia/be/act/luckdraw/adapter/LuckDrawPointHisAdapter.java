/*
 * Lists point history entries in a ListView, one row per entry showing its date, type and point
 * value in three text views. Rows are recycled through a ViewHolder stored in the view tag. Every
 * bind overwrites all three texts, so no value from an earlier entry stays on a reused row.
 */
package com.elrivia.be.act.luckdraw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.luckdraw.model.LuckDrawPointHisBean;

import java.util.ArrayList;
import java.util.List;

public class LuckDrawPointHisAdapter extends BaseAdapter {

    private Context mContext;
    private List<LuckDrawPointHisBean.PointListBean> mDataList;
    private LayoutInflater mInflater = null;

    public LuckDrawPointHisAdapter(Context context, List<LuckDrawPointHisBean.PointListBean> dataList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so the list starts with no rows instead of failing in
        // getCount.
        if (dataList == null) {
            mDataList = new ArrayList<LuckDrawPointHisBean.PointListBean>();
        } else {
            mDataList = dataList;
        }
    }

    /**
     * This constructor leaves the list unset, so setData must be called before the adapter is
     * asked for its count.
     */
    public LuckDrawPointHisAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the given list reference as is, with no null substitution or copy made here.
     */
    public void setData(List<LuckDrawPointHisBean.PointListBean> data) {
        mDataList = data;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and has its views looked up. A recycled row reuses the
        // holder saved earlier with setTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_myluckdrawpoint, null);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The bean is fetched by position on every bind, so the texts always match the entry now
        // at that position.
        final LuckDrawPointHisBean.PointListBean data = mDataList.get(position);

        holder.tv1.setText(data.getDate());
        holder.tv2.setText(data.getType());
        holder.tv3.setText(data.getPoint());

        return convertView;
    }

    static class ViewHolder {
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;

    }
}
