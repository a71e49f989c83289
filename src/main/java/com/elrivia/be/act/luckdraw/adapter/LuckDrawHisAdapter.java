/*
 * Shows a user's lottery win history in a ListView. Each row holds the prize name, grant status,
 * activity name, date and lottery id, with a separator view under every row except the last. Views
 * are recycled through a ViewHolder in the row tag, so every text and visibility is set again on
 * each bind. The grant status also picks its own text color by comparing it with one fixed status
 * string.
 */
package com.elrivia.be.act.luckdraw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.luckdraw.model.LuckDrawHisBean;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LuckDrawHisAdapter extends BaseAdapter {

    private Context mContext;
    private List<LuckDrawHisBean> mDataList;
    private LayoutInflater mInflater = null;

    public LuckDrawHisAdapter(Context context, List<LuckDrawHisBean> dataList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            mDataList = new ArrayList<LuckDrawHisBean>();
        } else {
            mDataList = dataList;
        }
    }

    /**
     * This constructor leaves mDataList unset, so setData must supply the list before getCount is
     * reached.
     */
    public LuckDrawHisAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<LuckDrawHisBean> data) {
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_luckdrawhis, null);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
            holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);

            holder.view = convertView.findViewById(R.id.view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The separator is reset to visible first because a recycled row may have been the last
        // row earlier and still be hidden.
        holder.view.setVisibility(View.VISIBLE);
        // With 5 items, only position 4 hides the separator. INVISIBLE keeps the view's space, so
        // the last row's height matches the others.
        if (position == mDataList.size() - 1) {
            holder.view.setVisibility(View.INVISIBLE);
        }


        final LuckDrawHisBean data = mDataList.get(position);

        // The lighter #999999 is used only when the grant equals the fixed status string. A grant
        // that StringUtil.isEmpty judges empty, or any other value, gets #333333. The isEmpty
        // check is evaluated before equals.
        if (StringUtil.isEmpty(data.getGrant()) || !data.getGrant().equals("已兑现")) {
            holder.tv2.setTextColor(Color.parseColor("#333333"));
        } else {
            holder.tv2.setTextColor(Color.parseColor("#999999"));
        }
        holder.tv1.setText(data.getPrizeName());
        holder.tv2.setText(data.getGrant());
        holder.tv3.setText(data.getActivityName());
        holder.tv4.setText(data.getDate());
        // The id is prefixed with a literal label, so lottery id 123 shows as "ID:123".
        holder.tv5.setText("ID:"+data.getLotteryId());

        return convertView;
    }

    static class ViewHolder {
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
        public TextView tv4;
        public TextView tv5;
        public View view;

    }
}
