/*
 * Binds advice entries as chips in a RecyclerView through BaseQuickAdapter and holds no data until
 * setNewData is called. Each chip shows at most seven characters of the advice content. Taps and
 * long presses are forwarded to an optional ClickItemListener with the advice id turned into text
 * and the full content.
 */
package com.elrivia.be.act.chinesedrug.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.model.CnDrugRemark;
import com.elrivia.be.utils.StringUtil;

public class CnDrugRemarkItemsAdapter extends BaseQuickAdapter<CnDrugRemark.AdvicesBean, BaseViewHolder> {
    private Context context;
    ClickItemListener clickItemListener;

    public ClickItemListener getClickItemListener() {
        return clickItemListener;
    }

    public void setClickItemListener(ClickItemListener clickItemListener) {
        this.clickItemListener = clickItemListener;
    }

    public CnDrugRemarkItemsAdapter(Context context) {
        // The initial list is null, so data must arrive later through setNewData.
        super(R.layout.item_cndrug_adviceremark, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CnDrugRemark.AdvicesBean item) {
        if (!StringUtil.isEmpty(item.getContent())) {
            // Content longer than seven characters is cut and marked, so a ten-character advice
            // shows its first seven characters followed by "..."; null or empty content shows a
            // single space.
            if (item.getContent().length() > 7) {
                helper.setText(R.id.tv_name, item.getContent().substring(0, 7) + "...");
            } else {
                helper.setText(R.id.tv_name, item.getContent());
            }
        } else {
            helper.setText(R.id.tv_name, " ");
        }
        TextView tv = helper.getView(R.id.tv_name);
        // Listeners are set on every convert so the captured item matches the chip now bound, and
        // they pass the full content rather than the shortened text.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickItemListener!=null){
                    clickItemListener.onClick(String.valueOf(item.getId()),item.getContent());
                }
            }
        });
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickItemListener!=null){
                    clickItemListener.onLongClick(v,String.valueOf(item.getId()),item.getContent());
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire when the press is released.
                return true;
            }
        });

    }
    /**
     * id arrives as String.valueOf of the advice id.
     */
    public interface ClickItemListener {
        void onClick(String id, String content);

        void onLongClick(View view, String id, String content);
    }
}
