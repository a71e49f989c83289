/*
 * Lists check sheets with an add control whose state mirrors the app-wide BWApplication.sheetMap,
 * keyed by check id, and forwards add taps by position.
 */
package com.elrivia.be.act.followup.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.followup.model.SheetBean;

public class SheetAdapter extends BaseQuickAdapter<SheetBean, BaseViewHolder> {
    private Context context;
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public SheetAdapter(Context context) {
        super(R.layout.item_followup_seltips, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SheetBean item) {
        helper.setText(R.id.name, item.getCheckName());//清单名称
        // An id already in sheetMap shows the selected icon and a disabled rlAdd; a disabled view
        // performs no click, so only unselected sheets reach onClick.
        if (BWApplication.sheetMap.containsKey(item.getCheckId())) {
            helper.getView(R.id.icon).setBackgroundResource(R.drawable.addselect);
            helper.getView(R.id.rlAdd).setEnabled(false);
        } else {
            helper.getView(R.id.icon).setBackgroundResource(R.drawable.addunselect);
            helper.getView(R.id.rlAdd).setEnabled(true);
        }
        // The map is read only at bind time, so after it changes the adapter must be refreshed for
        // icons and enabled state to follow.
        helper.getView(R.id.rlAdd).setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onClick(helper.getBindingAdapterPosition());
            }
        });
    }

    public interface ItemClickListener {
        void onClick(int pos);
    }
}
