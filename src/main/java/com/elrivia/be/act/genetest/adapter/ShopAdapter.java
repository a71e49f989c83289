/*
 * ListView adapter that renders the drug entries of a RecomDationRecordDetailBean, showing each
 * drug's name, its standard with quantity, and its price. Rows reuse views through a ViewHolder
 * stored as the view's tag. The usage, extra-info and stock views of the row layout are hidden on
 * every bind.
 */
package com.elrivia.be.act.genetest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.genetest.bean.RecomDationRecordDetailBean;

import java.util.ArrayList;
import java.util.List;

public class ShopAdapter extends BaseAdapter {

    private List<RecomDationRecordDetailBean.DrugsBean> mDataList;
    private LayoutInflater mInflater = null;
    private Context mContext;

    public ShopAdapter(Context context, List<RecomDationRecordDetailBean.DrugsBean> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        // A null list becomes an empty one, so getCount and getView never see null.
        if (list == null) {
            this.mDataList = new ArrayList<>();
        } else {
            this.mDataList = list;
        }
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the drug entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_log_totaldrug, null);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_use = (TextView) convertView.findViewById(R.id.tv_use);
            holder.tv_info_less = (TextView) convertView.findViewById(R.id.tv_info_less);
            holder.tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
            holder.stoke = (ImageView) convertView.findViewById(R.id.stoke);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecomDationRecordDetailBean.DrugsBean item = mDataList.get(position);
                holder.tv_name.setText(item.getDrugName());
                // Standard and quantity are joined as "standard * qty"; for example, "10g" and 2
                // give "10g * 2".
                holder.tv_guige.setText(item.getStandard()+" * "+item.getQty());
                // These three views are hidden on each bind, so recycled rows never show them.
                holder.tv_info_less.setVisibility(View.GONE);
                holder.tv_use.setVisibility(View.GONE);
                holder.stoke.setVisibility(View.GONE);
        // Prefixes the price with the ¥ sign, so a price of 12.5 shows as "¥12.5".
        holder.tv_price.setText(String.valueOf('\u00A5') + item.getPrice());
        return convertView;
    }

    static class ViewHolder {
        public TextView
                tv_price,
                tv_name,
                tv_info_less,
                tv_use,
                tv_guige;
        private ImageView stoke;

    }


}
