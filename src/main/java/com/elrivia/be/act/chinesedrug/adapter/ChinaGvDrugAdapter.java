/*
 * Fills a grid of single-text cells, one per ChinaMedicineBean, each showing the name, quantity
 * and dosage unit run together. Cells are recycled through a ViewHolder kept in the view tag, and
 * a null list passed in becomes an empty one, so the count starts at 0.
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

public class ChinaGvDrugAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChinaMedicineBean> mDataList = null;

    private LayoutInflater mInflater = null;

    public ChinaGvDrugAdapter(Context context, List<ChinaMedicineBean> dataList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            mDataList = new ArrayList<>();
        } else {
            mDataList = dataList;
        }

    }

    public int getCount() {
        return mDataList.size();
    }


    /**
     * Returns the position as the item object; getItemId returns it as the id.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_gv_chinesedrug, null);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChinaMedicineBean mb = mDataList.get(position);
        if (mb != null) {
            // The three values are joined with no separator, so name X, quantity 10 and unit g
            // give "X10g". A null bean leaves a recycled cell's old text in place.
            holder.tv.setText(mb.getMedicineName() + mb.getQuantity() + mb.getDosageUnit());
        }

        return convertView;

    }


    static class ViewHolder {
        public TextView tv;
    }
}
