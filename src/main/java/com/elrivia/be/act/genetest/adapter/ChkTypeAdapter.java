/*
 * RecyclerView adapter that renders ChkTypeBean rows, each with a name, a last time, a sub-type
 * name and an unread marker. It reports a tap on a row to an ItemClickListener by position. The
 * caller supplies the list through setDatas, which redraws every row.
 */
package com.elrivia.be.act.genetest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.genetest.bean.ChkTypeBean;
import com.elrivia.be.utils.StringUtil;

import java.util.List;

public class ChkTypeAdapter extends RecyclerView.Adapter<ChkTypeAdapter.TabViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied. It is null until setDatas is called, and getItemCount treats
     * that as zero rows.
     */
    private List<ChkTypeBean> datas;
    ItemClickListener itemClickListener;

    class TabViewHolder extends RecyclerView.ViewHolder {
        TextView name, time, type;
        View unread;
        LinearLayout all;

        public TabViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            type = itemView.findViewById(R.id.type);
            unread = itemView.findViewById(R.id.unread);
            all = itemView.findViewById(R.id.all);
        }
    }

    public ChkTypeAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setDatas(List<ChkTypeBean> datas) {
        this.datas = datas;
        // Whole-list notify, so every visible row is rebound after any change.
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chktype, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int pos) {
        final int position = pos;
        holder.name.setText(datas.get(position).getName());
        holder.time.setText(datas.get(position).getLastTime());
        // An empty sub-type name shows as blank text.
        holder.type.setText(StringUtil.isEmpty(datas.get(position).getSub_type_name()) ? "" : datas.get(position).getSub_type_name());
                // The unread marker is set on every bind, so a recycled row never keeps the
                // previous item's marker.
                holder.unread.setVisibility(datas.get(position).isUnread()?View.VISIBLE:View.GONE);

        // The position captured at bind time is passed on; taps are dropped while no listener is
        // set.
        holder.all.setOnClickListener((v) -> {
                if (itemClickListener != null) itemClickListener.itemClick(position);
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
