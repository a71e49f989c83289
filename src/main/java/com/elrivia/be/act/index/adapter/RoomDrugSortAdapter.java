/*
 * Shows DeptData names in a list where one row can be marked as selected. setSelectItem() stores
 * the selected position and getView() reads it. That row gets a white background and its own text
 * color, and all other rows share an unselected style.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.DeptData;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间列表
 */
public class RoomDrugSortAdapter extends BaseAdapter {

    private Context mContext;
    private List<DeptData> mDataList;
    private LayoutInflater mInflater = null;

    public RoomDrugSortAdapter(Context context, List<DeptData> dataList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        if (dataList == null) {
            mDataList = new ArrayList<>();
        } else {
            mDataList = dataList;
        }
    }


    /**
     * -1 matches no position, so no row is selected until setSelectItem() is called.
     */
    private int selectPos=-1;
    /**
     * Stores the position and calls notifyDataSetChanged() so both the old and the new selected
     * rows redraw.
     */
    public void setSelectItem(int pos) {
        this.selectPos=pos;
        notifyDataSetChanged();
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
            convertView = mInflater.inflate(R.layout.item_select_dept, null);
            holder.contentTv = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.contentTv.setText("" + mDataList.get(position).getName());
        // Both branches set text color and background, so a recycled row drops the selected style
        // when it moves to another position.
        if (position == selectPos){//当前选中的Item改变背景颜色
            holder.contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_758));
            // 0xffffffff is opaque white in ARGB.
            holder.contentTv.setBackgroundColor(0xffffffff);
        } else {
            holder.contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_666));
            holder.contentTv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_f567));
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView contentTv;
    }

}
