/*
 * Renders SheetBean chips that show the check name in the main colour, with the clear icon visible
 * only when the chip is not sent. A tap anywhere on the chip reports its current position to an
 * optional listener; EditPlanAdapter uses this to remove the chip.
 */
package com.elrivia.be.act.followup.adapter;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.followup.model.SheetBean;

public class EditPlanSheetAdapter extends BaseQuickAdapter<SheetBean, BaseViewHolder> {
    private Context context;
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public EditPlanSheetAdapter(Context context) {
        super(R.layout.item_edit_plan_sheet, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SheetBean item) {
        helper.setText(R.id.name,item.getCheckName());
        helper.setTextColor(R.id.name,ContextCompat.getColor(context,R.color.color_main));
        helper.setVisible(R.id.clear,!item.isSent());
        // The chip is enabled and clickable even when sent; the check that blocks removal for sent
        // rows is in EditPlanAdapter's callback.
        helper.getView(R.id.parent_ll).setEnabled(true);
        helper.getView(R.id.parent_ll).setOnClickListener(v -> {
            if (itemClickListener!=null){
                itemClickListener.onClick(helper.getBindingAdapterPosition());
            }
        });
    }

    public interface ItemClickListener{
        /**
         * The position is boxed; callers must unbox it before List.remove so it removes by index.
         */
        void onClick(Integer position);
    }
}
