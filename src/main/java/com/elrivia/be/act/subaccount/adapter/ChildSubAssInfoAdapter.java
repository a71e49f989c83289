/*
 * Renders a list of AssInfoBean.ChildGroupBean rows, each showing the group name plus either a
 * navigation arrow or an on/off switch image. getView inflates a row or reuses one, picks the
 * control from the bean's name, and sends taps to the ChangeSwListener set through
 * setChangeSwListener, passing the row position. The list is held by reference, so a caller that
 * flips a bean's open flag and then calls notifyDataSetChanged sees the switch image redrawn.
 * getmDataList returns that same list.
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

public class ChildSubAssInfoAdapter extends BaseAdapter {

    /**
     * Stored as passed in by the constructor. It may be null, in which case getCount reports zero
     * rows.
     */
    private List<AssInfoBean.ChildGroupBean> mDataList;
    private Context mContext;
    private LayoutInflater mInflater = null;

    /**
     * Optional callback. Every click handler checks it for null, so taps made before one is
     * registered do nothing.
     */
    ChangeSwListener changeSwListener;

    public void setChangeSwListener(ChangeSwListener changeSwListener) {
        this.changeSwListener = changeSwListener;
    }

    public List<AssInfoBean.ChildGroupBean> getmDataList() {
        return mDataList;
    }

    public ChildSubAssInfoAdapter(Context context, List<AssInfoBean.ChildGroupBean> list) {
        mContext = context;
        mDataList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows, so getView is not asked to bind a
        // position in either case.
        return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position index, not the bean. Callers that need the data read it through
        // getmDataList.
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
            // Inflated without a parent, so layout params from the ListView are not applied to the
            // row root.
            localView = mInflater.inflate(R.layout.item_childsubasscount, null);
            holder.tv = (TextView) localView.findViewById(R.id.text);
            holder.iv_go = localView.findViewById(R.id.iv_go);
            holder.iv_sw = localView.findViewById(R.id.iv_sw);
            holder.view = localView.findViewById(R.id.view);
            // The holder is kept as the view tag, so a recycled convertView skips the findViewById
            // lookups.
            localView.setTag(holder);
        } else {
            holder = (ViewHolder) localView.getTag();
        }

        AssInfoBean.ChildGroupBean bean = mDataList.get(position);

        // Hides the divider on the last row only. With 3 items, position 2 gets INVISIBLE and
        // positions 0 and 1 get VISIBLE. INVISIBLE keeps the divider's space, so every row has the
        // same height.
        if (position == mDataList.size() - 1) {
            holder.view.setVisibility(View.INVISIBLE);
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }

        if (bean != null) {
            // Rows whose name is empty keep whatever text and controls the reused view already
            // had.
            if (!StringUtil.isEmpty(bean.getName())) {
                holder.tv.setText(bean.getName());

                // The two hard-coded names get the arrow. Any other name gets the switch.
                if (bean.getName().equals("首页") || bean.getName().equals("个人中心")) {
                    holder.iv_go.setVisibility(View.VISIBLE);
                    holder.iv_sw.setVisibility(View.GONE);

                    // Enabled states are set in both branches because a recycled row may have been
                    // bound in the other branch before.
                    holder.iv_go.setEnabled(true);
                    holder.iv_sw.setEnabled(false);


                    // The final position captured here is the row this view is currently bound to.
                    // It is reported to goInfo.
                    holder.iv_go.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (changeSwListener != null) {
                                changeSwListener.goInfo(position);
                            }
                        }
                    });

                } else {

                    // An open bean shows sw_right and a closed one shows sw_left.
                    if (bean.isOpen()) {
                        holder.iv_sw.setImageResource(R.drawable.sw_right);
                    } else {
                        holder.iv_sw.setImageResource(R.drawable.sw_left);
                    }

                    holder.iv_go.setVisibility(View.GONE);
                    holder.iv_sw.setVisibility(View.VISIBLE);

                    holder.iv_go.setEnabled(false);
                    holder.iv_sw.setEnabled(true);


                    holder.iv_sw.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (changeSwListener != null) {
                                changeSwListener.changeSw(position);
                            }
                        }
                    });
                }
            }


        } else {
            // A null bean hides both controls. The text is left as it was.
            holder.iv_go.setVisibility(View.GONE);
            holder.iv_sw.setVisibility(View.GONE);
        }

        return localView;
    }

    /**
     * changeSw is called for switch taps and goInfo for arrow taps. Both receive the row position
     * within this adapter's list.
     */
    public interface ChangeSwListener {
        public void changeSw(int position);

        public void goInfo(int position);
    }

    /**
     * Child views found once per inflated row and reused on every later bind.
     */
    public class ViewHolder {
        public TextView tv;

        public RelativeLayout iv_go;

        public ImageView iv_sw;

        public View view;
    }
}
