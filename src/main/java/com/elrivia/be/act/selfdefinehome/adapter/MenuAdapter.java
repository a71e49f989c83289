/*
 * Lists groups of functions, each row showing a group name above its own five-column grid of
 * function cells. Every TabViewHolder owns one MenuFunctionAdapter, and binding a row feeds that
 * group's getList() into the nested grid. A tap inside a grid is reported upward as a pair of
 * group index and cell index. setDatas only stores the list without notifying, so callers must
 * trigger a refresh themselves after replacing the groups.
 */
package com.elrivia.be.act.selfdefinehome.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.selfdefinehome.bean.ConfigFunctionBean;

import java.util.List;

 public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.TabViewHolder> {

    /**
     * Null until setDatas; getItemCount then reports 0, so binding never reads it while empty.
     */
    private List<ConfigFunctionBean.GroupsBean> datas;
    private Context mContext;

    public MenuAdapter(Context context){
        this.mContext=context;
    }

    /**
     * Does not call notifyDataSetChanged, so the list on screen changes only when the caller
     * notifies.
     */
    public void setDatas(List<ConfigFunctionBean.GroupsBean> datas) {
        this.datas = datas;
    }

    ItemClickListener itemClickListener;

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_menu, viewGroup, false);
        return new TabViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int pos) {
        // The same position is used for the text, the log line and the nested data below.
        int postion=holder.getAdapterPosition();//子类获取这种方法才是实时的
        holder.name.setText(datas.get(postion).getContent());
        // Logs the group name on every bind, including rebinding while scrolling.
        Log.i("wll", "加载应用: "+datas.get(postion).getContent());
        // The inner adapter and its listener are wired once per holder; its data is refreshed on
        // every bind. The null check keeps a rebind from replacing the grid's adapter.
        holder.adapter.setDatas(datas.get(postion).getList());
        holder.adapter.notifyDataSetChanged();
        if(holder.recyclerView.getAdapter()==null){
            // The parent index is read from the holder at tap time, so after the holder is rebound
            // to another group the listener set once still reports the right group; for example,
            // tapping the third cell of the second group calls itemClick(1, 2).
            holder.adapter.setItemClickListener(position -> {
                if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.itemClick(holder.getAdapterPosition(),position);
                }
            });
            holder.recyclerView.setAdapter(holder.adapter);
        }

    }


    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * parentPostion indexes the groups list; childPostion indexes that group's getList().
     */
    public interface ItemClickListener {
        void itemClick(int parentPostion,int childPostion);
    }


    static class TabViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        RecyclerView recyclerView;
        MenuFunctionAdapter adapter;

        private TabViewHolder(@NonNull View view) {
            super(view);
            name=(TextView)view.findViewById(R.id.name);
            recyclerView=(RecyclerView)view.findViewById(R.id.recyclerview);
            // Five cells per grid row; auto-measure lets the nested grid size itself to its
            // content inside the outer list.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 5);
            gridLayoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(gridLayoutManager);
            // One inner adapter per holder, created once and reused across every later bind.
            adapter=new MenuFunctionAdapter(view.getContext());

        }
    }


}
