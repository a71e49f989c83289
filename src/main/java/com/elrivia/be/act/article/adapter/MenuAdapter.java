/*
 * Renders NewsCategories as category tabs. The checked entry is drawn in color_main, 14sp bold,
 * with its indicator view showing. Unchecked entries use text_black1f, 12sp regular, with the
 * indicator invisible. Taps anywhere on the row report the position to the listener, which is
 * expected to change isCheck and refresh the list.
 */
package com.elrivia.be.act.article.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.article.mode.NewsCategories;

public class MenuAdapter extends BaseQuickAdapter<NewsCategories, BaseViewHolder> {
    private Context context;
    /**
     * Null until setLister is called; taps are ignored until then.
     */
    private ItemClickListener lister;

    public void setLister(ItemClickListener lister) {
        this.lister = lister;
    }

    public MenuAdapter(Context context) {
        super(R.layout.item_menu_article, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, NewsCategories item) {
        // The colors come from the base class's mContext rather than the context field.
        helper.setText(R.id.name, item.getName());
        ((TextView) helper.getView(R.id.name)).setTextColor(item.isCheck() ? ContextCompat.getColor(mContext, R.color.color_main) : ContextCompat.getColor(mContext, R.color.text_black1f));
        // INVISIBLE rather than GONE keeps the indicator's space, so switching tabs does not
        // change row height.
        helper.getView(R.id.view).setVisibility(item.isCheck() ? View.VISIBLE : View.INVISIBLE);
        // Both branches set text size and typeface, so a recycled tab that was once checked goes
        // back to 12sp regular.
        if (item.isCheck()) {
            ((TextView) helper.getView(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            ((TextView) helper.getView(R.id.name)).setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            ((TextView) helper.getView(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            ((TextView) helper.getView(R.id.name)).setTypeface(Typeface.DEFAULT);
        }
        // The whole convertView is the click target, unlike the parent_ll target in the article
        // adapters.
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
