/*
 * Lists sent-article records with title, time and receivers, and shows an expand control when the
 * receiver text needs more than three lines. The measured line count is cached on each
 * NewsSendRecordBean as realCount, where -1 means not yet measured. Expand clicks only report the
 * position to the listener. Whatever changes expend and rebinds the row must happen outside this
 * adapter.
 */
package com.elrivia.be.act.article.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.article.mode.NewsSendRecordBean;

public class ArticleSendHisAdapter extends BaseQuickAdapter<NewsSendRecordBean, BaseViewHolder> {
    private Context context;
    private ItemClickListener lister;

    public void setLister(ItemClickListener lister) {
        this.lister = lister;
    }

    public ArticleSendHisAdapter(Context context) {
        super(R.layout.item_article_sendhis, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, NewsSendRecordBean item) {
        helper.setText(R.id.title, item.getNewsTitle());
        helper.setText(R.id.time, item.getSentTime());
        helper.setText(R.id.receiverName, item.getReceivers());
        TextView textView = helper.getView(R.id.receiverName);
        // For an unmeasured item, the line limit is lifted so the TextView lays out the whole
        // receiver string before it is counted.
        if (item.getRealCount() == -1) {
            textView.setMaxLines(Integer.MAX_VALUE);
        }
        // post runs after layout, when getLineCount is meaningful. Measuring earlier would give 0
        // and the expand control would never appear.
        textView.post(() -> {
            if(item.getRealCount()==-1){
                // The count is stored on the item so later binds reuse it rather than measuring a
                // text that is already clamped to 3 lines.
                item.setRealCount(textView.getLineCount());
            }
            // Example: 5 measured lines show the expand control. Collapsed, the text is cut to 3
            // lines with an ellipsis; expanded, up to 99 lines show.
            if (item.getRealCount()> 3) {
                helper.getView(R.id.expand).setVisibility(View.VISIBLE);
                ((TextView) helper.getView(R.id.receiverName)).setMaxLines(item.isExpend() ? 99 : 3);
                ((TextView) helper.getView(R.id.receiverName)).setEllipsize(TextUtils.TruncateAt.END);
                ((ImageView) helper.getView(R.id.icon)).setBackgroundResource(item.isExpend() ? R.drawable.iv_down_a : R.drawable.iv_up_a);
            } else {
                helper.getView(R.id.expand).setVisibility(View.GONE);
            }
        });
        helper.getView(R.id.expand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lister != null) {
                    lister.expand(helper.getBindingAdapterPosition());
                }
            }
        });
    }

    public interface ItemClickListener {

        void expand(int positon);
    }
}
