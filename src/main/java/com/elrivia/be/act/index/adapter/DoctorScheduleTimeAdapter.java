/*
 * Builds the rows of a doctor schedule list, drawing each DrScheduleData entry in one of two
 * styles chosen by its item type. The adapter holds the caller's list as given, so the list's
 * owner decides what is shown. getCount, getItem and getItemId all work by position. getView
 * inflates a fresh row on each call and fills its single text view from the entry at that
 * position.
 */
package com.elrivia.be.act.index.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.DrScheduleData;

import java.util.ArrayList;
import java.util.List;

public class DoctorScheduleTimeAdapter extends BaseAdapter {
    private LayoutInflater   mInflater = null;
    private List<DrScheduleData> mDataList;
    private Activity               mContext;

    /**
     * A null list is replaced by an empty one, so getCount returns 0 instead of failing.
     */
    public DoctorScheduleTimeAdapter(Activity context, List<DrScheduleData> dataList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            mDataList = new ArrayList<DrScheduleData>();
        } else {
            mDataList = dataList;
        }
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.item_pop_chatdoctor_time, null);
        holder.tv_name = convertView.findViewById(R.id.tv_name);
        convertView.setTag(holder);
        DrScheduleData bean = mDataList.get(position);
        // Type 0 rows show only the location, in black. Every other type shows the week and its
        // details, joined by two spaces, in the themed black color.
        if (bean.getItemType() == 0) {
            holder.tv_name.setText(""+bean.getLocation());
            holder.tv_name.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.tv_name.setText(bean.getWeek()+"  "+bean.getWeekInfo());
            holder.tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView tv_name;
        public ImageView iv_logo;
        public TextView tv_info;
        public TextView tv_price;
        public TextView tv_company;
        public TextView tv_others;
        public TextView tv_collect;
    }
}
