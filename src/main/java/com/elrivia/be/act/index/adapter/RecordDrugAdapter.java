/*
 * Fills order rows for drug entries, one DrugData per row, with a ViewHolder cached in each row's
 * tag. The name is rendered from HTML so the common name can take its own color. The price decides
 * the layout. Without a price, the row shows the quantity and the dosage text. With a price, it
 * shows the amount and the trimmed rate value.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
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
 * 西医 订单列表
 */
public class RecordDrugAdapter extends BaseAdapter {

    private Context mContext;
    private List<DrugData> mDataList;
    private LayoutInflater mInflater = null;

    /**
     * A null list becomes an empty one. Otherwise the caller's list is used directly.
     */
    public RecordDrugAdapter(Context context, List<DrugData> dataList) {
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
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates without a parent. Only new rows look up their child views, and recycled
            // ones take the holder from the tag.
            convertView = mInflater.inflate(R.layout.item_record_drug1, null);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_info_1 = (TextView) convertView.findViewById(R.id.tv_info_1);
            holder.tv_info_less = (TextView) convertView.findViewById(R.id.tv_info_less);

            holder.tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
            holder.stoke = (ImageView) convertView.findViewById(R.id.stoke);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DrugData data = mDataList.get(position);
        String name = data.getDrugName();
        if (!StringUtil.isEmpty(data.getCommonName())) {
            // Wraps the common name in a font tag so Html.fromHtml draws it in a darker color
            // after the drug name.
            name += "<font color='#333333'>(" + data.getCommonName() + ")</font>";
        }
        holder.tv_name.setText(Html.fromHtml(name));
        // Shows the spec and quantity joined by an asterisk, so spec "10mg" with quantity 2 gives
        // "10mg * 2".
        holder.tv_guige.setText(data.getStandard() + " * " + data.getQty());
        // The remark row appears only when the text is non-empty and not the literal word null.
        // Otherwise it is removed from the layout.
        if (!TextUtils.isEmpty(data.getLess_buy_remark()) && data.getLess_buy_remark() != null && !data.getLess_buy_remark().equals("null")) {
            holder.tv_info_less.setVisibility(View.VISIBLE);
            holder.tv_info_less.setText(data.getLess_buy_remark());
        } else {
            holder.tv_info_less.setVisibility(View.GONE);
        }

        // An empty price, or exactly "0.0", counts as no price. The price field then shows the
        // quantity with an X prefix, and the info line prefers the dosage text over the rate.
        if (StringUtil.isEmpty(data.getPrice()) || data.getPrice().equals("0.0")) {
            holder.tv_price.setText("X" + data.getQty());
            if (!StringUtil.isEmpty(data.getDosage_from())) {
                holder.tv_info_1.setText("" + data.getDosage_from());
            } else {
                // Strips a trailing zero fraction. Both tests read the original value, so "5.00"
                // becomes "5" and "5.0" becomes "5", while "5.50" stays.
                String sixRate = data.getSixRate();
                if (data.getSixRate().endsWith(".00")) {
                    sixRate = sixRate.replace(".00","");
                }
                if (data.getSixRate().endsWith(".0")) {
                    sixRate = sixRate.replace(".0","");
                }
                holder.tv_info_1.setText(sixRate);
            }

        } else {
            // With a price, the field shows it after a currency sign, and the info line always
            // shows the trimmed rate.
            holder.tv_price.setText("¥" + data.getPrice());
            String sixRate = data.getSixRate();
            if (data.getSixRate().endsWith(".00")) {
                sixRate = sixRate.replace(".00","");
            }
            if (data.getSixRate().endsWith(".0")) {
                sixRate = sixRate.replace(".0","");
            }
            holder.tv_info_1.setText(sixRate);

        }

        return convertView;
    }

    static class ViewHolder {
        private ImageView stoke;
        public TextView tv_name;
        public TextView tv_price;
        public TextView tv_info_1;
        public TextView tv_info_less;
        public TextView tv_guige;
    }

}
