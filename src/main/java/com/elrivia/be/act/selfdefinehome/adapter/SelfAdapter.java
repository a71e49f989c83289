/*
 * Shows the user's chosen functions as cells with a delete area and supports reordering through
 * the IOperationData callbacks. onItemMove swaps two entries in the backing list and then animates
 * the move, so the list's order keeps matching what is on screen. Taps on a cell's delete area
 * report the current position to ItemCliclListener; removing the entry from the list is left to
 * the listener. setDatas replaces the list and redraws all cells.
 */
package com.elrivia.be.act.selfdefinehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.selfdefinehome.bean.FunctionBean;
import com.elrivia.be.act.selfdefinehome.callback.IOperationData;
import com.elrivia.be.utils.GlideUtls;

import java.util.Collections;
import java.util.List;

public class SelfAdapter extends RecyclerView.Adapter<SelfAdapter.TabViewHolder> implements IOperationData {

    /**
     * Backing list, held by reference and reordered in place by onItemMove, so the caller's list
     * sees the new order.
     */
    private List<FunctionBean> datas;
    private Context mContext;

    public SelfAdapter(Context context){
        this.mContext=context;
    }

    public void setDatas(List<FunctionBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    ItemCliclListener itemCliclListener;

    public ItemCliclListener getItemCliclListener() {
        return itemCliclListener;
    }

    public void setItemCliclListener(ItemCliclListener itemCliclListener) {
        this.itemCliclListener = itemCliclListener;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_self_function, viewGroup, false);
        return new TabViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int i) {
            holder.name.setText(datas.get(i).getName());
            // Icons load through glideCommonPhotos with nopic as placeholder.
            GlideUtls.glideCommonPhotos(mContext, datas.get(i).getIconPath(), holder.icon, R.drawable.nopic);
            holder.del.setOnClickListener(view -> {
                if (itemCliclListener != null) {
                    // The position is read at tap time, so after earlier moves it still indexes
                    // the current order of datas.
                    itemCliclListener.itemClick(holder.getAdapterPosition());
                }
            });

    }


    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(datas, fromPosition, toPosition);
        // Notifying after the swap keeps the animation in step with the data that the next bind
        // will read.
        notifyItemMoved(fromPosition,toPosition);
    }

    @Override
    public void onItemDissmiss(int position) {

    }

    /**
     * Receives the index of the cell whose delete area was tapped.
     */
    public interface ItemCliclListener {
        void itemClick(int postion);
    }


    /**
     * del is the delete tap target; name and icon are filled from the bean on each bind.
     */
    static class TabViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;
        RelativeLayout del;
        RelativeLayout all;

        public TabViewHolder(@NonNull View view) {
            super(view);
            name=(TextView)view.findViewById(R.id.name);
            icon=(ImageView)view.findViewById(R.id.icon);
            del=(RelativeLayout)view.findViewById(R.id.del);
            all=(RelativeLayout)view.findViewById(R.id.all);
        }
    }


}
