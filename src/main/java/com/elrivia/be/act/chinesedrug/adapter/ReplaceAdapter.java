/*
 * Lists replacement medicines with name, producer and a blue check mark that follows the bean's
 * isSelect flag; a tap anywhere on a row is passed by position to ClickItemListnenr. The adapter
 * doesn't change the flag itself; setData swaps the list, which getCount and getView read on their
 * next call. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.elrivia.be.act.chinesedrug.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;

import java.util.ArrayList;
import java.util.List;

public class ReplaceAdapter extends BaseAdapter {


    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private List<ChinaMedicineBean> mDataList = null;

    /**
     * A null list is replaced by an empty one so getCount can call size() without a check.
     */
    public ReplaceAdapter(Context context, List<ChinaMedicineBean> dataList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            this.mDataList = new ArrayList<ChinaMedicineBean>();
        } else {
            this.mDataList = dataList;
        }
    }


    /**
     * onClick receives the tapped row's index in mDataList.
     */
    public interface ClickItemListnenr {
        void onClick(int position);
    }


    ClickItemListnenr clickItemListnenr;

    public ClickItemListnenr getClickItemListnenr() {
        return clickItemListnenr;
    }

    public void setClickItemListnenr(ClickItemListnenr clickItemListnenr) {
        this.clickItemListnenr = clickItemListnenr;
    }

    /**
     * 设置数据
     *
     * @param dataList
     */
    public void setData(List<ChinaMedicineBean> dataList) {
        // Only the reference is swapped; dataList must not be null, since getCount calls size() on
        // it unchecked.
        mDataList = dataList;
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


            convertView = mInflater.inflate(R.layout.item_replace, null);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            holder.fact = (TextView) convertView.findViewById(R.id.fact);
            holder.check = (ImageView) convertView.findViewById(R.id.check);
            holder.all = convertView.findViewById(R.id.all);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Unlike the other adapters here, no null check is made, so every entry in the list must
        // be non-null.
        final ChinaMedicineBean medicineBean = mDataList.get(position);

            holder.tv.setText(medicineBean.getMedicineName());
            holder.fact.setText(medicineBean.getProducer());
            // A drawable is set in both cases, so a recycled row never keeps a stale check mark.
            holder.check.setBackgroundResource(medicineBean.isSelect() ? R.drawable.blueselect : R.drawable.blueunselect);



        // Set on every bind so the callback gets the position this row shows now; with no listener
        // set, taps do nothing.
        holder.all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickItemListnenr!=null) {
                    clickItemListnenr.onClick(position);
                }
            }
        });





        return convertView;
    }


    static class ViewHolder {

        public TextView tv;
        public LinearLayout all;
        public ImageView check;
        public TextView fact;
    }
}
