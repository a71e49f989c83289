/*
 * Binds each DiffStocksBean to a row of item_diff_stocks, showing the drug name and the warehouse
 * name after a 仓库： prefix. The list passed in is used directly, so a caller that changes it must
 * call notifyDataSetChanged. A null list becomes an empty one, which gives zero rows.
 */
package com.elrivia.be.act.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.index.model.DiffStocksBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Drugs stocked in different warehouses: each row shows the drug and the warehouses holding it.
 */
public class DiffStocksAdapter extends BaseAdapter {

    private List<DiffStocksBean> mDataList;
    private LayoutInflater mInflater;

    public DiffStocksAdapter(Context context, List<DiffStocksBean> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean; rows read their data from mDataList in
        // getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated, and its two TextViews cached in a ViewHolder tag, only when there is
        // no view to recycle; a reused view takes its holder from the tag, so both texts must be
        // set on every call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_diff_stocks, null);
            holder.tv_drug_name = convertView.findViewById(R.id.tv_drug_name);
            holder.tv_stock_name = convertView.findViewById(R.id.tv_stock_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DiffStocksBean bean = mDataList.get(position);
        holder.tv_drug_name.setText(bean.getDrugName());
        // If the stock name is null, Java string concatenation writes it as the text "null",
        // giving 仓库：null.
        holder.tv_stock_name.setText("仓库：" + bean.getStockName());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_drug_name;
        TextView tv_stock_name;
    }
}
