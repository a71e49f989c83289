/*
 * Shows a read-only list of drugs with name, spec, price, producer, a rate value and per-warehouse
 * stock, plus a status badge when no stock is available. It holds the caller's list and an
 * Activity used to load pictures. Rows are recycled through ViewHolder, so each bind overwrites
 * the text and visibility of every view it uses. Rows here have no add button or tap handling, and
 * the add area is hidden on every bind.
 */
package com.elrivia.be.act.index.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StocksUtls;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DrugSortAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<DrugData> mDataList;
    private Activity mContext;

    /**
     * A null list becomes an empty one, so getCount returns 0.
     */
    public DrugSortAdapter(Activity context, List<DrugData> dataList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            this.mDataList = new ArrayList();
        } else {
            this.mDataList = dataList;
        }

    }

    public int getCount() {
        return this.mDataList.size();
    }

    /**
     * Returns the position, not the DrugData at that position.
     */
    public Object getItem(int pos) {
        return pos;
    }

    public long getItemId(int pos) {
        return (long) pos;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row brings its holder in
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.item_drug1, (ViewGroup) null);
            holder.rl_item = convertView.findViewById(R.id.rl_item);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_info = convertView.findViewById(R.id.tv_info);
            holder.tv_price = convertView.findViewById(R.id.tv_price);
            holder.tv_company = convertView.findViewById(R.id.tv_company);
            holder.tv_others = convertView.findViewById(R.id.tv_others);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            holder.tvstocks = convertView.findViewById(R.id.tvstocks);
            holder.iv_logo = convertView.findViewById(R.id.iv_logo);
            holder.rladd = (RelativeLayout) convertView.findViewById(R.id.rladd);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.rladd.setVisibility(View.GONE);
        DrugData data = this.mDataList.get(position);
        // With a common name the title reads "drug(common)", for example "X(Y)"; otherwise it is
        // only the drug name.
        if (StringUtil.isEmpty(data.getCommonName())) {
            holder.tv_name.setText("" + data.getDrugName());
        } else {
            holder.tv_name.setText(data.getDrugName() + "(" + data.getCommonName() + ")");
        }
        holder.tv_info.setText("" + data.getStandard());
        holder.tv_price.setText("¥" + data.getPrice());
        holder.tv_company.setText("" + data.getProducer());
        // Zero decimals are dropped for display: "8.00" and "8.0" both become "8", while "8.50" is
        // kept. The two checks never both match.
        String sixrate = data.getSixRate();
        if (data.getSixRate().endsWith(".00")) {
            sixrate = data.getSixRate().replace(".00", "");
        }
        if (data.getSixRate().endsWith(".0")) {
            sixrate = data.getSixRate().replace(".0", "");
        }
        holder.tv_others.setText(sixrate);

        // The rate shows only when the stored preference allows it, and INVISIBLE keeps its space
        // in the layout.
        if (PreferenceUtils.getInstance().getIsDrugshow()) {
            holder.tv_others.setVisibility(View.VISIBLE);
        } else {
            holder.tv_others.setVisibility(View.INVISIBLE);
        }

        // The stock text lists "warehouse  qty" pairs and breaks the line after the third, sixth
        // and ninth entries. From the tenth entry on, pairs run on along the last line.
        String stocStr = "";
        if (data != null && data.getStocks() != null) {
            for (int i = 0; i < data.getStocks().size(); i++) {
                if (i == 2 || i == 5 || i == 8) {
                    stocStr = stocStr + data.getStocks().get(i).getWarehouseName() +
                            "  " + data.getStocks().get(i).getAvailableQty() + "  \n";
                } else {
                    stocStr = stocStr + data.getStocks().get(i).getWarehouseName() +
                            "  " + data.getStocks().get(i).getAvailableQty() + "  ";
                }
            }
        }
        holder.tvstocks.setText(stocStr);

        // The badge text comes from the layout; this code only toggles it, showing it when
        // StocksUtls reports no stock.
        if (StocksUtls.isEmptyStock(data.getStocks())) {
            holder.tv_status.setVisibility(View.VISIBLE);
        } else {
            holder.tv_status.setVisibility(View.GONE);
        }
        GlideUtls.glideCommonPhotos(mContext, data.getPic_path(), holder.iv_logo,
                R.drawable.nopic);
        return convertView;
    }

    static class ViewHolder {
        private RelativeLayout rladd;
        public LinearLayout rl_item;
        public TextView tv_name;
        public ImageView iv_logo;
        public TextView tv_info;
        public TextView tv_price;
        public TextView tv_company;
        public TextView tv_others;
        public ImageView tv_collect;
        public TextView tv_status;
        public TextView tvstocks;

    }
}
