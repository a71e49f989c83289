/*
 * RecyclerView adapter that renders CommoditeBean items as rows with the drug name, producer,
 * standard and a round picture. It reports a tap on a row to an ItemClickListener by position.
 * TestSheetListAty hands it its own dataList, so setDatas serves as the signal to redraw after
 * that list changes.
 */
package com.elrivia.be.act.genetest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.genetest.bean.CommoditeBean;
import com.elrivia.be.utils.GlideUtls;

import java.util.List;

public class TestDataAdapter extends RecyclerView.Adapter<TestDataAdapter.TabViewHolder> {
    private Context mContext;
    /**
     * Held by reference; it is null until setDatas is called, and getItemCount counts that as zero
     * rows.
     */
    private List<CommoditeBean> datas;
    ItemClickListener itemClickListener;

    class TabViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3;
        ImageView iv;
        LinearLayout all;

        public TabViewHolder(View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);
            iv = itemView.findViewById(R.id.iv);
            all = itemView.findViewById(R.id.all);
        }
    }

    public TestDataAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setDatas(List<CommoditeBean> datas) {
        this.datas = datas;
        // Redraws all rows, including after rows were appended for a new page.
        notifyDataSetChanged();
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_suggesttest_data, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int pos) {
        final int position = pos;
        holder.tv1.setText(datas.get(position).getDrugName());
        holder.tv2.setText(datas.get(position).getProducer());
        holder.tv3.setText(datas.get(position).getStandard());
        // Loads the picture path into the round image view through GlideUtls, with shop_default
        // passed along as the drawable.
        GlideUtls.glideCirclePic(mContext,datas.get(position).getPicPath(), holder.iv, R.drawable.shop_default,10);
        holder.all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time; with no listener set, the tap is
                // ignored.
                if (itemClickListener != null) itemClickListener.itemClick(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public interface ItemClickListener {
        void itemClick(int position);
    }
}
