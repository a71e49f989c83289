/*
 * Binds each follow-up plan row in a RecyclerView with the member's name, age, gender icon, plan
 * name with its item count, next visit date, note and a check-status label. The plan's check items
 * appear as wrapping chips in a nested list drawn by FollowUpRemarksHomeAdapter. The chips are cut
 * to the first two until the row's arrow is tapped. Every tap in the row goes to the single
 * SendLister with the row's current adapter position, and the expand state is kept on each
 * FollowItemBean so rebinding restores it.
 */
package com.elrivia.be.act.followup.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.followup.bean.FollowItemBean;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;

public class FollowPlanAdapter extends BaseQuickAdapter<FollowItemBean, BaseViewHolder> {
    private Context context;
    /**
     * Receives every row action; while null, taps do nothing. The listeners made in convert read
     * this field when tapped, so it may be set after binding.
     */
    SendLister sendLister;

    public void setSendLister(SendLister sendLister) {
        this.sendLister = sendLister;
    }

    public FollowPlanAdapter(Context context) {
        super(R.layout.item_followup, null);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, FollowItemBean item) {
        helper.setText(R.id.tv1, item.getMemberName());//用户姓名
        helper.setText(R.id.tv2, item.getAge() + "岁");//用户年龄
        // The count is 0 for a null or empty item list; a plan with three items shows its name
        // followed by (3项).
        helper.setText(R.id.tv3, item.getPlanName() + "(" + (ListUtils.isEmpty(item.getItems()) ? 0 : item.getItems().size()) + "项)");//计划名称及项数
        helper.setText(R.id.tv4, item.getCheckDate());//下次回访时间
        // finishType  1 全部 2 未完成 3部分完成
        helper.setText(R.id.desc, item.getContent());
        // Only the exact string 男 gets the boy icon; null, empty or any other value gets the girl
        // icon.
        if (StringUtil.isEmpty(item.getGender()) || !(item.getGender().equals("男"))) {
            helper.getView(R.id.ivsex).setBackgroundResource(R.drawable.sex_girl);
        } else {
            helper.getView(R.id.ivsex).setBackgroundResource(R.drawable.sex_boy);
        }
        //发送提醒
        helper.getView(R.id.sendnotice).setOnClickListener(v -> {
            if (sendLister != null) {
                // The position is read at tap time, not at bind time, so it stays correct after
                // rows above move; it is RecyclerView.NO_POSITION (-1) once the holder is unbound.
                sendLister.sendNotice(helper.getBindingAdapterPosition());
            }
        });

        //发起聊天
        helper.getView(R.id.goChat).setOnClickListener(v -> {
            if (sendLister != null) {
                sendLister.goChat(helper.getBindingAdapterPosition());
            }
        });

        //查看详情
        helper.getView(R.id.parent_ll).setOnClickListener(v -> {
            if (sendLister != null) {
                sendLister.seeDetail(helper.getBindingAdapterPosition());
            }
        });
        helper.getView(R.id.all).setOnClickListener(v -> {
            if (sendLister != null) {
                sendLister.seeDetail(helper.getBindingAdapterPosition());
            }
        });
        helper.getView(R.id.rv_remark).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP opens the detail, and returning false leaves the touch unconsumed
                // so the nested list and its chips still receive it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (sendLister != null) {
                        sendLister.seeDetail(helper.getBindingAdapterPosition());
                    }
                }
                return false;
            }
        });
        helper.getView(R.id.rv_remark).setOnClickListener(v -> {
            if (sendLister != null) {
                sendLister.seeDetail(helper.getBindingAdapterPosition());
            }
        });
        // INVISIBLE keeps the button's space so the row does not shift, and disabling it blocks
        // taps on the hidden button.
        if (item.isSend()) {
            helper.getView(R.id.sendnotice).setVisibility(View.VISIBLE);
            helper.getView(R.id.sendnotice).setEnabled(true);
        } else {
            helper.getView(R.id.sendnotice).setVisibility(View.INVISIBLE);
            helper.getView(R.id.sendnotice).setEnabled(false);
        }
        // finishType 1, 3 and 2 map to checked, partly checked and unchecked; only unchecked is
        // red, and any other value leaves the label empty.
        switch (item.getFinishType()) {
            case "1":
                helper.setText(R.id.tv5, "已检查");
                ((TextView) helper.getView(R.id.tv5)).setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
                break;
            case "3":
                helper.setText(R.id.tv5, "部分检查");
                ((TextView) helper.getView(R.id.tv5)).setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
                break;
            case "2":
                helper.setText(R.id.tv5, "未检查");
                ((TextView) helper.getView(R.id.tv5)).setTextColor(ContextCompat.getColor(mContext, R.color.text_red));
                break;
            default:
                ((TextView) helper.getView(R.id.tv5)).setText("");
                break;
        }
        // A fresh chip adapter and layout manager are made on each bind so a recycled row never
        // shows another item's chips; returning false from canScrollVertically leaves vertical
        // drags to the outer list.
        FollowUpRemarksHomeAdapter adapter = new FollowUpRemarksHomeAdapter(mContext);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mContext, FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // With 5 items collapsed, two chips show and the arrow points down; expanded, all 5 show
        // and the end marker appears only past 40 items; with 2 or fewer, arrow and marker are
        // hidden.
        int size = ListUtils.isEmpty(item.getItems()) ? 0 : item.getItems().size();
        if (size <= 2) {//计划小于等于两项
            helper.getView(R.id.upordown).setVisibility(View.GONE);
            helper.getView(R.id.end).setVisibility(View.GONE);
            adapter.setNewData(!ListUtils.isEmpty(item.getItems()) ? item.getItems() : new ArrayList<>());
        } else {
            helper.getView(R.id.upordown).setVisibility(View.VISIBLE);
            if (item.isExpand()) {
                ((ImageView) helper.getView(R.id.upordown)).setImageResource(R.drawable.iv_up);
                adapter.setNewData(item.getItems());
                if (item.getItems().size() > 40) {
                    helper.getView(R.id.end).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.end).setVisibility(View.GONE);
                }

            } else {
                ((ImageView) helper.getView(R.id.upordown)).setImageResource(R.drawable.iv_down);
                adapter.setNewData(item.getItems().subList(0, 2));
                helper.getView(R.id.end).setVisibility(View.GONE);
            }
            helper.getView(R.id.upordown).setOnClickListener(v -> {
                // The flag lives on the bean, so it survives view recycling; notifyItemChanged
                // reruns convert for this row, which then takes the other branch.
                item.setExpand(!item.isExpand());
                notifyItemChanged(helper.getBindingAdapterPosition());
            });
        }
        // A chip tap reports the outer row's position, opening the same detail as tapping the row
        // itself.
        adapter.setItemClickListener(() -> {
            if (sendLister != null) {
                sendLister.seeDetail(helper.getBindingAdapterPosition());
            }
        });
        ((RecyclerView) helper.getView(R.id.rv_remark)).setLayoutManager(layoutManager);
        ((RecyclerView) helper.getView(R.id.rv_remark)).setAdapter(adapter);

    }

    public interface SendLister {
        void sendNotice(int pos);

        void goChat(int pos);

        void seeDetail(int pos);
    }
}
