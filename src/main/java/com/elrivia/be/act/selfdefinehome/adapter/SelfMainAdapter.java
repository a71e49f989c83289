/*
 * Shows the home grid of chosen functions in the function cell layout, with the add badge always
 * hidden. An item whose groupId is -99 shows the bundled function_more drawable, and every other
 * item loads its icon path through GlideUtls with nopic as placeholder. Taps on any cell, that one
 * included, go to the ItemClickListener with the live adapter position. setDatas replaces the list
 * and redraws all cells.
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

import com.bumptech.glide.Glide;
import com.elrivia.be.R;
import com.elrivia.be.act.selfdefinehome.bean.FunctionBean;
import com.elrivia.be.utils.GlideUtls;

import java.util.List;

public class SelfMainAdapter extends RecyclerView.Adapter<SelfMainAdapter.TabViewHolder> {

    /**
     * Null until setDatas; getItemCount then reports 0.
     */
    private List<FunctionBean> datas;
    private Context mContext;

    public SelfMainAdapter(Context context){
        this.mContext=context;
    }

    public void setDatas(List<FunctionBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    ItemClickListener itemClickListener;

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_menu_function, viewGroup, false);
        return new TabViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int i) {
        holder.name.setText(datas.get(i).getName());
        // Reuses the item_menu_function layout, but the add badge is hidden on every bind;
        // INVISIBLE keeps its space so cells keep the same size.
        holder.add.setVisibility(View.INVISIBLE);
        // Checked on every bind, so a recycled cell switches between the local drawable and the
        // remote icon along with its item.
        if(datas.get(i).getGroupId()==-99){//跟多
            Glide.with(mContext).
                    load(R.drawable.function_more).
                    into(holder.icon);
        }else{
            GlideUtls.glideCommonPhotos(mContext, datas.get(i).getIconPath(), holder.icon, R.drawable.nopic);
        }

        // There is no added-entry check here, so every cell, including the -99 one, reports its
        // position when tapped.
        holder.all.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.itemClick(holder.getAdapterPosition());
            }
        });
    }


    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Receives the index of the tapped cell in the list passed to setDatas.
     */
    public interface ItemClickListener {
        void itemClick(int  position);
    }


    static class TabViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;
        RelativeLayout all;
        ImageView add;

        public TabViewHolder(@NonNull View view) {
            super(view);
            name=(TextView)view.findViewById(R.id.name);
            icon=(ImageView)view.findViewById(R.id.icon);
            all=(RelativeLayout)view.findViewById(R.id.all);
            add=(ImageView)view.findViewById(R.id.add);
        }
    }

}
