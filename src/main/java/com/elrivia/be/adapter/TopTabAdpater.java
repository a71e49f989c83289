/*
 * Shows the name of each DayWeekBean in a RecyclerView, one TextView per item from
 * item_right_top_timer; setDatas replaces the list and refreshes at once.
 */
package com.elrivia.be.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.di.http.model.DayWeekBean;

import java.util.List;

public class TopTabAdpater extends RecyclerView.Adapter<TopTabAdpater.TabViewHolder> {

    private Context context;
    private List<DayWeekBean> datas;

    public TopTabAdpater(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list and refreshes all rows; passing null empties the strip.
     */
    public void setDatas(List<DayWeekBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }


    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the item its layout params without adding
        // it to the parent twice.
        View view = LayoutInflater.from(context).inflate(R.layout.item_right_top_timer, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        // RecyclerView binds only positions below getItemCount, so datas is non-null here.
        holder.mTabTv.setText(datas.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    class TabViewHolder extends RecyclerView.ViewHolder {

        TextView mTabTv;

        public TabViewHolder(View itemView) {
            super(itemView);
            mTabTv = (TextView) itemView.findViewById(R.id.tv_right_scroll);
        }
    }
}
