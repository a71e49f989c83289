/*
 * Renders check items as name labels coloured by whether each is finished, for the nested chip
 * lists inside the follow-up and schedule rows.
 */
package com.elrivia.be.act.followup.adapter;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.followup.model.SheetBean;

public class FollowUpRemarksHomeAdapter extends BaseQuickAdapter<SheetBean, BaseViewHolder> {
    private Context context;
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public FollowUpRemarksHomeAdapter(Context context) {
        super(R.layout.item_follow_remark, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SheetBean item) {
        helper.setText(R.id.tv_name, item.getCheckName());//检查项名称
        // Both colours are set explicitly so a recycled label never keeps the previous item's
        // colour.
        if (item.isFinished()) {
            helper.setTextColor(R.id.tv_name, ContextCompat.getColor(context, R.color.color_done));//已检查
        } else {
            helper.setTextColor(R.id.tv_name, ContextCompat.getColor(context, R.color.text_black));//未检查
        }
        helper.getView(R.id.parent_ll).setOnClickListener(v -> {
            if (itemClickListener != null) {
                // No position is passed; the outer adapter's listener supplies its own row
                // position instead.
                itemClickListener.onClick();
            }
        });
    }

    /**
     * Package-private, so only adapters in this package can set the callback.
     */
    interface ItemClickListener {
        void onClick();
    }
}
