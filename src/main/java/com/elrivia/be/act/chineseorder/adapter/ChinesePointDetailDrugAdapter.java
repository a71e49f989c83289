/*
 * Backs a grid in which each cell shows one string from the list. It reuses the
 * item_gv_chinesedrug layout and its tv text view.
 */
package com.elrivia.be.act.chineseorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of the drugs of a points record, one text per cell.
 */
public class ChinesePointDetailDrugAdapter extends BaseAdapter {

    private List<String> mDataList;
    private LayoutInflater mInflater;

    public ChinesePointDetailDrugAdapter(Context context, List<String> list) {
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so the grid shows no cells.
        this.mDataList = list == null ? new ArrayList<>() : list;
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
        // A recycled cell is reused as it is. The text is overwritten on every call, so no stale
        // value stays.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_gv_chinesedrug, null);
        }
        ((TextView) convertView.findViewById(R.id.tv)).setText(mDataList.get(position));
        return convertView;
    }
}
