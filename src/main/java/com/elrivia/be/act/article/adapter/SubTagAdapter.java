/*
 * Renders NewsCategories as sub-tag chips. isCheck picks between an outlined color_main style and
 * a filled grey style. Taps on the chip report the position to the listener set through setLister.
 */
package com.elrivia.be.act.article.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.article.mode.NewsCategories;

public class SubTagAdapter extends BaseQuickAdapter<NewsCategories, BaseViewHolder> {
    private Context context;
    /**
     * Optional. Without it, taps do nothing.
     */
    private ItemClickListener lister;

    public void setLister(ItemClickListener lister) {
        this.lister = lister;
    }

    public SubTagAdapter(Context context) {
        super(R.layout.item_subtag, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, NewsCategories item) {
        helper.setText(R.id.tv_name, item.getName());
        // Background and text color are set together in both branches, so a recycled chip never
        // mixes a checked background with unchecked text.
        if (item.isCheck()) {
            helper.getView(R.id.tv_name).setBackgroundResource(R.drawable.bg_stoke_main30);
            ((TextView) helper.getView(R.id.tv_name)).setTextColor(ContextCompat.getColor(context, R.color.color_main));
        } else {
            // Unchecked chips use bg_btn_f567 with color_787d text.
            helper.getView(R.id.tv_name).setBackgroundResource(R.drawable.bg_btn_f567);
            ((TextView) helper.getView(R.id.tv_name)).setTextColor(ContextCompat.getColor(context, R.color.color_787d));
        }
        // The position is read when the tap happens and can be NO_POSITION (-1) while the row is
        // being removed.
        helper.getConvertView().setOnClickListener(view -> {
            if (lister != null) {
                lister.itemClick(helper.getBindingAdapterPosition());
            }
        });
    }

    public interface ItemClickListener {

        void itemClick(int positon);
    }
}
