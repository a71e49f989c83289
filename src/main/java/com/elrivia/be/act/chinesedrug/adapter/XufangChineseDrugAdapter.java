/*
 * Backs a grid where each cell is a single TextView holding a medicine's name, quantity and unit,
 * joined without separators. Because no holder is kept, the text view is looked up again on every
 * bind.
 */
package com.elrivia.be.act.chinesedrug.adapter;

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

/**
 * Grid cells of a prescription's medicines: name, quantity and dosage unit (e.g. "当归10g").
 * setData swaps the list shown (e.g. the first four while folded).
 */
public class XufangChineseDrugAdapter extends BaseAdapter {

    private List<ChinaMedicineBean> mDataList;
    private LayoutInflater mInflater;

    public XufangChineseDrugAdapter(Context context, List<ChinaMedicineBean> list) {
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so the grid shows no cells instead of failing.
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    public void setData(List<ChinaMedicineBean> list) {
        this.mDataList = list == null ? new ArrayList<>() : list;
        // Makes the attached grid query getCount and getView again. Without this call the grid
        // keeps showing the old cells until something else refreshes it.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_gv_chinesedrug, null);
        }
        TextView tv = convertView.findViewById(R.id.tv);
        ChinaMedicineBean bean = mDataList.get(position);
        // A null bean leaves whatever text the recycled cell already had.
        if (bean != null) {
            tv.setText(bean.getMedicineName() + bean.getQuantity() + bean.getDosageUnit());
        }
        return convertView;
    }
}
