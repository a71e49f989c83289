/*
 * Shows a list of DrugData entries as numbered rows with the drug name, an optional common name,
 * the price and quantity, the dosage text and a remark, and draws a divider image under every row
 * except the last. A null list becomes an empty one. getView reuses rows through a ViewHolder kept
 * in the view's tag and rebinds every field on each call, so no value from an earlier use of the
 * row is left behind.
 */
package com.elrivia.be.act.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PointItemDetailAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater = null;
    private List<DrugData> mDataList;

    public PointItemDetailAdapter(Context context, List<DrugData> dataList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_pointinfo_detail_drug, null);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_info_1 = (TextView) convertView.findViewById(R.id.tv_info_1);
            holder.linexu = (ImageView) convertView.findViewById(R.id.linexu);
            holder.tv_info_remark = (TextView) convertView.findViewById(R.id.tv_info_remark);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The divider is shown or hidden on every bind because a recycled row can move to or from
        // the last position. With 3 items, positions 0 and 1 show it and position 2 hides it.
        if (position == mDataList.size() - 1) {
            holder.linexu.setVisibility(View.GONE);
        } else {
            holder.linexu.setVisibility(View.VISIBLE);
        }
        DrugData drugData = mDataList.get(position);

        holder.tv_info_remark.setText(drugData.getRemark());
        // The common name is added in parentheses only when it is non-empty.
        if (!StringUtil.isEmpty(drugData.getCommonName())) {
            // Evaluation goes left to right, so position + 1 is added as numbers before any text
            // is joined: position 0 gives "1、" and not "01、".
            holder.tv_name.setText(position + 1 + "、" + drugData.getDrugName() + "(" + drugData.getCommonName() + ")");
        } else {
            holder.tv_name.setText(position + 1 + "、" + drugData.getDrugName());
        }


        // Only joins the two values and does no multiplication: price 12.5 and quantity 2 give
        // "¥12.5 * 2".
        holder.tv_num.setText("¥" + drugData.getPrice() + " * " + drugData.getQty());

        holder.tv_info_1.setText(drugData.getDosage_from() + "");

        return convertView;
    }

    static class ViewHolder {
        public TextView tv_num;
        public TextView tv_name;
        public TextView tv_info_1;
        public TextView tv_info_remark;
        private ImageView linexu;

    }

}
