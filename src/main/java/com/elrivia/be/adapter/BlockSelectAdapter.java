/*
 * Renders a list of BlockSelectBean options in one of two looks, and a click leaves at most one of
 * them checked. With the title flag set, the checked row has blue text and its line view visible.
 * Otherwise the checked row gets a filled background and white text. A row click first rewrites
 * every bean's is_check through setSingleCheck, which redraws the whole list, and then reports the
 * item to the optional ClickListener. setAllIsCheck and getIsCheckId write and read the same
 * is_check flags, so all selection state lives in the data beans, not in the adapter.
 */
package com.elrivia.be.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.di.http.model.BlockSelectBean;
import com.elrivia.be.utils.ListUtils;

public class BlockSelectAdapter
        extends BaseQuickAdapter<BlockSelectBean, BaseViewHolder> {

    /**
     * Used only to resolve color and drawable resources while binding.
     */
    private Context context;

    /**
     * Picks both the look and the click rule. convert and setSingleCheck read it on every call, so
     * rows already on screen only change when they are next bound.
     */
    private boolean is_title;

    public void setIs_title(boolean is_title) {
        this.is_title = is_title;
    }

    public BlockSelectAdapter(int layout, Context context) {
        super(layout);
        this.context = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, BlockSelectBean item) {
        if (null != item) {
            helper.setText(R.id.tv_title, item.getTxt());
            // Title mode: checked text is blue and the underline is shown; unchecked text is grey
            // and the line is gone.
            if (is_title) {
                if (item.is_check) {
                    helper.setTextColor(R.id.tv_title, context.getResources().getColor(R.color.blue_36f));
                    helper.setGone(R.id.line, true);
                } else {
                    helper.setTextColor(R.id.tv_title, context.getResources().getColor(R.color.text_666));
                    helper.setGone(R.id.line, false);
                }
            } else {
                // Chip mode: both the background drawable and the text color switch between the
                // checked and unchecked pair.
                if (item.is_check) {
                    helper.setBackground(context, R.id.tv_title, R.drawable.bl_bg_check);
                    helper.setTextColor(R.id.tv_title, context.getResources().getColor(R.color.white));
                } else {
                    helper.setBackground(context, R.id.tv_title, R.drawable.bl_bg_check_un);
                    helper.setTextColor(R.id.tv_title, context.getResources().getColor(R.color.black_33));
                }
            }

            // The listener is set again on each bind, so a recycled row always captures its
            // current bean. The position is read at click time, so it matches the row even if rows
            // moved after binding.
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flags are updated before the listener runs, so the callback already sees
                    // the new selection. For example, getIsCheckId returns the clicked id, or -2
                    // if a chip-mode click just unchecked that row.
                    setSingleCheck(helper.getAdapterPosition());
                    if (null != listener) {
                        listener.onClick(item, helper.getPosition());
                    }
                }
            });
        }
    }

    /**
     * 单选：标题模式下只选中点击项，否则切换点击项的选中状态并清除其它项
     */
    private void setSingleCheck(int aAdapterPosition) {
        // Example in chip mode with rows 0 to 2 and row 1 checked: clicking row 1 unchecks it and
        // leaves nothing checked, while clicking row 2 checks 2 and clears 1. In title mode,
        // clicking the checked row keeps it checked.
        if (!ListUtils.isEmpty(getData())) {
            for (int i = 0; i < getData().size(); i++) {
                BlockSelectBean dataBean = getData().get(i);
                if (is_title) {
                    if (i == aAdapterPosition) {
                        dataBean.is_check = true;
                    } else {
                        dataBean.is_check = false;
                    }
                } else {
                    if (i == aAdapterPosition) {
                        dataBean.is_check = !dataBean.is_check;
                    } else {
                        dataBean.is_check = false;
                    }
                }
            }
            // A full refresh is needed because any row's flag may have changed.
            notifyDataSetChanged();
        }
    }

    /**
     * Sets every bean to the same flag, for example false to clear the selection; does nothing
     * when the list is empty.
     */
    public void setAllIsCheck(boolean is_check) {
        if (!ListUtils.isEmpty(getData())) {
            for (int i = 0; i < getData().size(); i++) {
                BlockSelectBean dataBean = getData().get(i);
                dataBean.is_check = is_check;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the id of the last checked bean in list order, or -2 when the list is empty or
     * nothing is checked.
     */
    public int getIsCheckId() {
        int id = -2;
        if (!ListUtils.isEmpty(getData())) {
            for (int i = 0; i < getData().size(); i++) {
                BlockSelectBean dataBean = getData().get(i);
                if (dataBean.is_check) {
                    id = dataBean.getId();
                }
            }
        }
        return id;
    }


    /**
     * Optional; clicks still update the selection when it is null.
     */
    private ClickListener listener;

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        void onClick(BlockSelectBean itemData, int position);
    }

}
