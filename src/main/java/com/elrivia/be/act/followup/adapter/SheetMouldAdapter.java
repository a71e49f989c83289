/*
 * Lists check templates, each with a heading giving its name and item count and a nested, wrapping
 * chip list of its items drawn by AddPlanRemarksAdapter; tapping add reports the row position to
 * ItemClickListener.
 */
package com.elrivia.be.act.followup.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.followup.bean.CheckModuleBean;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

public class SheetMouldAdapter extends BaseQuickAdapter<CheckModuleBean, BaseViewHolder> {
    private Context context;
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public SheetMouldAdapter(Context context) {
        super(R.layout.item_addplan_selmoudle, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckModuleBean item) {
        // A template with four items reads as its name followed by (4项).
        helper.setText(R.id.tv1, item.getTemplateName() + "(" + item.getItems().size() + "项)");
        // A new chip adapter is built on each bind so a recycled row never keeps another
        // template's chips.
        AddPlanRemarksAdapter adapter = new AddPlanRemarksAdapter(mContext);
        // Vertical scrolling is turned off so the chip list does not scroll on its own inside the
        // row.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // The selection icon is reset to the unselected drawable on every bind, whatever the item
        // holds.
        helper.getView(R.id.ivsel).setBackgroundResource(R.drawable.addunselect);
        ((RecyclerView) helper.getView(R.id.rv_remark)).setLayoutManager(layoutManager);
        ((RecyclerView) helper.getView(R.id.rv_remark)).setAdapter(adapter);
        adapter.setNewData(item.getItems());
        helper.getView(R.id.add).setOnClickListener(v -> {
            // The position is read at tap time; with a null listener the tap is ignored.
            if (itemClickListener != null) {
                itemClickListener.onClick(helper.getBindingAdapterPosition());
            }
        });

    }

    public interface ItemClickListener {
        void onClick(int pos);
    }
}
