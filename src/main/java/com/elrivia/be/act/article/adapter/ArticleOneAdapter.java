/*
 * Binds NewsData items into rows of the item_article_left layout. convert first hides the unread
 * dot, play icon, voice icon and tag, because rows are recycled and may still show a previous
 * item's state. It then turns on only the views that apply to this item. A click on parent_ll
 * passes the row's current position to the listener set through setLister; with no listener set,
 * clicks do nothing.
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

public class ArticleOneAdapter extends BaseQuickAdapter<NewsData, BaseViewHolder> {
    private Context context;
    /**
     * Optional and may be replaced at any time, because each click reads the field when the click
     * happens.
     */
    private ItemClickListener lister;

    public void setLister(ItemClickListener lister) {
        this.lister = lister;
    }

    public ArticleOneAdapter(Context context) {
        // No initial list is passed; items are supplied later through the base adapter's data
        // methods.
        super(R.layout.item_article_left, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, NewsData item) {
        helper.getView(R.id.unread).setVisibility(View.GONE);
        helper.getView(R.id.play).setVisibility(View.GONE);
        helper.getView(R.id.voice).setVisibility(View.GONE);
        helper.getView(R.id.tag).setVisibility(View.GONE);
        ((TextView) helper.getView(R.id.tv1)).setText(item.getNewsTitle());
        // getNewsSTitle turns null into an empty string, so a missing subtitle takes the else
        // branch and collapses tv2.
        if (!StringUtil.isEmpty(item.getNewsSTitle())) {
            ((TextView) helper.getView(R.id.tv2)).setText(item.getNewsSTitle());
            helper.getView(R.id.tv2).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv2).setVisibility(View.GONE);
        }
        // There is no else branch because the tag was already hidden at the start of convert.
        if (!StringUtil.isEmpty(item.getTags())) {
            ((TextView) helper.getView(R.id.tag)).setText(item.getTags());
            helper.getView(R.id.tag).setVisibility(View.VISIBLE);
        }
        // Only a read value of 0 shows the unread dot; 1 or any other value hides it.
        helper.getView(R.id.unread).setVisibility(item.getRead()==0?View.VISIBLE:View.GONE);
        ((TextView) helper.getView(R.id.tv3)).setText(item.getClike() + "人看过");
        GlideUtls.glideCommonPhotos(mContext, item.getThumbnailPath(), (ImageView) helper.getView(R.id.pic));
        // newsType 1 shows the voice icon and 2 shows the play icon; any other value shows
        // neither, since both were hidden above.
        if (item.getNewsType() == 1) {
            helper.getView(R.id.voice).setVisibility(View.VISIBLE);
        }
        if (item.getNewsType() == 2) {
            helper.getView(R.id.play).setVisibility(View.VISIBLE);
        }
        // The position is read when the click happens, not when the row is bound, so it stays
        // right after items move. It can be RecyclerView.NO_POSITION (-1) while the row is being
        // removed.
        helper.getView(R.id.parent_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lister != null) {
                    lister.itemClick(helper.getBindingAdapterPosition());
                }
            }
        });
    }

    public interface ItemClickListener {

        void itemClick(int positon);
    }
}
