/*
 * Lists the chosen medicines one per line, showing the name, dosage quantity and unit, and
 * striking through and greying any medicine whose quantity is 0. A tap on a row's rladd area is
 * passed by position to Delistniner; the adapter never removes anything itself. The list given to
 * the constructor stays the adapter's data, so changes made to it show when the view is refreshed.
 */
package com.elrivia.be.act.chinesedrug.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择中药方适配器
 */
public class PopSelcnDrugAdapter extends BaseAdapter {


    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private List<ChinaMedicineBean> mDataList = null;

    /**
     * A null list is replaced by an empty one so getCount can call size() without a check.
     */
    public PopSelcnDrugAdapter(Context context, List<ChinaMedicineBean> dataList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            this.mDataList = new ArrayList<ChinaMedicineBean>();
        } else {
            this.mDataList = dataList;
        }
    }


    /**
     * del receives the index of the tapped row in mDataList.
     */
    public interface Delistniner {
        void del(int pos);

    }


    Delistniner delistniner;

    public Delistniner getDelistniner() {
        return delistniner;
    }

    public void setDelistniner(Delistniner delistniner) {
        this.delistniner = delistniner;
    }


    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();


            convertView = mInflater.inflate(R.layout.item_selcndrug, null);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            holder.rladd = (RelativeLayout) convertView.findViewById(R.id.rladd);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final ChinaMedicineBean itemData = mDataList.get(position);

        if (itemData != null) {
            // Four spaces separate the name from the amount, and quantity and unit adjoin:
            // quantity 10 with unit g shows the name, four spaces, then "10g".
            holder.tv.setText(itemData.getMedicineName() + "    " + itemData.getQuantity() + itemData.getDosageUnit());
            if (itemData.getQuantity() == 0) {//剂量为0 删除线
                holder.tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//加删除线
                holder.tv.setTextColor(ContextCompat.getColor(mContext,R.color.ltgray));
            } else {
                // setFlags(0) replaces all paint flags, clearing the strike-through a recycled row
                // may carry from a zero-quantity medicine.
                holder.tv.getPaint().setFlags(0);
                holder.tv.setTextColor(ContextCompat.getColor(mContext,R.color.text_black));
            }


            // Set on every bind so the callback gets the position this row shows now.
            holder.rladd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delistniner != null) {
                        delistniner.del(position);
                    }
                }
            });

        }


        return convertView;
    }


    static class ViewHolder {

        public TextView tv;
        public RelativeLayout rladd;


    }
}
