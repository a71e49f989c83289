/*
 * Feeds a ListView with DrActivityBean rows: issue time, recipe number, trimmed amount, quantity
 * and a shipped or not-shipped label. setData swaps the list reference without notifying, and rows
 * are recycled through a ViewHolder kept in the view's tag.
 */
package com.elrivia.be.di.http.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.di.http.model.DrActivityBean;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;

import java.util.List;

public class DrActivityAdapter extends BaseAdapter {

    private List<DrActivityBean> mDataList;
    private LayoutInflater mInflater = null;
    private Context mContext;

    public DrActivityAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

    }
    /**
     * Keeps the list by reference; the caller must call notifyDataSetChanged for the rows to
     * refresh.
     */
    public void setData(List<DrActivityBean> dataList) {
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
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
        // Only a new row is inflated and looked up; a recycled one reuses the holder from its tag.
        if (index == null) {
            holder = new ViewHolder();
            adapterView = mInflater.inflate(R.layout.item_activity_records, null);
            holder.tv_01 = (TextView) adapterView.findViewById(R.id.tv_01);
            holder.tv_02 = (TextView) adapterView.findViewById(R.id.tv_02);
            holder.tv_03 = (TextView) adapterView.findViewById(R.id.tv_03);
            holder.tv_04 = (TextView) adapterView.findViewById(R.id.tv_04);
            holder.tv_05= (TextView) adapterView.findViewById(R.id.tv_05);
            adapterView.setTag(holder);
        } else {
            adapterView = index;
            holder = (ViewHolder) adapterView.getTag();
        }
        final DrActivityBean data = mDataList.get(arg0);
        // A null entry skips binding, so the row keeps its previous text.
        if (data != null) {

            holder.tv_01.setText(data.getIssue_time()+"");
            holder.tv_02.setText(data.getRecipe_no()+"");
            holder.tv_03.setText(  FunctionHelper.trimZero(data.getAmount())+"");
            holder.tv_04.setText(data.getQuantity()+"");

            // Only delivery status 1 reads 已发货; every other value, 0 included, reads 未发货.
            if (data.getDelivery_status()==1) {
                holder.tv_05.setText("已发货");
            } else {
                holder.tv_05.setText("未发货");
            }
        }

        return adapterView;
    }

    /**
     * Caches the row's five text views so a recycled row skips the lookups.
     */
    public class ViewHolder {
        public TextView tv_01;
        public TextView tv_02;
        public  TextView tv_03;
        public  TextView  tv_04;
        public TextView tv_05;
    }
}
