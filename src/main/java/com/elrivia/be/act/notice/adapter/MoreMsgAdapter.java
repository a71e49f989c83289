/*
 * Binds SysmessageBean rows into the item_sysmessage layout and routes taps by message type. Type
 * 0 is drawn as a platform announcement ("平台公告") with pic1, and any other type as a system notice
 * ("系统通知") with pic2. Tapping a row opens PlateMsgActivity for type 0, or SystemMsgActivity with
 * the row's pkid for any other type. The adapter starts with a null list, so rows only appear once
 * data is handed to the BaseQuickAdapter base class.
 */
package com.elrivia.be.act.notice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.act.adnotice.SysmessageBean;
import com.elrivia.be.act.notice.PlateMsgActivity;
import com.elrivia.be.act.notice.SystemMsgActivity;

public class MoreMsgAdapter extends BaseQuickAdapter<SysmessageBean, BaseViewHolder> {

    private ItemClickListener itemClickListener;
    private Context context;

    public void setItemClickListener(ItemClickListener itemClickListener1) {
        this.itemClickListener = itemClickListener1;
    }

    public MoreMsgAdapter(Context context) {
        super(R.layout.item_sysmessage, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, SysmessageBean item) {
        // INVISIBLE rather than GONE keeps the dot's space, so a row's text does not shift when
        // its read state changes.
        holder.getView(R.id.redpoint).setVisibility(item.isIsUnread() ? View.VISIBLE : View.INVISIBLE);
        holder.setText(R.id.title, item.getType() == 0 ? "平台公告" : "系统通知");
        ((ImageView) (holder.getView(R.id.icon))).setImageResource(item.getType() == 0 ? R.drawable.pic1 : R.drawable.pic2);
        holder.setText(R.id.content, item.getTitle());
        holder.setText(R.id.time, item.getCreateTime());
        // Recycled views get a new listener on every bind, which replaces the previous one, so the
        // lambda always acts on the item bound last.
        holder.getView(R.id.all).setOnClickListener(v -> {
            if (item.getType() == 0) {
                // mContext is the context held by the BaseQuickAdapter base class, not the context
                // field set in the constructor.
                mContext.startActivity(new Intent(mContext, PlateMsgActivity.class));
            } else {
                // Concatenating with "" turns pkid into a String, so the receiving activity must
                // read "itemId" as a string extra.
                mContext.startActivity(new Intent(mContext, SystemMsgActivity.class).putExtra("itemId", item.getPkid() + ""));
            }
        });
    }

    public interface ItemClickListener {
        void onClick(int position);
    }

}
