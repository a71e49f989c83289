/*
 * Shows one numbered QR-code label per string in a RecyclerView. Only the size of the list is
 * used, never its contents. A tap on a label passes that row's index to an optional
 * ItemCliclListener.
 */
package com.elrivia.be.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;

import java.util.List;

public class MoreQrcodeAdapter extends RecyclerView.Adapter<MoreQrcodeAdapter.TabViewHolder> {

    ItemCliclListener itemCliclListener;
    private Context mContext;

    /**
     * Replaces the list and redraws every row; passing null empties the view.
     */
    public void setDatas(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    private List<String> datas ;

    public ItemCliclListener getItemCliclListener() {
        return itemCliclListener;
    }

    public void setItemCliclListener(ItemCliclListener itemCliclListener) {
        this.itemCliclListener = itemCliclListener;
    }

    public MoreQrcodeAdapter(Context context) {
        mContext = context;

    }



    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_more_qrcode, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, final int position) {

        // Labels are numbered from 1, so position 0 shows the prefix followed by 1.
        holder.name.setText("二维码" + (position + 1));
        // Only the label text takes the click, not the whole row.
        holder.name.setOnClickListener(view -> {
            if (itemCliclListener != null) {
                itemCliclListener.itemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return datas==null?0:datas.size();
    }


    class TabViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public TabViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
    public interface ItemCliclListener {
        void itemClick(int position);
    }
}
