/*
 * Shows a list of DrugData as prescription rows, each either a market drug or a regular drug, with
 * a name, an "X" quantity and usage or specification text. getView picks the field set by
 * isMarket() and decides whether to show the bottom separator by looking at the next entry. Taps
 * on the edit icon, the name, the first info line or the quantity all go to the registered
 * itemClickListener with the row position.
 */
package com.elrivia.be.act.index.adapter;

import android.annotation.SuppressLint;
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

public class RecommentDrugAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context mContext;
    private List<DrugData> mDataList;

    /**
     * Null until setItemClickListener is called, and taps are ignored while it is null; the field
     * is read at click time, so a listener set after binding still takes effect.
     */
    itemClickListener itemClickListener;

    public RecommentDrugAdapter(Context context, List<DrugData> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (list == null) {
            mDataList = new ArrayList<DrugData>();
        } else {
            mDataList = list;
        }
    }

    public itemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(itemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {

        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_recomment_drug2, null);
            holder.rl_item = (LinearLayout) convertView.findViewById(R.id.rl_item);
            holder.tv_edit = (ImageView) convertView.findViewById(R.id.tv_edit);
            holder.linestoke = (ImageView) convertView.findViewById(R.id.linestoke);
            holder.view = convertView.findViewById(R.id.view);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_info_1 = (TextView) convertView.findViewById(R.id.tv_info_1);
            holder.tv_info_2 = (TextView) convertView.findViewById(R.id.tv_info_2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DrugData ddata = mDataList.get(position);

        // These three are set on every bind so a recycled row never keeps another state: the line
        // icon stays hidden while the item and the edit icon stay shown.
        holder.linestoke.setVisibility(View.GONE);
        holder.rl_item.setVisibility(View.VISIBLE);
        holder.tv_edit.setVisibility(View.VISIBLE);

        // The last row has no next entry to compare with, so its separator depends only on its own
        // type: shown for market drugs, hidden otherwise.
        if (position == mDataList.size() - 1) {// 最后一条
            if (ddata.isMarket()) {// 市场用药
                holder.view.setVisibility(View.VISIBLE);
                holder.tv_name.setText(ddata.getMarketDrugName());
                // Trailing zeros of a whole number are dropped, so X2.00 becomes X2 and X2.05
                // stays.
                holder.tv_num.setText(("X" + ddata.getMarketDrugLastNum()).replaceAll("\\.0+$", ""));
                // Builds the market usage line from four fields, e.g. usage name A, per-dose
                // amount 1, unit B and use type C give "A/每次1B/C".
                holder.tv_info_1.setText(ddata.getMartketUsenumName() + "/每次" + ddata.getMartketDayuseNum()
                        + ddata.getMartketUnitName() + "/" + ddata.getMartketUseType());

                holder.tv_info_2.setVisibility(View.GONE);
            } else {
                holder.view.setVisibility(View.GONE);

                // 通用名不为空
                if (!StringUtil.isEmpty(ddata.getCommonName())) {
                    holder.tv_name.setText(ddata.getDrugName() + "(" + ddata.getCommonName() + ")");
                } else {
                    holder.tv_name.setText(ddata.getDrugName());
                }
                holder.tv_num.setText(("X" + ddata.getUserNum()).replaceAll("\\.0+$", ""));
                // Commas in the dosage form become slashes, e.g. "a,b" shows as "a/b".
                holder.tv_info_2.setText(ddata.getDosage_from().replace(",", "/"));
                holder.tv_info_2.setVisibility(View.VISIBLE);
                holder.tv_info_1.setText(ddata.getStandard());

            }
        } else {
            // 用药id不同 显示下划线
            if (mDataList.get(position + 1).isMarket() && ddata.getMarketId().equals(mDataList.get(position + 1).getMarketId())) {
                holder.view.setVisibility(View.GONE);
            } else {
                holder.view.setVisibility(View.VISIBLE);
            }
            if (ddata.isMarket()) {// 市场用药
                holder.tv_name.setText(ddata.getMarketDrugName());
                holder.tv_num.setText(("X" + ddata.getMarketDrugLastNum()).replaceAll("\\.0+$", ""));
                holder.tv_info_1.setText(ddata.getMartketUsenumName() + "/每次" + ddata.getMartketDayuseNum()
                        + ddata.getMartketUnitName() + "/" + ddata.getMartketUseType());
                holder.tv_info_2.setVisibility(View.GONE);
            } else {
                // 通用名不为空
                if (!StringUtil.isEmpty(ddata.getCommonName())) {
                    holder.tv_name.setText(ddata.getDrugName() + "(" + ddata.getCommonName() + ")");
                } else {
                    holder.tv_name.setText(ddata.getDrugName());
                }
                holder.tv_num.setText(("X" + ddata.getUserNum()).replaceAll("\\.0+$", ""));
                holder.tv_info_2.setText(ddata.getDosage_from().replace(",", "/"));
                holder.tv_info_2.setVisibility(View.VISIBLE);
                holder.tv_info_1.setText(ddata.getStandard());
            }
        }
        // The four click listeners are rebuilt on every bind so the captured final position always
        // matches the entry this recycled row now shows.
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.editDrug(position);
                }
            }
        });
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.editDrug(position);
                }
            }
        });

        holder.tv_info_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.editDrug(position);
                }
            }
        });

        holder.tv_num.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.editDrug(position);
                }
            }
        });
        return convertView;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Caches a row's child views; view is the separator toggled per row, and linestoke is the line
     * icon that getView always hides.
     */
    static class ViewHolder {
        public LinearLayout rl_item;
        public TextView tv_name, tv_info_1, tv_info_2, tv_num;
        public ImageView tv_edit;
        private ImageView linestoke;
        private View view;
    }

    /**
     * Callback for edit taps; the argument is the index of the tapped row in the adapter's list.
     */
    public interface itemClickListener {
        void editDrug(int position);
    }

}
