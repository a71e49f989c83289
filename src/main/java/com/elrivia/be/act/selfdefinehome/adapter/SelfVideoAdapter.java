/*
 * Binds the doctor's lives to cards, each showing a cover image and a title. The list and click
 * listener are supplied from outside. setDatas replaces the list and redraws, and a tap reports
 * the card's current adapter position to the listener.
 */
package com.elrivia.be.act.selfdefinehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.live.model.MyliveBean;
import com.elrivia.be.utils.DisplayUtil;
import com.elrivia.be.utils.GlideUtls;

import java.util.List;

/**
 * The doctor's lives on the home page: cover and title, as cards in the same layout as the
 * article strip (item_selfhealth). A tap reports the card's position.
 */
public class SelfVideoAdapter extends RecyclerView.Adapter<SelfVideoAdapter.VideoViewHolder> {

    public interface ItemClickListener {
        void itemClick(int position);
    }

    private List<MyliveBean> datas;
    private Context mContext;
    private ItemClickListener itemClickListener;

    public SelfVideoAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the list and redraws every card.
     */
    public void setDatas(List<MyliveBean> datas) {
        // Keeps the caller's list itself, so later changes to it show after the next notify; null
        // is allowed and shows no cards.
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_selfhealth, viewGroup, false);
        return new VideoViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int i) {
        MyliveBean bean = datas.get(i);
        // The 8 passed here is in dp and is converted to pixels for the current screen; nopic is
        // the image used as the fallback.
        GlideUtls.glideCirclePic(mContext, bean.getCover(), holder.icon, R.drawable.nopic,
                DisplayUtil.dip2px(mContext, 8));
        holder.desc.setText(bean.getTitle());
        // The shared layout's count view is hidden, since these cards have no count to show.
        holder.count.setVisibility(View.GONE);
        holder.all.setOnClickListener(view -> {
            if (itemClickListener != null) {
                // The position is read at tap time, so it reflects moves since binding. It can be
                // RecyclerView.NO_POSITION (-1) if the card is being removed.
                itemClickListener.itemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called with datas unset.
        return datas == null ? 0 : datas.size();
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView desc;
        TextView count;
        View all;

        VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            desc = itemView.findViewById(R.id.desc);
            count = itemView.findViewById(R.id.count);
            all = itemView.findViewById(R.id.all);
        }
    }
}
