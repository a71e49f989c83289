/*
 * Fills the grid of function cells for a single group; MenuAdapter creates one of these per group
 * row and hands it that group's list. Each cell shows a name, an icon loaded through GlideUtls
 * with nopic as placeholder, and an add badge that is hidden for entries already added. Taps
 * report the cell's current position unless the entry is already added. setDatas stores the list
 * without notifying, so whoever sets it must refresh the adapter afterwards, as MenuAdapter does
 * on each bind.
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
import com.elrivia.be.utils.GlideUtls;

import java.util.List;

public class MenuFunctionAdapter extends RecyclerView.Adapter<MenuFunctionAdapter.TabViewHolder>  {

    ItemClickListener itemClickListener;
    /**
     * Null until setDatas; getItemCount then reports 0.
     */
    private List<FunctionBean> datas;
    private Context mContext;

    public MenuFunctionAdapter(Context context){
        this.mContext=context;
    }

    public void setDatas(List<FunctionBean> datas) {
        this.datas = datas;
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_menu_function, viewGroup, false);
        return new TabViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int i) {
            holder.name.setText(datas.get(i).getName());
            // INVISIBLE keeps the badge's space in the layout, so added and not-added cells keep
            // the same size.
            holder.add.setVisibility(datas.get(i).isAdd()?View.INVISIBLE:View.VISIBLE);
            GlideUtls.glidePics(mContext, datas.get(i).getIconPath(), holder.icon, R.drawable.nopic);
            // A new listener replaces the old one on every bind, so a recycled cell never keeps
            // the previous row's handler.
            holder.all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Read at tap time; NO_POSITION or an already-added entry ends the tap
                        // without calling the listener.
                        int pos = holder.getAdapterPosition();
                        if(pos == RecyclerView.NO_POSITION || datas.get(pos).isAdd()){//已添加的功能禁用
                            return;
                        }
                        itemClickListener.itemClick(pos);
                    }
                }
            });
    }


    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Receives an index into this group's list, which MenuAdapter pairs with the group index.
     */
    public interface ItemClickListener {
        void itemClick(int position);
    }


    /**
     * A non-static inner class, so each holder keeps a reference to its adapter instance.
     */
    class TabViewHolder extends RecyclerView.ViewHolder {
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
