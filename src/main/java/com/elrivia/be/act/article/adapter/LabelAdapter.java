/*
 * Shows LabelBean entries as checkbox-style rows, drawing sel_fang or unsel_fang from isSelect.
 * Taps only report the position. Changing the selection and rebinding the row is up to the
 * listener.
 */
package com.elrivia.be.act.article.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.consultright.bean.LabelBean;

public class LabelAdapter extends BaseQuickAdapter<LabelBean, BaseViewHolder> {
    private Context context;
    /**
     * Null until setLister is called; until then, taps are ignored.
     */
    private ItemClickListener lister;

    public void setLister(ItemClickListener lister) {
        this.lister = lister;
    }

    public LabelAdapter(Context context) {
        // No initial data; items are supplied later through the base adapter.
        super(R.layout.item_label_sel, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LabelBean item) {
        ((TextView) helper.getView(R.id.name)).setText(item.getName());
        ((ImageView) helper.getView(R.id.icon)).setBackgroundResource(item.isSelect() ? R.drawable.sel_fang : R.drawable.unsel_fang);
        // The click target is parent_ll, so taps outside that view in the row do nothing.
        helper.getView(R.id.parent_ll).setOnClickListener(view -> {
            if (lister != null) {
                lister.itemClick(helper.getBindingAdapterPosition());
            }
        });
    }

    public interface ItemClickListener {

        void itemClick(int positon);
    }
}
