/*
 * Renders SheetBean items as item_follow_remark rows that show each item's name. The adapter is
 * created with no data, and its data is supplied later through the base adapter.
 */
package com.elrivia.be.act.followup.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.followup.model.SheetBean;

public class AddPlanRemarksAdapter extends BaseQuickAdapter<SheetBean, BaseViewHolder> {
    private Context context;

    public AddPlanRemarksAdapter(Context context) {
        super(R.layout.item_follow_remark, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SheetBean item) {
        helper.setText(R.id.tv_name, item.getItemName());
        helper.getView(R.id.parent_ll).setOnClickListener(v -> {

        });
    }
}
