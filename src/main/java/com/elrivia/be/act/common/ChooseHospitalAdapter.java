/*
 * Renders hospital names in a list and shows a check image on at most one row. selectPos is the
 * only selection state, with -1 meaning none, and setSelectItem redraws the list. The caller's
 * list is kept by reference, so the activity's clear and addAll calls appear after
 * notifyDataSetChanged.
 */
package com.elrivia.be.act.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.HospitalData;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院选择列表适配器
 *
 */
public class ChooseHospitalAdapter extends BaseAdapter {

    private List<HospitalData> mDataList;
    private Context mContext;
    private LayoutInflater mInflater = null;
    private int selectPos = -1;

    /**
     * A null list is replaced by an empty one, so getCount returns 0 instead of failing.
     */
    public ChooseHospitalAdapter(Context context, List<HospitalData> listData) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        if (listData == null)
            mDataList = new ArrayList<HospitalData>();
        else
            mDataList = listData;

    }

    public void setSelectItem(int pos) {
        selectPos = pos;
        this.notifyDataSetChanged();
    }

    public int getCount() {

        return mDataList.size();
    }

    public Object getItem(int position) {

        // Returns the position itself, not the HospitalData; callers read the list directly.
        return position;
    }

    public long getItemId(int position) {

        return position;
    }

    /**
     * Reuses recycled rows through the ViewHolder tag. The check image is set on every bind
     * because a recycled row keeps the visibility of the row it last showed.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_select_hospital, null);
            holder.contentTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.selectIv = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.contentTv.setText(mDataList.get(position).getName() + "");

        if (position == selectPos) {
            holder.selectIv.setVisibility(View.VISIBLE);
        } else {
            holder.selectIv.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        public ImageView selectIv;
        public TextView contentTv;
    }

}
