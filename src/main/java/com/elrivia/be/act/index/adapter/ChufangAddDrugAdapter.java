/*
 * Binds a list of DrugData to prescription drug rows. Each row is filled from one of two field
 * sets: market drugs use the market fields, and others use drug name, common name, standard and
 * dosage text. isEdit decides whether the selection mark is visible. The edit button only reports
 * a position, and the adapter changes no data, so callers edit the list and refresh.
 */
package com.elrivia.be.act.index.adapter;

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

/**
 * Drugs of the prescription being written: name, standard, usage and quantity, and an "编辑"
 * button that reports the row for editing its usage. When an existing prescription is edited,
 * each row also shows its selection mark (isSelected), used for deleting drugs.
 */
public class ChufangAddDrugAdapter extends BaseAdapter {

    /**
     * Receives the list position of the row whose edit button was tapped.
     */
    public interface ItemClickListener {
        void editDrug(int position);
    }

    private List<DrugData> mDataList;
    private LayoutInflater mInflater;
    private boolean isEdit;
    private ItemClickListener itemClickListener;

    public ChufangAddDrugAdapter(Context context, List<DrugData> list, boolean isEdit) {
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so changes to it show after
        // notifyDataSetChanged; null becomes an empty list.
        this.mDataList = list == null ? new ArrayList<>() : list;
        this.isEdit = isEdit;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Does not notify; the caller refreshes.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the DrugData; callers look the drug up in their own list.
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
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_chufang_add_drug, null);
            holder.iv_sel = convertView.findViewById(R.id.iv_sel);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_info_1 = convertView.findViewById(R.id.tv_info_1);
            holder.tv_info_2 = convertView.findViewById(R.id.tv_info_2);
            holder.tv_num = convertView.findViewById(R.id.tv_num);
            holder.tv_edit = convertView.findViewById(R.id.tv_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DrugData data = mDataList.get(position);
        if (data.isMarket()) {
            // Rows are numbered from 1, so position 0 shows as 1、 followed by the name.
            holder.tv_name.setText((position + 1) + "、" + data.getMarketDrugName());
            holder.tv_info_1.setText(StringUtil.isEmpty(data.getMarketDrugStandard()) ? "" : data.getMarketDrugStandard());
            // Joins frequency, dose with unit, and route; for example, 每日3次, 1, 片 and 口服 give
            // 每日3次/每次1片/口服.
            holder.tv_info_2.setText(data.getMartketUsenumName() + "/每次" + data.getMartketDayuseNum()
                    + data.getMartketUnitName() + "/" + data.getMartketUseType());
            // A dot followed only by zeros at the end is dropped, so a quantity of 2.0 shows as
            // X2, while 2.50 stays X2.50.
            holder.tv_num.setText(("X" + data.getMarketDrugLastNum()).replaceAll("\\.0+$", ""));
        } else {
            if (!StringUtil.isEmpty(data.getCommonName())) {
                holder.tv_name.setText((position + 1) + "、" + data.getDrugName() + "(" + data.getCommonName() + ")");
            } else {
                holder.tv_name.setText((position + 1) + "、" + data.getDrugName());
            }
            holder.tv_info_1.setText(StringUtil.isEmpty(data.getStandard()) ? "" : data.getStandard());
            // The dosage text's commas become slashes, so a,b,c shows as a/b/c.
            holder.tv_info_2.setText(StringUtil.isEmpty(data.getDosage_from()) ? "" : data.getDosage_from().replace(",", "/"));
            holder.tv_num.setText(("X" + data.getUserNum()).replaceAll("\\.0+$", ""));
        }
        holder.iv_sel.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // The mark's image is set even when hidden, so a recycled row never keeps another drug's
        // selection state.
        holder.iv_sel.setImageResource(data.isSelected() ? R.drawable.blueselect : R.drawable.blueunselect);
        // A new listener is set on every bind, so a recycled row reports its current position;
        // with no listener set, a tap does nothing.
        holder.tv_edit.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.editDrug(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_sel;
        TextView tv_name;
        TextView tv_info_1;
        TextView tv_info_2;
        TextView tv_num;
        TextView tv_edit;
    }
}
