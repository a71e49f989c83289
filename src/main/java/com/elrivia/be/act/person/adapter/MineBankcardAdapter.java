/*
 * Shows a user's saved bank cards as styled rows and, in edit mode, lets the user mark cards by
 * tapping each row's selector image. setEditFlag switches edit mode and the selection behaviour
 * together and then redraws. getView picks a card background by matching the bank name, fills in
 * the name, number and default badge, and attaches the click handler. Selection state lives on the
 * BankData records in their selected flag, so it survives redraws and is visible to anything else
 * holding the same records. After a toggle the owning MineBankcardActivity is called back to
 * refresh its bottom area.
 */
package com.elrivia.be.act.person.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.person.MineBankcardActivity;
import com.elrivia.be.presenter.data.BankData;
import com.elrivia.be.utils.GlideUtls;

import java.util.ArrayList;
import java.util.List;

public class MineBankcardAdapter extends BaseAdapter {
    /**
     * Typed as the activity rather than a plain Context so the click handler can call its
     * refreshBottomUI.
     */
    private MineBankcardActivity mContext;
    private List<BankData> mDataList;
    /**
     * When true, a tap always selects the tapped card; when false, a tap toggles it. In both cases
     * at most one card is selected afterwards, because every flag is cleared first.
     */
    private boolean isSelectMode = false;
    private LayoutInflater mInflater = null;
    /**
     * Decides whether the selector image is shown and clickable at all.
     */
    private boolean isEditFlag = false;

    public MineBankcardAdapter(MineBankcardActivity context, List<BankData> dataList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            mDataList = new ArrayList<BankData>();
        } else {
            mDataList = dataList;
        }
    }


    /**
     * Both flags are set before notifyDataSetChanged, so the redraw sees them together.
     */
    public void setEditFlag(boolean editFlag, boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
        isEditFlag = editFlag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new item view is inflated for every row; convertView is not reused
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.item_mybankcard, null);
        holder.ivselect = (ImageView) view.findViewById(R.id.ivselect);
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        holder.tv_cardno = (TextView) view.findViewById(R.id.tv_cardno);
        holder.tvdefault = (TextView) view.findViewById(R.id.tvdefault);
        holder.line = (RelativeLayout) view.findViewById(R.id.line);
        holder.rlicon = (RelativeLayout) view.findViewById(R.id.rlicon);
        view.setTag(holder);
        BankData data = mDataList.get(position);
        if (data != null) {
            // Card background chosen by bank name; unknown banks show their own icon
            holder.rlicon.setVisibility(View.GONE);
            // Branches are tested in order and the first substring match wins, so a bank name
            // containing two keywords gets the earlier branch's background. Only the final else
            // shows the separate round icon loaded from the card's icon URL.
            if (data.getBank().contains("中国银行")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankchina);
            } else if (data.getBank().contains("工商")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankgongshang);
            } else if (data.getBank().contains("农业")) {
                holder.line.setBackgroundResource(R.drawable.bg_banknongye);
            } else if (data.getBank().contains("建设")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankjianshe);
            } else if (data.getBank().contains("交通")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankjiaotong);
            } else if (data.getBank().contains("邮政")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankyouzheng);
            } else if (data.getBank().contains("招商")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankzhaoshang);
            } else if (data.getBank().contains("浦发") || (data.getBank().contains("浦") && data.getBank().contains("发"))) {
                holder.line.setBackgroundResource(R.drawable.bg_bankpufa);
            } else if (data.getBank().contains("光大")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankguangda);
            } else if (data.getBank().contains("广发")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankguangfa);
            } else if (data.getBank().contains("平安")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankpingan);
            } else if (data.getBank().contains("中信")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankzhongxin);
            } else if (data.getBank().contains("华夏")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankhuaxia);
            } else if (data.getBank().contains("渤海")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankbohai);
            } else if (data.getBank().contains("恒丰")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankhengfeng);
            } else if (data.getBank().contains("兴业")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankxingye);
            } else if (data.getBank().contains("浙商")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankzheshang);
            } else if (data.getBank().contains("民生")) {
                holder.line.setBackgroundResource(R.drawable.bg_bankminsheng);
            } else {
                holder.rlicon.setVisibility(View.VISIBLE);
                GlideUtls.glideCirclePic(mContext, data.getCard_ico(), holder.icon, R.drawable.bg_bank_circle);
                holder.line.setBackgroundResource(R.drawable.bg_defaultbank);
            }
            holder.tv_name.setText(data.getBank());
            holder.tv_cardno.setText(data.getCard_no());
            // INVISIBLE rather than GONE keeps the space the badge would take in the row.
            if (data.isIs_default()) {
                holder.tvdefault.setVisibility(View.VISIBLE);
            } else {
                holder.tvdefault.setVisibility(View.INVISIBLE);
            }
            if (isEditFlag) {
                holder.ivselect.setVisibility(View.VISIBLE);
                if (data.isSelected())
                    holder.ivselect.setImageResource(R.drawable.bankselsect);
                else holder.ivselect.setImageResource(R.drawable.bankunselect);
                // The handler captures this row's position and works on mDataList directly.
                // Example in toggle mode: with card 0 selected, tapping card 0 leaves no card
                // selected, while tapping card 1 moves the selection to card 1. In select mode,
                // tapping card 0 again keeps it selected.
                holder.ivselect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSelectMode) {
                            for (int i = 0; i < mDataList.size(); i++) {
                                mDataList.get(i).setSelected(false);
                            }
                            mDataList.get(position).setSelected(true);
                        } else {
                            // The old state is read before the loop clears it; reading it
                            // afterwards would always give false, and the tap would always select.
                            boolean sel = mDataList.get(position).isSelected();
                            for (int i = 0; i < mDataList.size(); i++) {
                                mDataList.get(i).setSelected(false);
                            }
                            mDataList.get(position).setSelected(!sel);
                            // The activity is called back only in toggle mode, while select mode
                            // relies on notifyDataSetChanged alone.
                            mContext.refreshBottomUI();
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                // Outside edit mode the selector is hidden and no click handler is attached.
                holder.ivselect.setVisibility(View.GONE);
            }
        }


        return view;
    }


    static class ViewHolder {

        public TextView tv_name, tv_cardno, tvdefault;
        public ImageView ivselect;
        public ImageView icon;
        public RelativeLayout line, rlicon;
    }
}
