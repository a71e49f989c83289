/*
 * Adapts a list of document URL strings for a RecyclerView, one inflated item_check_file row per
 * entry. Binding does not display the string; it only wires the row's "see" text so that a tap
 * reports its position to the listener. The caller reads the URL from its own list by that
 * position, which is why both sides share one list instance.
 */
package com.elrivia.be.act.check.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;

import java.util.List;

public class CheckFileAdapter extends RecyclerView.Adapter<CheckFileAdapter.TabViewHolder> {

    private Context mContext;
    /**
     * Stored by reference, not copied, so the item count follows the caller's list. A null list
     * yields zero rows.
     */
    private List<String> dataList;
    public CheckFileAdapter(Context context) {
        mContext = context;
    }

    public List<String> getDataList() {
        return dataList;
    }

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
    }

    ItemClickListener itemClickListener;

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_check_file, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, final int position) {

        // The handler captures the position given at bind time. Each rebind of a recycled holder
        // replaces the previous handler, and with no listener set a tap does nothing.
        holder.see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null){
                    itemClickListener.itemClick(position);
                }

            }
        });

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before any data is set.
        return dataList == null ? 0 : dataList.size();
    }

    static class TabViewHolder extends RecyclerView.ViewHolder {
        TextView see;
        public TabViewHolder(View itemView) {
            super(itemView);
            see = itemView.findViewById(R.id.see);
        }
    }

    public interface ItemClickListener{
        void itemClick(int position);
    }
}
