/*
 * Binds SysNoticeBean announcements into the item_adnotice layout, showing the title, publisher
 * ("发布人：") and publish time ("发布时间："). A row is marked unread only when read_flag is "0". Row taps
 * are passed as an adapter position to whichever ItemClickListener was last set. Handling the tap
 * is left entirely to that listener.
 */
package com.elrivia.be.act.notice.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.adnotice.model.SysNoticeBean;
import com.elrivia.be.utils.StringUtil;

public class PlateMsgAdapter extends BaseQuickAdapter<SysNoticeBean, BaseViewHolder> {

    private ItemClickListener itemClickListener;
    private Context context;

    /**
     * Passing null, or never calling this, makes row taps do nothing, because the click handler
     * checks for null.
     */
    public void setItemClickListener(ItemClickListener itemClickListener1) {
        this.itemClickListener = itemClickListener1;
    }

    public PlateMsgAdapter(Context context) {
        super(R.layout.item_adnotice, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, SysNoticeBean item) {
        // The marker shows only for the exact string "0". A value that StringUtil.isEmpty treats
        // as empty, or any other value such as "1", hides it. Both branches set the visibility
        // because recycled rows keep the state from their last bind.
        if (!StringUtil.isEmpty(item.getRead_flag()) && item.getRead_flag().equals("0")) {
            holder.getView(R.id.readflag).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.readflag).setVisibility(View.INVISIBLE);
        }
        holder.setText(R.id.tv1, item.getTitle());
        holder.setText(R.id.tv2, "发布人：" + item.getCreateUser());
        holder.setText(R.id.tv3, "发布时间：" + item.getCreateTime());
        holder.getView(R.id.all).setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is read when the tap happens, not when the row is bound, so it
                // reflects the row's current place after inserts or removals. It can be
                // RecyclerView.NO_POSITION (-1) while the row is being removed.
                itemClickListener.onClick(holder.getBindingAdapterPosition());
            }
        });
    }

    public interface ItemClickListener {
        void onClick(int position);
    }

}
