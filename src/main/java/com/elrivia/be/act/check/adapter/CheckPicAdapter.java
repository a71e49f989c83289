/*
 * Adapts a list of image URL strings for a RecyclerView, one inflated item_check_pic cell per
 * entry. Binding loads each URL into the cell's icon and makes a tap on the icon report its
 * position to the listener. The caller looks the URL up by that position in its own list, so both
 * sides must share the same list instance. Because setDataList keeps only the reference, changes
 * the caller makes to that list affect later counts and binds.
 */
package com.elrivia.be.act.check.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.utils.GlideUtls;

import java.util.List;

public class CheckPicAdapter extends RecyclerView.Adapter<CheckPicAdapter.TabViewHolder> {

    private Context mContext;
    /**
     * Stored by reference, not copied. A null list yields zero cells, but it must be set before
     * any bind, because onBindViewHolder indexes into it.
     */
    private List<String> dataList;
    public CheckPicAdapter(Context context) {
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_check_pic, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, final int position) {
        // Hands the URL at this position and the nopic drawable to GlideUtls.glidePics for the
        // icon.
        GlideUtls.glidePics(mContext,dataList.get(position), holder.icon,R.drawable.nopic);
        // A click handler is set on every bind, so a recycled holder reports its newest position.
        // With no listener set, taps do nothing.
        holder.icon.setOnClickListener(new View.OnClickListener() {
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
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return dataList == null ? 0 : dataList.size();
    }

    static class TabViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        public TabViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    public interface ItemClickListener{
        void itemClick(int position);
    }
}
