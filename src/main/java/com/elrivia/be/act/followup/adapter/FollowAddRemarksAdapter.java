/*
 * Renders SheetBean items by name in item_follow_addremark rows. A tap on a whole row is passed,
 * with the bean bound to that row and its position, to an optional FollowOnClickLister.
 */
package com.elrivia.be.act.followup.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.followup.model.SheetBean;

public class FollowAddRemarksAdapter  extends BaseQuickAdapter<SheetBean,BaseViewHolder>{
    private Context context;
    private FollowOnClickLister lister;

    public void setLister(FollowOnClickLister lister) {
        this.lister = lister;
    }
    public FollowAddRemarksAdapter(Context context) {
        super(R.layout.item_follow_addremark, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SheetBean item) {
        helper.setText(R.id.tv_name, item.getItemName());
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lister!=null){
                    // The bean is the one captured at bind time, while the position is read at tap
                    // time and may be -1 if the row is being removed.
                    lister.onClick(item,helper.getAdapterPosition());
                }
            }
        });
    }
}
