/*
 * Fills a grid with prescription herbs, one text cell per ChinaMedicineBean. Each cell shows the
 * medicine name, two spaces, then the quantity and dosage unit run together. A null list becomes
 * an empty one, cells are recycled through a ViewHolder kept in the view tag, and the adapter has
 * no click handling.
 */
package com.elrivia.be.act.traditionalrecipe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;

import java.util.ArrayList;
import java.util.List;

public class TraditionGvAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private Context mContext;
    private List<ChinaMedicineBean> mDataList;

    public TraditionGvAdapter(Context context, List<ChinaMedicineBean> mList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDataList = mList == null ? new ArrayList<>() : mList;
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

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater
                    .inflate(R.layout.item_gv_tradition, null);
            viewHolder.tv = convertView.findViewById(R.id.tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ChinaMedicineBean bean = mDataList.get(position);
        //药名+剂量+剂量单位
        if (bean != null) {
            // For a quantity of 10 with unit g, the cell reads the name, two spaces, then 10g. A
            // null bean leaves the recycled cell's earlier text in place.
            viewHolder.tv.setText(bean.getMedicineName() + "  " + bean.getQuantity() + bean.getDosageUnit());
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView tv;
    }
}
