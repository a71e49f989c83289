/*
 * Feeds a ListView with rows built from CashHisyoryBean.ItemsBean: cash time, cash point, arrival
 * point, arrival time and a status coloured by its text. setData only swaps the list reference, so
 * the list view redraws only after the caller notifies it. Rows are recycled through a ViewHolder
 * stored in each view's tag.
 */
package com.elrivia.be.di.http.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.di.http.model.CashHisyoryBean;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;

import java.util.List;

public class CashHisyoryAdapter extends BaseAdapter {

    private List<CashHisyoryBean.ItemsBean> mDataList;
    private LayoutInflater mInflater = null;
    private Context mContext;

    public CashHisyoryAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

    }
    /**
     * Keeps the given list by reference and does not notify the view; the caller must call
     * notifyDataSetChanged.
     */
    public void setData(List<CashHisyoryBean.ItemsBean> dataList) {
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getView is never asked to index into it.
        return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself, not the bean.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View index, ViewGroup arg2) {
        View adapterView = null;
        ViewHolder holder;
        // The first inflate caches the views in a holder kept in the tag; recycled views reuse
        // that holder and skip findViewById.
        if (index == null) {
            holder = new ViewHolder();
            adapterView = mInflater.inflate(R.layout.item_drawcashhis, null);
            holder.tv_left = (TextView) adapterView.findViewById(R.id.tv_left);
            holder.tv_mid = (TextView) adapterView.findViewById(R.id.tv_mid);
            holder.tv_right = (TextView) adapterView.findViewById(R.id.tv_right);
            holder.tvstate = (TextView) adapterView.findViewById(R.id.tvstate);
            holder.tv_rr= (TextView) adapterView.findViewById(R.id.tv_rr);
            adapterView.setTag(holder);
        } else {
            adapterView = index;
            holder = (ViewHolder) adapterView.getTag();
        }
        final CashHisyoryBean.ItemsBean data = mDataList.get(arg0);
        // A null entry skips binding, so the row keeps whatever text it last showed.
        if (data != null) {

            holder.tv_left.setText(data.getCashTime());
            holder.tv_mid.setText(data.getCashPoint() + "");

            holder.tv_right.setText(FunctionHelper.trimZero(data.getArrival_point()));
            holder.tv_rr.setText(data.getArrival_time()+"");

            // Wraps the status in parentheses, for example "(已打款)".
            holder.tvstate.setText("(" + data.getStatus() + ")");

            // Colour is chosen by substring, first match first: 已打款 gives green #59BE25, 不通过 gives
            // red #F94336, and anything else gives orange #FF8F00.
            if (data.getStatus().contains("已打款")) {
                holder.tvstate.setTextColor(Color.parseColor("#59BE25"));

            } else if(data.getStatus().contains("不通过")) {
                holder.tvstate.setTextColor(Color.parseColor("#F94336"));
            }else {
                holder.tvstate.setTextColor(Color.parseColor("#FF8F00"));
            }
        }

        return adapterView;
    }

    /**
     * Caches the row's five text views so a recycled row skips the lookups.
     */
    public class ViewHolder {
        public TextView tv_left;
        public TextView tv_mid;
        public  TextView tv_right;
        public  TextView  tvstate;
        public TextView tv_rr;
    }
}
