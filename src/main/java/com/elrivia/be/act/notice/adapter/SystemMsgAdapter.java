/*
 * Binds SysmsgBean system notices into the item_systemmessage layout, with two layouts chosen by
 * type. Type 2 puts the title in the title view and shows the expired line, hiding the content
 * view. Any other type hides the expired line and puts the title text in the content view. The
 * time is set for every type, and taps are forwarded to an optional ItemClickListener as the
 * current adapter position.
 */
package com.elrivia.be.act.notice.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.adnotice.model.SysmsgBean;

/*
 * 系统通知
 */
public class SystemMsgAdapter extends BaseQuickAdapter<SysmsgBean, BaseViewHolder> {

    private ItemClickListener itemClickListener;
    private Context context;

    public void setItemClickListener(ItemClickListener itemClickListener1) {
        this.itemClickListener = itemClickListener1;
    }

    public SystemMsgAdapter(Context context) {
        super(R.layout.item_systemmessage, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, SysmsgBean item) {
        // Only type 2 takes this branch; every other value, including 0 and 1, falls to the else
        // layout.
        if (item.getType() == 2) {
            holder.setText(R.id.title, item.getTitle());
            holder.getView(R.id.lineexpired).setVisibility(View.VISIBLE);
            holder.getView(R.id.content).setVisibility(View.GONE);

        } else {
            // Each branch sets both views' visibility because holders are recycled between type-2
            // and other rows.
            holder.getView(R.id.lineexpired).setVisibility(View.GONE);
            holder.getView(R.id.content).setVisibility(View.VISIBLE);
            holder.setText(R.id.content, item.getTitle());
        }
        holder.setText(R.id.time, item.getCreateTime());

        holder.getView(R.id.all).setOnClickListener(v -> {
            if (itemClickListener != null) {
                // Reads the live binding position at tap time, so the listener gets -1 if the row
                // is detached.
                itemClickListener.onClick(holder.getBindingAdapterPosition());
            }
        });

    }

    public interface ItemClickListener {
        void onClick(int position);
    }

}
