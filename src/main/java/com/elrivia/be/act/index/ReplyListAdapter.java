/*
 * Turns each EvaluateData in the list into a row with the patient's avatar, name, optional text,
 * time, a star rating and an optional reward badge. The list reference passed to the constructor
 * is kept as is, so when ReplyListActivity changes mData4Show and calls notifyDataSetChanged,
 * getCount and getView read the new contents. Rows are recycled through a ViewHolder stored in the
 * view's tag, so getView resets every visibility it may change before setting it for the current
 * item. Tapping either reward view calls back into the owning activity's showRewardDlg with that
 * evaluation's id.
 */
package com.elrivia.be.act.index;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.EvaluateData;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ReplyListAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    /**
     * Same list object the activity fills; getCount reads its current size on each call.
     */
    private List<EvaluateData> mDataList;
    /**
     * Typed as ReplyListActivity rather than a plain Context because row clicks call its
     * showRewardDlg.
     */
    private ReplyListActivity mContext;

    public ReplyListAdapter(ReplyListActivity context, List<EvaluateData> mDataList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // A null list gives the adapter its own empty list, so getCount returns 0 instead of
        // failing.
        if (mDataList == null) {
            this.mDataList = new ArrayList<EvaluateData>();
        } else {
            this.mDataList = mDataList;
        }
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // A fresh row is inflated and its child views are looked up once and cached in the tag; a
        // recycled row reuses the cached holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_index_newui_reply, null);
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.rl_stars = (LinearLayout) convertView.findViewById(R.id.rl_stars);
            holder.iv_star_1 = (ImageView) convertView.findViewById(R.id.iv_star_1);
            holder.iv_star_2 = (ImageView) convertView.findViewById(R.id.iv_star_2);
            holder.iv_star_3 = (ImageView) convertView.findViewById(R.id.iv_star_3);
            holder.iv_star_4 = (ImageView) convertView.findViewById(R.id.iv_star_4);
            holder.iv_star_5 = (ImageView) convertView.findViewById(R.id.iv_star_5);
            holder.tv_reward = (TextView) convertView.findViewById(R.id.tv_reward);
            holder.iv_reward = (ImageView) convertView.findViewById(R.id.iv_reward);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final EvaluateData itemData = mDataList.get(position);
        // A null entry skips all binding and returns the row as it is.
        if (itemData != null) {
            holder.tv_name.setText("" + itemData.getPatient_name());
            GlideUtls.glideCirclePic(mContext, itemData.getPatient_head(), holder.iv_logo, R.drawable.ic_header_default);
            // Empty content hides the text view; because rows are reused, the other branch must
            // set it visible again.
            if (StringUtil.isEmpty(itemData.getContent())) {
                holder.tv_content.setVisibility(View.GONE);
            } else {
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_content.setText(itemData.getContent());
            }
            holder.tv_time.setText("" + itemData.getCreatetime());
            // Both reward views are hidden first so that a recycled row from a rewarded item does
            // not keep its badge. They reappear only when getIs_zs() is true, with the points
            // prefixed by "+"; for example, 5 shows "+5".
            holder.tv_reward.setVisibility(View.GONE);
            holder.iv_reward.setVisibility(View.GONE);
            if (itemData.getIs_zs()) {
                holder.tv_reward.setVisibility(View.VISIBLE);
                holder.iv_reward.setVisibility(View.VISIBLE);
                holder.tv_reward.setText("+" + itemData.getZs_points());
            }
            // Listeners are attached whatever the visibility and replaced on each bind, so a
            // reused row opens the reward for the item it now shows.
            holder.tv_reward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.showRewardDlg(itemData.getId());
                }
            });
            holder.iv_reward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.showRewardDlg(itemData.getId());
                }
            });


            // Every branch below, default included, sets the star row visible again. A score of n
            // lights the first n stars and leaves the rest dark; for example, 3 lights stars 1 to
            // 3 and darkens 4 and 5. Any score outside 0 to 5 shows five dark stars, the same as
            // 0.
            holder.rl_stars.setVisibility(View.GONE);
            switch (itemData.getScore()) {
                case 0:
                    holder.rl_stars.setVisibility(View.VISIBLE);
                    holder.iv_star_1.setImageResource(R.drawable.drakstark);
                    holder.iv_star_2.setImageResource(R.drawable.drakstark);
                    holder.iv_star_3.setImageResource(R.drawable.drakstark);
                    holder.iv_star_4.setImageResource(R.drawable.drakstark);
                    holder.iv_star_5.setImageResource(R.drawable.drakstark);
                    break;
                case 1:
                    holder.rl_stars.setVisibility(View.VISIBLE);
                    holder.iv_star_1.setImageResource(R.drawable.lightstark);
                    holder.iv_star_2.setImageResource(R.drawable.drakstark);
                    holder.iv_star_3.setImageResource(R.drawable.drakstark);
                    holder.iv_star_4.setImageResource(R.drawable.drakstark);
                    holder.iv_star_5.setImageResource(R.drawable.drakstark);
                    break;
                case 2:
                    holder.rl_stars.setVisibility(View.VISIBLE);
                    holder.iv_star_1.setImageResource(R.drawable.lightstark);
                    holder.iv_star_2.setImageResource(R.drawable.lightstark);
                    holder.iv_star_3.setImageResource(R.drawable.drakstark);
                    holder.iv_star_4.setImageResource(R.drawable.drakstark);
                    holder.iv_star_5.setImageResource(R.drawable.drakstark);
                    break;
                case 3:
                    holder.rl_stars.setVisibility(View.VISIBLE);
                    holder.iv_star_1.setImageResource(R.drawable.lightstark);
                    holder.iv_star_2.setImageResource(R.drawable.lightstark);
                    holder.iv_star_3.setImageResource(R.drawable.lightstark);
                    holder.iv_star_4.setImageResource(R.drawable.drakstark);
                    holder.iv_star_5.setImageResource(R.drawable.drakstark);
                    break;
                case 4:
                    holder.rl_stars.setVisibility(View.VISIBLE);
                    holder.iv_star_1.setImageResource(R.drawable.lightstark);
                    holder.iv_star_2.setImageResource(R.drawable.lightstark);
                    holder.iv_star_3.setImageResource(R.drawable.lightstark);
                    holder.iv_star_4.setImageResource(R.drawable.lightstark);
                    holder.iv_star_5.setImageResource(R.drawable.drakstark);
                    break;
                case 5:
                    holder.rl_stars.setVisibility(View.VISIBLE);
                    holder.iv_star_1.setImageResource(R.drawable.lightstark);
                    holder.iv_star_2.setImageResource(R.drawable.lightstark);
                    holder.iv_star_3.setImageResource(R.drawable.lightstark);
                    holder.iv_star_4.setImageResource(R.drawable.lightstark);
                    holder.iv_star_5.setImageResource(R.drawable.lightstark);
                    break;
                default:
                    holder.rl_stars.setVisibility(View.VISIBLE);
                    holder.iv_star_1.setImageResource(R.drawable.drakstark);
                    holder.iv_star_2.setImageResource(R.drawable.drakstark);
                    holder.iv_star_3.setImageResource(R.drawable.drakstark);
                    holder.iv_star_4.setImageResource(R.drawable.drakstark);
                    holder.iv_star_5.setImageResource(R.drawable.drakstark);
                    break;
            }


        }
        return convertView;
    }

    /**
     * Caches a row's child views so getView does not repeat findViewById for recycled rows.
     */
    static class ViewHolder {
        public ImageView iv_logo;//头像
        public TextView tv_name;//姓名
        LinearLayout rl_stars;//星星布局
        public ImageView iv_star_1;//星星1
        public ImageView iv_star_2;//星星2
        public ImageView iv_star_3;//星星3
        public ImageView iv_star_4;//星星4
        public ImageView iv_star_5;//星星5
        public TextView tv_reward;//红包打赏
        public ImageView iv_reward;//红包打赏
        public TextView tv_content;//内容
        public TextView tv_time;//发送时间
    }
}
