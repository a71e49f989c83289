/*
 * A RecyclerView adapter that shows extend-menu items, each row with a text label and a background
 * image. A tap calls that item's own click listener with the item id and the tapped row layout.
 * setDatas replaces the list and redraws it, and the list counts as empty until it has been set.
 */
package com.elrivia.be.easemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.hyphenate.easeui.widget.EaseChatExtendMenu;

import java.util.List;

public class EaseInputMenuAdapter extends RecyclerView.Adapter<EaseInputMenuAdapter.TabViewHolder> {
    private Context mContext;
    private List<EaseChatExtendMenu.ChatMenuItemModel> datas;
    ItemClickListener itemClickListener;

    public EaseInputMenuAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setDatas(List<EaseChatExtendMenu.ChatMenuItemModel> datas) {
        this.datas = datas;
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
        View contactView = LayoutInflater.from(mContext).inflate(R.layout.ease_chat_menu_item, parent, false);
        return new TabViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        holder.text.setText(datas.get(position).getName());
        holder.image.setBackgroundResource(datas.get(position).getImage());
        // The position is looked up when the tap happens, not when the row is bound, so a row that
        // moved since binding still opens the item it now shows.
        holder.all.setOnClickListener(view -> {
            int pos = holder.getBindingAdapterPosition();
            // NO_POSITION comes back while the row is detached or its update is still pending, and
            // the tap is then dropped.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The menu item's own listener handles the tap. The adapter's itemClickListener field
            // is not called on this path.
            datas.get(pos).getClickListener().onClick(datas.get(pos).getId(), holder.all);
        });
    }

    @Override
    public int getItemCount() {
        // Before setDatas is called the list is null, so the count is 0 and onBindViewHolder is
        // never reached with a null list.
        return datas == null ? 0 : datas.size();
    }


    static class TabViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView image;
        LinearLayout all;

        public TabViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
            image = (ImageView) itemView.findViewById(R.id.image);
            all = (LinearLayout) itemView.findViewById(R.id.all);
        }
    }

    public interface ItemClickListener {
        void itemClick(int id);
    }
}
