/*
 * Lists delivery orders, where each row shows a numbered title, order state, sign time, carrier,
 * tracking number, total price and a nested ListView of the order's drug items built with
 * NewRecordDrugAdapter. A tap on the seelog text passes the row position to the registered
 * SeeLogLister. setData only swaps the list reference, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.genetest.bean.DeliveryListBean;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.ListviewUtls;

import java.util.ArrayList;
import java.util.List;

public class MoreLogisticsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater = null;
    private List<DeliveryListBean> mDataList;
    /**
     * This callback is optional. While it is null, taps on seelog are ignored.
     */
    private SeeLogLister seeLogLister;

    public void setSeeLogLister(SeeLogLister seeLogLister) {
        this.seeLogLister = seeLogLister;
    }

    /**
     * Stores the list reference without refreshing any views.
     */
    public void setData(List<DeliveryListBean> dl){
        this.mDataList=dl;
    }

    public MoreLogisticsAdapter(Context context, List<DeliveryListBean> objects){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mDataList = objects;
    }

    @Override
    public int getCount() {
        // When ListUtils.isEmpty reports the list empty, the count is zero and getView never
        // indexes mDataList.
        return ListUtils.isEmpty(mDataList)? 0:mDataList.size();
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

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_morelogistics, null);
            holder.tv1 = (TextView)convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView)convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView)convertView.findViewById(R.id.tv3);
            holder.tv4 = (TextView)convertView.findViewById(R.id.tv4);
            holder.tv5 = (TextView)convertView.findViewById(R.id.tv5);
            holder.foot = convertView.findViewById(R.id.view_foot);
            holder.lastview = convertView.findViewById(R.id.lastview);
            holder.lv = (ListView) convertView.findViewById(R.id.lv);
            holder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
            holder.seelog = (TextView) convertView.findViewById(R.id.seelog);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeliveryListBean data = mDataList.get(position);
        // Only the last row shows the lastview element. The else branch hides it again on reused
        // views.
        if (position == mDataList.size()-1){
            holder.lastview.setVisibility(View.VISIBLE);
        }else{
            holder.lastview.setVisibility(View.GONE);
        }
        if (data != null){
            // Titles are numbered from 1, so position 0 shows the prefix followed by 1.
            holder.tv1.setText("订单"+(position+1));
            holder.tv2.setText(data.getWlOrderState());
            holder.tv3.setText(data.getSignTime());
            holder.tv4.setText(data.getWlCompanyName());
            holder.tv5.setText(data.getWlOrderNo());
            holder.tv_total_price.setText("¥"+data.getDrugTotalPrice());
            // The listener is set again on every bind and captures this bind's position, so a
            // reused row reports its current position, not an earlier one.
            holder.seelog.setOnClickListener(v -> {
                if (seeLogLister != null){
                    seeLogLister.SeeLog(position);
                }
            });
            // A new inner adapter is built on every bind with the one-argument constructor, which
            // leaves its list null. Because of this, setData is called on both branches, with an
            // empty list as the fallback, before setAdapter.
            NewRecordDrugAdapter adapter = new NewRecordDrugAdapter(mContext);
            if (!ListUtils.isEmpty(data.getDrugItems())){
                adapter.setData(data.getDrugItems());
            }else{
                adapter.setData(new ArrayList<>());
            }
            holder.lv.setAdapter(adapter);

            // Runs after setAdapter so that the height is computed from the new drug rows of this
            // order.
            ListviewUtls.setListViewHeightBasedOnChildren(holder.lv);

        }
        return convertView;
    }



    public class ViewHolder {
        private TextView tv1, tv2, tv3, tv4, tv5,tv_total_price,seelog;
        private View foot,lastview;
        private ListView lv;
    }

    /**
     * Callback that receives the position of the order whose seelog text was tapped.
     */
    public interface SeeLogLister{
        void SeeLog(int pos);
    }

}
