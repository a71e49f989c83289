/*
 * Binds delivery drug items to rows showing a coloured HTML name with an optional common name,
 * specification times quantity, the price or a quantity fallback, and a trimmed rate value. The
 * one-argument constructor leaves the list null, so setData must run before the adapter is
 * attached. MoreLogisticsAdapter does this for every nested list it builds.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.genetest.bean.DeliveryDrugItemBean;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NewRecordDrugAdapter extends BaseAdapter {

    private Context mContext;
    private List<DeliveryDrugItemBean> mDataList;

    /**
     * Replaces the list reference without calling notifyDataSetChanged.
     */
    public void setData(List<DeliveryDrugItemBean> dl){
        this.mDataList = dl;
    }

    public NewRecordDrugAdapter(Context context, List<DeliveryDrugItemBean> objects) {
        this.mContext = context;
        if (objects == null) {

            mDataList = new ArrayList<>();

        } else {

            mDataList = objects;
        }
    }

    /**
     * mDataList stays null here, so getCount throws until setData is called.
     */
    public NewRecordDrugAdapter(Context context) {
        this.mContext = context;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_record_drug1, null);
            holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_info_1 = (TextView) view.findViewById(R.id.tv_info_1);
            holder.tv_info_less = (TextView) view.findViewById(R.id.tv_info_less);
            holder.tv_guige = (TextView) view.findViewById(R.id.tv_guige);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DeliveryDrugItemBean drug = mDataList.get(i);
        // Name "A" with common name "B" becomes "<font color='#000000'>A</font><font
        // color='#333333'>(B)</font>", which Html.fromHtml turns into two coloured spans.
        String drugName = "<font color='#000000'>"+drug.getDrugName()+"</font>";
        if (!StringUtil.isEmpty(drug.getCommonName())) {

            drugName = drugName + "<font color='#333333'>(" + drug.getCommonName() + ")</font>";
        }

        holder.tv_name.setText(Html.fromHtml(drugName));
        holder.tv_guige.setText(drug.getStandard() + " * " + drug.getQty());
        // This adapter always hides the remark row.
        holder.tv_info_less.setVisibility(View.GONE);
        // A price shows unless it is empty or exactly "0.0". In that case the quantity shows
        // instead, so quantity 3 gives "X3". Only the exact text "0.0" counts as zero, and "0.00"
        // still shows as a price.
        if (!StringUtil.isEmpty(drug.getPrice()) && !drug.getPrice().equals("0.0")) {
            holder.tv_price.setText("¥"+ drug.getPrice());
        }else{
            holder.tv_price.setText("X"+ drug.getQty());
        }
        // The rate is trimmed the same way, so "5.00" becomes "5" and "5.0" becomes "5". An empty
        // rate clears the text so that a reused row does not keep a previous value.
        if (!StringUtil.isEmpty(drug.getSixRate())) {
            String sixrate = drug.getSixRate();
            if (drug.getSixRate().endsWith(".00")) {
                sixrate = drug.getSixRate().replace(".00", "");
            }
            if (drug.getSixRate().endsWith(".0")) {
                sixrate = drug.getSixRate().replace(".0", "");
            }
            holder.tv_info_1.setText(sixrate );
        }else{
            holder.tv_info_1.setText("" );
        }
        return view;
    }

    private static class ViewHolder {
        private TextView tv_price, tv_name, tv_info_1, tv_info_less, tv_guige;

    }

}
