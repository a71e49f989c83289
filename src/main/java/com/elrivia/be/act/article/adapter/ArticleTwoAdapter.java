/*
 * Binds NewsData items into item_drvideo cards: a title, a thumbnail with rounded corners, a view
 * count from Sclike and an optional tag. A tap on parent_ll reports the row's current position to
 * the listener set through setLister, if there is one.
 */
package com.elrivia.be.act.article.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.article.mode.NewsData;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;

public class ArticleTwoAdapter extends BaseQuickAdapter<NewsData, BaseViewHolder> {
    private Context context;
    private ItemClickListener lister;

    public void setLister(ItemClickListener lister) {
        this.lister = lister;
    }

    public ArticleTwoAdapter(Context context) {
        super(R.layout.item_drvideo, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, NewsData item) {
        helper.setText(R.id.title, item.getNewsTitle());
        // Loads the thumbnail with nopic as the fallback and passes four radius values. It uses
        // the stored context, not the base class's mContext.
        GlideUtls.glideFourRadiusPic(context, item.getThumbnailPath(), (ImageView) helper.getView(R.id.icon), R.drawable.nopic, 4, 4, 0, 0);
        ((TextView) helper.getView(R.id.count)).setText(item.getSclike() + "人看过");
        // Both branches set the tag's visibility, so a recycled card never keeps another item's
        // tag.
        if (!StringUtil.isEmpty(item.getTags())) {
            helper.getView(R.id.tag).setVisibility(View.VISIBLE);
            ((TextView) helper.getView(R.id.tag)).setText(item.getTags());
        } else {
            helper.getView(R.id.tag).setVisibility(View.GONE);
        }
        // The position is read when the click happens and can be NO_POSITION (-1) if the row is
        // being removed.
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
