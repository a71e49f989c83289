/*
 * Shows follow-up templates by name in a RecyclerView and forwards delete and row taps to an
 * ItemClickListener with the tapped row's adapter position.
 */
package com.elrivia.be.act.followup.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.followup.bean.FollowupTemplateBean;

public class FollowTemplateAdapter extends BaseQuickAdapter<FollowupTemplateBean, BaseViewHolder> {
    private Context context;
    /**
     * Null until setItemClickListener is called; taps are ignored until then.
     */
    private ItemClickListener itemClickListener;

    public FollowTemplateAdapter(Context context) {
        super(R.layout.item_follow_template, null);
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, FollowupTemplateBean item) {
        ((TextView) helper.getView(R.id.name)).setText(item.getTemplateName());
        // Only a template whose sort equals 1 shows the delete button; both branches set
        // visibility because rows are recycled.
        if (item.getSort() == 1) {
            helper.getView(R.id.delete).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.delete).setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden; a GONE view cannot be tapped,
        // so only sort-1 rows reach delete.
        helper.getView(R.id.delete).setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.delete(helper.getBindingAdapterPosition());
            }
        });
        helper.getView(R.id.parent_ll).setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.itemClick(helper.getBindingAdapterPosition());
            }
        });
    }

    public interface ItemClickListener {
        void delete(int pos);

        void itemClick(int pos);
    }
}
