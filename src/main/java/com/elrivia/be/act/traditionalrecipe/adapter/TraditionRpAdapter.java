/*
 * Binds TraditionRpBean items to the item_tradition layout through BaseQuickAdapter, which holds
 * the list and the view holders. convert only writes each item's name into the tv view and skips
 * null items.
 */
package com.elrivia.be.act.traditionalrecipe.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.traditionalrecipe.bean.TraditionRpBean;

public class TraditionRpAdapter extends BaseQuickAdapter<TraditionRpBean, BaseViewHolder> {
    Context context;

    public TraditionRpAdapter(Context context) {
        super(R.layout.item_tradition);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TraditionRpBean item) {
        if (item != null) {
            helper.setText(R.id.tv, item.getName());
        }
    }

}
