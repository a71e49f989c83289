/*
 * Lists logistics track entries, one LogisticeBean per row, showing each entry's time and
 * description. The row at position 0 is styled apart from the rest, with its own marker layout and
 * blue text. Later rows use the other marker with black and gray text. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.chineseorder.bean.LogisticeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流轨迹列表
 */
public class RecordDrugInfoAdapter extends BaseAdapter {
    private Context mContext;
    private List<LogisticeBean> mDataList;
    private LayoutInflater mInflater = null;

    /**
     * A null list becomes an empty one, so the list shows no rows.
     */
    public RecordDrugInfoAdapter(Context context, List<LogisticeBean> dataList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        if (dataList == null) {
            mDataList = new ArrayList<>();
        } else {
            mDataList = dataList;
        }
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_record_druginfo1, null);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_time_tip = (TextView) convertView.findViewById(R.id.tv_time_tip);
            holder.line1 = (LinearLayout) convertView.findViewById(R.id.line1);
            holder.line2 = (LinearLayout) convertView.findViewById(R.id.line2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LogisticeBean data = mDataList.get(position);
        // Both branches set both markers and both colors, so a recycled row never keeps the
        // styling of the position it held before.
        if (position == 0) {
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.GONE);
            holder.tv_time.setTextColor(ContextCompat.getColor(mContext, R.color.text_mainblue));
            holder.tv_time_tip.setTextColor(ContextCompat.getColor(mContext, R.color.text_mainblue));
        } else {
            holder.line1.setVisibility(View.GONE);
            holder.line2.setVisibility(View.VISIBLE);
            holder.tv_time.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
            holder.tv_time_tip.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
        }
        // Concatenating with an empty string turns the time and context values into text for
        // setText.
        holder.tv_time.setText("" + data.getFtime());
        holder.tv_time_tip.setText("" + data.getContext());
        return convertView;
    }

    static class ViewHolder {
        public TextView tv_time;
        public TextView tv_time_tip;
        public LinearLayout line1;
        public LinearLayout line2;
    }

}
