/*
 * Binds a list of DrugData entries to numbered rows of a prescription list, reusing each recycled
 * row's views through a ViewHolder kept in its tag. Each entry is drawn either from its market
 * fields or from its plain drug fields, chosen by isMarket(). Whether a row shows its separator
 * view depends on the next entry, so rows of one market group run together and the end of the
 * group is marked. getView therefore reads the whole list, not only the current item.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 方剂组成
 */
public class RecommentNoDrugAdapter extends BaseAdapter {

    private Context mContext;
    private List<DrugData> mDataList;
    private LayoutInflater mInflater = null;


    /**
     * A null list is replaced by an empty one, so getCount() returns 0. A non-null list is kept by
     * reference, so later changes to it appear after notifyDataSetChanged().
     */
    public RecommentNoDrugAdapter(Context context, List<DrugData> dataList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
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
        // Returns the position itself rather than the DrugData at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its child views looked up. Every branch below resets
        // each shown field, so a recycled row keeps nothing from its previous entry.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recomment_drug2, null);
            holder.linestoke = (ImageView) convertView.findViewById(R.id.linestoke);
            holder.tv_edit = (ImageView) convertView.findViewById(R.id.tv_edit);
            holder.rl_item = (LinearLayout) convertView.findViewById(R.id.rl_item);

            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_info_1 = (TextView) convertView.findViewById(R.id.tv_info_1);
            holder.tv_info_2 = (TextView) convertView.findViewById(R.id.tv_info_2);
            holder.view = convertView.findViewById(R.id.view);
            convertView.setTag(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DrugData data = mDataList.get(position);
        holder.linestoke.setVisibility(View.GONE);
        holder.tv_edit.setVisibility(View.GONE);

        // The divider image is hidden only on the last row. With three entries it shows on rows 0
        // and 1.
        holder.linestoke.setVisibility(position == mDataList.size() - 1 ? View.GONE : View.VISIBLE);
        // Default spec text. Market entries overwrite it below with their own market spec.
        if (!StringUtil.isEmpty(data.getStandard())) {
            holder.tv_info_1.setText(data.getStandard());
        } else {
            holder.tv_info_1.setText("");
        }

        // The last row has no successor, so its separator view depends on its own type alone: it
        // is shown for a market entry and hidden otherwise.
        if (position == mDataList.size() - 1) {
            if (data.isMarket()) {
                holder.view.setVisibility(View.VISIBLE);
                // Numbering is one-based: position 0 shows as 1, then the list separator, then the
                // name.
                holder.tv_name.setText((position + 1) + "、" + data.getMarketDrugName());
                // Drops a trailing ".00" or ".0" from the count, e.g. "X3.00" becomes "X3" and "X2.0"
                // becomes "X2", while "X2.05" stays.
                holder.tv_num.setText(("X" + data.getMarketDrugLastNum()).replaceAll("\\.0+$", ""));
                holder.tv_info_2.setText(data.getMartketUsenumName() + "/每次" + data.getMartketDayuseNum() + data.getMartketUnitName() + "/" + data.getMartketUseType());
                //赋值规格
                if (!StringUtil.isEmpty(data.getMarketDrugStandard())) {
                    holder.tv_info_1.setText(data.getMarketDrugStandard());
                } else {
                    holder.tv_info_1.setText("");
                }
            } else {
                holder.view.setVisibility(View.GONE);
                if (!StringUtil.isEmpty(data.getCommonName())) {
                    // The common name is appended in parentheses only when it is not empty.
                    holder.tv_name.setText((position + 1) + "、" + data.getDrugName() + "(" + data.getCommonName() + ")");
                } else {
                    holder.tv_name.setText((position + 1) + "、" + data.getDrugName());
                }
                holder.tv_num.setText(("X" + data.getUserNum()).replaceAll("\\.0+$", ""));
                // Commas in the dosage text become slashes, so "a,b" shows as "a/b".
                holder.tv_info_2.setText(data.getDosage_from().replace(",", "/"));
            }
        } else {
            // Hides the separator when the next entry is a market entry with the same market id,
            // so it shows only at the end of a run. For market ids 7 and 7 followed by a plain
            // drug, row 0 hides it and row 1 shows it.
            if (mDataList.get(position + 1).isMarket() && data.getMarketId().equals(mDataList.get(position + 1).getMarketId())) {
                holder.view.setVisibility(View.GONE);
            } else {
                holder.view.setVisibility(View.VISIBLE);
            }

            if (data.isMarket()) {
                holder.tv_name.setText((position + 1) + "、" + data.getMarketDrugName());
                holder.tv_num.setText(("X" + data.getMarketDrugLastNum()).replaceAll("\\.0+$", ""));
                holder.tv_info_2.setText(data.getMartketUsenumName() + "/每次" + data.getMartketDayuseNum() + data.getMartketUnitName() + "/" + data.getMartketUseType());
                //赋值规格
                if (!StringUtil.isEmpty(data.getMarketDrugStandard())) {
                    holder.tv_info_1.setText(data.getMarketDrugStandard());
                } else {
                    holder.tv_info_1.setText("");
                }
            } else {
                if (!StringUtil.isEmpty(data.getCommonName())) {
                    holder.tv_name.setText((position + 1) + "、" + data.getDrugName() + "(" + data.getCommonName() + ")");
                } else {
                    holder.tv_name.setText((position + 1) + "、" + data.getDrugName());
                }

                holder.tv_num.setText(("X" + data.getUserNum()).replaceAll("\\.0+$", ""));
                holder.tv_info_2.setText(data.getDosage_from().replace(",", "/"));
            }

        }
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    static class ViewHolder {
        private LinearLayout rl_item;
        private ImageView linestoke;
        private ImageView tv_edit;
        public TextView tv_name;
        public TextView tv_info_1;
        public TextView tv_info_2;
        public TextView tv_num;
        private View view;
    }

}
