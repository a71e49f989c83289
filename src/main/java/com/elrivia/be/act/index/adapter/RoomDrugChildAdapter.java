/*
 * Shows the names of DeptChildData entries, one per row, with each row reusing its TextView
 * through a ViewHolder in the view's tag.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.DeptChildData;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间列表
 */
public class RoomDrugChildAdapter extends BaseAdapter {

    private Context mContext;
    private List<DeptChildData> mDataList;
    private LayoutInflater mInflater = null;

    /**
     * Keeps the given list by reference, or an empty list when it is null, so getCount() is 0 for
     * null input.
     */
    public RoomDrugChildAdapter(Context context, List<DeptChildData> dataList) {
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
        // Returns the position itself rather than the entry.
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
            convertView = mInflater.inflate(R.layout.item_room_box_child, null);
            holder.contentTv = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Prefixing with an empty string turns the name into text before setText.
        holder.contentTv.setText("" + mDataList.get(position).getName());
        return convertView;
    }

    static class ViewHolder {
        public TextView contentTv;
    }

}
