/*
 * Renders AssInfoBean.ChildGroupBean.ChildGroup entries as rows, each with a name and an on/off
 * switch image. getView binds each row, hides the arrow container on named rows, and forwards
 * switch taps as changeSw(position) to the listener registered with setChangeSwListener. The list
 * is shared by reference, so a caller can toggle an entry's open flag through getmDataList and
 * call notifyDataSetChanged to redraw its switch.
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

public class SetChildChildSubAssInfoAdapter extends BaseAdapter {

    private List<AssInfoBean.ChildGroupBean.ChildGroup> mDataList;
    private Context mContext;
    private LayoutInflater mInflater = null;

    /**
     * Optional callback. The switch handler checks it for null before calling it.
     */
    ChangeSwListener changeSwListener;

    public void setChangeSwListener(ChangeSwListener changeSwListener) {
        this.changeSwListener = changeSwListener;
    }

    public List<AssInfoBean.ChildGroupBean.ChildGroup> getmDataList() {
        return mDataList;
    }

    public SetChildChildSubAssInfoAdapter(Context context, List<AssInfoBean.ChildGroupBean.ChildGroup> list) {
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
            // Uses the same row layout as SetChildSubAssInfoAdapter, so the holder finds the same
            // view ids.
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

        AssInfoBean.ChildGroupBean.ChildGroup bean = mDataList.get(position);

        // Only the last row hides its divider. For a list of 4, position 3 is INVISIBLE and the
        // others are VISIBLE.
        if (position == mDataList.size() - 1) {
            holder.view.setVisibility(View.INVISIBLE);
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }

        if (bean != null) {
            // A row with an empty name keeps the recycled view's text and controls.
            if (!StringUtil.isEmpty(bean.getName())) {
                holder.tv.setText(bean.getName());

                // An open entry shows sw_right and a closed one shows sw_left.
                if (bean.isOpen()) {
                    holder.iv_sw.setImageResource(R.drawable.sw_right);
                } else {
                    holder.iv_sw.setImageResource(R.drawable.sw_left);
                }

                // A new listener is set on each bind, so a recycled switch reports the position it
                // is bound to now.
                holder.iv_sw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (changeSwListener != null) {
                            changeSwListener.changeSw(position);
                        }
                    }
                });

                // Named rows always show the switch and hide the arrow.
                holder.iv_go.setVisibility(View.GONE);
                holder.iv_sw.setVisibility(View.VISIBLE);
            }


        } else {
            // A null entry hides both controls.
            holder.iv_go.setVisibility(View.GONE);
            holder.iv_sw.setVisibility(View.GONE);
        }

        return localView;
    }

    /**
     * changeSw receives the tapped row's position in this adapter's list.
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
