/*
 * Binds a list of EvaluateData entries into review rows showing the patient's circular avatar and
 * name, the optional text, the time, a star rating and an optional reward badge. getView inflates
 * item_index_newui_reply only for new rows, caches its child views in a ViewHolder stored as the
 * row's tag, then fills them from the entry at that position. Tapping the reward text or icon
 * calls back into the owning HeartandPatientInviteAty with the entry's id, which is why the
 * adapter takes that activity rather than a plain Context.
 */
package com.elrivia.be.act.index.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.person.HeartandPatientInviteAty;
import com.elrivia.be.presenter.data.EvaluateData;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NewReplyListAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    /**
     * Held as the concrete activity so reward taps can call its showRewardDlg; it also serves as
     * the context for image loading.
     */
    private HeartandPatientInviteAty mContext;
    private List<EvaluateData> mDataList;

    public NewReplyListAdapter(HeartandPatientInviteAty context, List<EvaluateData> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one so getCount and getView can use mDataList without null
        // checks; a non-null list is kept by reference, not copied.
        if (list == null) {
            mDataList = new ArrayList<EvaluateData>();
        } else {
            mDataList = list;
        }
    }

    @Override
    public int getCount() {

        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the EvaluateData, so callers that need the entry
        // must read it from their own list.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookup happen only for a new row; a recycled row already carries its
        // holder as the tag, which avoids repeating the findViewById calls while scrolling.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root layout_ attributes of the item layout are not
            // applied, hence the InflateParams suppression.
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
        // All binding is skipped for a null entry.
        if (null != itemData) {
            holder.tv_name.setText("" + itemData.getPatient_name());
            // Loads the avatar as a circle, with ic_header_default as the placeholder and fallback
            // drawable.
            GlideUtls.glideCirclePic(mContext, itemData.getPatient_head(), holder.iv_logo, R.drawable.ic_header_default);
            // Empty content collapses the text view entirely so the row has no blank gap where the
            // text would be.
            if (StringUtil.isEmpty(itemData.getContent())) {
                holder.tv_content.setVisibility(View.GONE);
            } else {
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_content.setText(itemData.getContent());
            }
            holder.tv_time.setText("" + itemData.getCreatetime());
            // Reward views are hidden first because a recycled row may still show the badge of a
            // previous entry; only entries whose getIs_zs is true turn them back on, e.g. 5 points
            // shows "+5".
            holder.tv_reward.setVisibility(View.GONE);
            holder.iv_reward.setVisibility(View.GONE);
            if (itemData.getIs_zs()) {
                holder.tv_reward.setVisibility(View.VISIBLE);
                holder.iv_reward.setVisibility(View.VISIBLE);
                holder.tv_reward.setText("+" + itemData.getZs_points());
            }
            // Listeners are set on every bind, even when the badge is hidden, so a recycled row
            // always reports the id of the entry it now shows.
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
            holder.rl_stars.setVisibility(View.GONE);
            // The score picks how many of the five stars are lit: 1 to 5 light that many from the
            // left, e.g. 3 lights stars 1 to 3 and darkens 4 and 5; any other value, such as 0 or
            // 6, falls to default and shows all five dark. Every branch, default included, makes
            // the star row visible.
            switch (itemData.getScore()) {
                default:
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
            }
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {

        // Ids follow the position, so an entry's id changes when entries before it are added or
        // removed.
        return position;
    }

    /**
     * Holds the child views found once per inflated row; stored in the row's tag and reused when
     * the row is recycled.
     */
    static class ViewHolder {
        public ImageView iv_logo;
        public TextView tv_name, tv_reward, tv_content, tv_time;
        public ImageView iv_star_1, iv_star_2, iv_star_3, iv_star_4, iv_star_5, iv_reward;
        LinearLayout rl_stars;
    }
}
