/*
 * Renders AssInfoBean.ChildGroupBean rows, each with a name, an on/off switch image and, when the
 * group has children, an arrow. getView binds each row. Switch taps go to changeSw(position) and
 * arrow taps to goInfo(position) on the listener from setChangeSwListener. The list is held by
 * reference, so a caller that toggles a bean's open flag through getmDataList and calls
 * notifyDataSetChanged sees the switch redrawn.
 */
package com.elrivia.be.act.subaccount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.subaccount.model.AssInfoBean;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;

import java.util.List;

public class SetChildSubAssInfoAdapter extends BaseAdapter {

    private List<AssInfoBean.ChildGroupBean> mDataList;
    private Context mContext;
    private LayoutInflater mInflater = null;

    /**
     * Optional callback. Both click handlers check it for null.
     */
    ChangeSwListener changeSwListener;

    public void setChangeSwListener(ChangeSwListener changeSwListener) {
        this.changeSwListener = changeSwListener;
    }

    public List<AssInfoBean.ChildGroupBean> getmDataList() {
        return mDataList;
    }

    public SetChildSubAssInfoAdapter(Context context, List<AssInfoBean.ChildGroupBean> list) {
        mContext = context;
        mDataList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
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
    public View getView(final int position, View convertView, ViewGroup group) {
        ViewHolder holder;
        View localView = convertView;
        if (localView == null) {
            holder = new ViewHolder();
            // Inflated without a parent. The holder stored as the tag avoids repeated lookups on
            // recycled rows.
            localView = mInflater.inflate(R.layout.item_setchildsubasscount, null);
            holder.tv = (TextView) localView.findViewById(R.id.text);
            holder.iv_go = localView.findViewById(R.id.iv_go);
            holder.iv_sw = localView.findViewById(R.id.iv_sw);
            holder.view = localView.findViewById(R.id.view);
            holder.rl = localView.findViewById(R.id.rl);
            localView.setTag(holder);
        } else {
            holder = (ViewHolder) localView.getTag();
        }

        AssInfoBean.ChildGroupBean bean = mDataList.get(position);

        // Hides the divider under the last row only. With 2 rows, position 1 is INVISIBLE.
        if (position == mDataList.size() - 1) {
            holder.view.setVisibility(View.INVISIBLE);
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }

        if (bean != null) {
            // A row with an empty name keeps the recycled view's previous contents.
            if (!StringUtil.isEmpty(bean.getName())) {
                holder.tv.setText(bean.getName());
                // The switch is shown for every named row, whether or not it has children.
                holder.iv_sw.setVisibility(View.VISIBLE);

                // An open bean shows sw_right and a closed one shows sw_left.
                if (bean.isOpen()) {
                    holder.iv_sw.setImageResource(R.drawable.sw_right);
                } else {
                    holder.iv_sw.setImageResource(R.drawable.sw_left);
                }

                // Rebound on every getView, so the position passed on is the row's current one.
                holder.iv_sw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (changeSwListener != null) {
                            changeSwListener.changeSw(position);
                        }
                    }
                });

                // getChildGroup must return a non-null list here because size is called on it
                // directly. A group with 2 children shows the arrow, and a tap calls
                // goInfo(position). A group with 0 children hides the arrow.
                if (bean.getChildGroup().size() > 0) {
                    holder.iv_go.setVisibility(View.VISIBLE);

                    holder.iv_go.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (changeSwListener != null) {
                                changeSwListener.goInfo(position);
                            }
                        }
                    });
                } else {
                    // Setting GONE explicitly clears an arrow that a recycled row may still be
                    // showing.
                    holder.iv_go.setVisibility(View.GONE);
                }

            }


        } else {
            // A null bean hides both controls.
            holder.iv_go.setVisibility(View.GONE);
            holder.iv_sw.setVisibility(View.GONE);
        }

        return localView;
    }

    /**
     * changeSw is called for switch taps and goInfo for arrow taps, each with the row position in
     * this list.
     */
    public interface ChangeSwListener {
        public void changeSw(int position);

        public void goInfo(int position);
    }

    /**
     * Child views found once per inflated row.
     */
    public class ViewHolder {
        public TextView tv;

        public RelativeLayout iv_go;

        public ImageView iv_sw;

        public RelativeLayout rl;

        public View view;
    }
}
