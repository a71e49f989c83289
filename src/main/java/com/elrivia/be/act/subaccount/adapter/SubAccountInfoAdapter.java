/*
 * Builds the top level of a two-level list: each AssInfoBean row shows its name and either a
 * row-wide navigation target or a switch with a nested ListView of its child groups. For switch
 * rows, getView creates a ChildSubAssInfoAdapter over the bean's own child list on every bind, so
 * toggling a child flips the open flag on the same objects held in mDataList. Top-level taps go to
 * the ChangeSwListener set through setChangeSwListener, while child switch taps are handled inside
 * this adapter and redraw only the nested list.
 */
package com.elrivia.be.act.subaccount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.subaccount.model.AssInfoBean;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.ListviewUtls;
import com.elrivia.be.utils.StringUtil;

import java.util.List;

public class SubAccountInfoAdapter extends BaseAdapter {

    /**
     * Stored as passed in and shared with callers through getmDataList. It may be null, which
     * getCount treats as zero rows.
     */
    private List<AssInfoBean> mDataList;
    private Context mContext;
    private LayoutInflater mInflater = null;

    /**
     * Optional top-level callback. Each handler checks it for null.
     */
    ChangeSwListener changeSwListener;

    public void setChangeSwListener(ChangeSwListener changeSwListener) {
        this.changeSwListener = changeSwListener;
    }

    public List<AssInfoBean> getmDataList() {
        return mDataList;
    }

    public SubAccountInfoAdapter(Context context, List<AssInfoBean> list) {
        mContext = context;
        mDataList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Null and empty lists both give zero rows.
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
            localView = mInflater.inflate(R.layout.item_subaccount, null);
            holder.tv = (TextView) localView.findViewById(R.id.text);
            holder.iv_go = localView.findViewById(R.id.iv_go);
            holder.iv_sw = localView.findViewById(R.id.iv_sw);
            holder.view = localView.findViewById(R.id.view);
            // all is the row container used as the click target for rows bound in the navigation
            // branch.
            holder.all = localView.findViewById(R.id.all);
            holder.listview = localView.findViewById(R.id.listview);
            localView.setTag(holder);
        } else {
            holder = (ViewHolder) localView.getTag();
        }

        // Only the last row hides its divider. With 3 rows, position 2 is INVISIBLE and positions
        // 0 and 1 are VISIBLE.
        if (position == mDataList.size() - 1) {
            holder.view.setVisibility(View.INVISIBLE);
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }


        AssInfoBean bean = mDataList.get(position);

        if (bean != null) {
            // A bean with an empty name keeps whatever the recycled row showed.
            if (!StringUtil.isEmpty(bean.getName())) {

                holder.tv.setText(bean.getName());

                // The two hard-coded names become navigation rows with an arrow and no nested
                // list. Every other name gets a switch and its child list.
                if (bean.getName().equals("首页") || bean.getName().equals("个人中心")) {
                    holder.iv_go.setVisibility(View.VISIBLE);
                    holder.iv_sw.setVisibility(View.GONE);
                    holder.listview.setVisibility(View.GONE);

                    // all is enabled here and disabled in the switch branch, because recycled rows
                    // can move between the two branches.
                    holder.all.setEnabled(true);
                    holder.iv_sw.setEnabled(false);

                    // A tap anywhere on the row container reports goInfo with this row's position.
                    holder.all.setOnClickListener(new View.OnClickListener() {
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
                    // The nested list is shown only for switch rows. The navigation branch hides
                    // it again on reuse.
                    holder.listview.setVisibility(View.VISIBLE);

                    holder.all.setEnabled(false);
                    holder.iv_sw.setEnabled(true);

                    // Top-level switch taps go to the outer listener as changeSw(position). This
                    // adapter does not flip the flag itself.
                    holder.iv_sw.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (changeSwListener != null) {
                                changeSwListener.changeSw(position);
                            }
                        }
                    });

                    // A fresh child adapter is made on each bind and wraps bean.getChildGroup()
                    // directly, so edits it makes land in mDataList.
                    final ChildSubAssInfoAdapter childSubAssInfoAdapter = new ChildSubAssInfoAdapter(mContext, bean.getChildGroup());

                    childSubAssInfoAdapter.setChangeSwListener(new ChildSubAssInfoAdapter.ChangeSwListener() {
                        @Override
                        public void changeSw(int position1) {
                            // Flips the open flag of child position1 inside the group at the outer
                            // position captured by this bind. With outer 1 and inner 0, an open
                            // child becomes closed, then only the nested list is redrawn and the
                            // outer listener is not told.
                            mDataList.get(position).getChildGroup().get(position1).setOpen(!mDataList.get(position).getChildGroup().get(position1).isOpen());

                            childSubAssInfoAdapter.notifyDataSetChanged();

                        }

                        @Override
                        public void goInfo(int position) {

                        }
                    });

                    // The nested adapter replaces whatever adapter a recycled row's ListView held
                    // before.
                    holder.listview.setAdapter(childSubAssInfoAdapter);


                    // Runs after setAdapter, so it works on the ListView with this row's child
                    // adapter already attached.
                    ListviewUtls.setListViewHeightBasedOnChildren(holder.listview);

                }

            }

        } else {
            // A null bean hides every control, the nested list and the divider. Later binds of the
            // row reset the divider through the last-row check.
            holder.iv_go.setVisibility(View.GONE);
            holder.iv_sw.setVisibility(View.GONE);
            holder.listview.setVisibility(View.GONE);
            holder.view.setVisibility(View.GONE);
        }

        return localView;
    }

    /**
     * changeSw receives top-level switch taps and goInfo receives taps on navigation rows, each
     * with the outer row position.
     */
    public interface ChangeSwListener {
        public void changeSw(int position);

        public void goInfo(int position);
    }

    /**
     * Child views found once per inflated row, including the nested ListView and the row
     * container.
     */
    public class ViewHolder {
        public TextView tv;

        public RelativeLayout iv_go;

        public ImageView iv_sw;

        public ListView listview;

        public RelativeLayout all;

        public View view;
    }
}
