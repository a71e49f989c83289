/*
 * Shows the custom patient groups as rows that display each group's name with its member count and
 * a checked or unchecked box taken from the item's select flag. This adapter only draws the
 * selection state; changing it and refreshing the list is left to the caller holding the same
 * list.
 */
package com.elrivia.be.act.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.LabelData;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义分组列表
 */
public class PatientGroupAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context mContext;
    private List<LabelData> mDataList;

    public PatientGroupAdapter(Context context, List<LabelData> dataList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // A null list is replaced with an empty one so the adapter shows no rows instead of
        // failing.
        if (dataList == null) {
            this.mDataList = new ArrayList<>();
        }else {
            this.mDataList = dataList;
        }
    }

    @Override
    public int getCount() {
        return this.mDataList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_patient_group2, null);
            holder = new ViewHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.iv_selected = convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LabelData item = mDataList.get(position);
        // Renders as name, two spaces, then the count in parentheses with the 人 suffix, e.g. a
        // group with count 12 shows "(12人)".
        holder.tv_name.setText(item.getName() + "  (" + item.getCount() + "人)");
        // The icon is set in both branches so recycled rows never keep a previous row's check
        // state.
        if (item.isSelect()) {
            holder.iv_selected.setImageResource(R.drawable.cb_check);
        } else {
            holder.iv_selected.setImageResource(R.drawable.cb_check_un);
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView tv_name;
        public ImageView iv_selected;
    }

}
