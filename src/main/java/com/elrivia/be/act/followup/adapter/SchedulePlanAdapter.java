/*
 * Renders a follow-up schedule as a RecyclerView mixing year headings (type 1) and dated plan
 * entries (type 2), each type with its own layout. A plan entry shows the days left until it, its
 * date, an optional note and its check status. It also has a button to view the uploaded check
 * sheet and its check items as wrapping chips. Only the check sheet button reports back, passing
 * the row position to ItemClickListener.
 */
package com.elrivia.be.act.followup.adapter;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.followup.model.ScheduleBean;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

public class SchedulePlanAdapter extends BaseMultiItemQuickAdapter<ScheduleBean, BaseViewHolder> {
    ItemClickListener itemClickListener;


    public SchedulePlanAdapter(Context context) {
        // Starts with no data; the two addItemType calls register the layout for each view type
        // before any row is bound.
        super(null);
        addItemType(1, R.layout.item_schedule_title);
        addItemType(2, R.layout.item_schedule_plan);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, ScheduleBean item) {
        // The holder's view type selects the branch; types other than 1 and 2 bind nothing.
        int type = helper.getItemViewType();
        switch (type) {
            case 1:
                helper.setText(R.id.year, item.getYear());
                break;
            case 2:
                int dayAfter = item.getDayAfter();
                // The label is hidden first because rows are recycled; then a positive dayAfter
                // shows, e.g., 3天后, zero shows 当天, and a negative value leaves it hidden.
                helper.setVisible(R.id.dayAfter, false);
                if (dayAfter > 0) {
                    helper.setVisible(R.id.dayAfter, true);
                    helper.setText(R.id.dayAfter, dayAfter + "天后");
                }
                if (dayAfter == 0) {
                    helper.setVisible(R.id.dayAfter, true);
                    helper.setText(R.id.dayAfter, "当天");
                }
                //计划日期
                helper.setText(R.id.time, item.getDate());
                helper.setVisible(R.id.content, false);
                if (!StringUtil.isEmpty(item.getContent())) {
                    helper.setText(R.id.content, item.getContent());
                    helper.setVisible(R.id.content, true);
                }
                helper.setVisible(R.id.content, !StringUtil.isEmpty(item.getContent()));
                // Status 1 uses the done colour; 3 and 2 share the red colour and differ only in
                // text.
                switch (item.getFinishType()) {
                    case "1":
                        helper.setText(R.id.state, "已检查");
                        helper.setTextColor(R.id.state, ContextCompat.getColor(mContext, R.color.color_done));//已检查
                        break;
                    case "3":
                        helper.setText(R.id.state, "部分检查");
                        helper.setTextColor(R.id.state, ContextCompat.getColor(mContext, R.color.text_red46));//部分检查
                        break;
                    case "2":
                        helper.setText(R.id.state, "未检查");
                        helper.setTextColor(R.id.state, ContextCompat.getColor(mContext, R.color.text_red46));//未检查
                        break;
                    default:
                        helper.setVisible(R.id.content, false);
                        break;
                }
                helper.getView(R.id.seeCheckSheet).setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.seeCheckSheet(helper.getBindingAdapterPosition());
                    }
                });
                // The check sheet button is shown only when isIsUpload is true; GONE removes both
                // its space and its taps.
                helper.getView(R.id.seeCheckSheet).setVisibility(item.isIsUpload() ? View.VISIBLE : View.GONE);
                // A new chip adapter and non-scrolling flexbox manager are made per bind only when
                // there are items; otherwise the list is hidden so a recycled row shows no stale
                // chips.
                if (!ListUtils.isEmpty(item.getItems())) {
                    helper.setVisible(R.id.recyclerView, true);
                    FollowUpRemarksHomeAdapter adapter = new FollowUpRemarksHomeAdapter(mContext);
                    FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    ((RecyclerView) helper.getView(R.id.recyclerView)).setLayoutManager(layoutManager);
                    ((RecyclerView) helper.getView(R.id.recyclerView)).setAdapter(adapter);
                    adapter.setNewData(item.getItems());
                } else {
                    helper.setVisible(R.id.recyclerView, false);
                }
                break;
        }
    }

    public interface ItemClickListener {
        /**
         * The position arrives boxed as an Integer, read at tap time from
         * getBindingAdapterPosition.
         */
        void seeCheckSheet(Integer pos);
    }
}
