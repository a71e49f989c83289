/*
 * Lists quick replies as numbered rows and, in edit mode, shows a checkbox on each row that
 * toggles the item's selected flag. Selection lives on the ReplyData objects in the shared list,
 * so the owning QuickReplyListActivity can read it after each toggle. setEditFlag switches between
 * the two display modes and redraws every row.
 */
package com.elrivia.be.act.patient.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.patient.QuickReplyListActivity;
import com.elrivia.be.presenter.data.ReplyData;

import java.util.ArrayList;
import java.util.List;

public class QuickReplyListAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private QuickReplyListActivity mContext;
    private List<ReplyData> mDataList;
    /**
     * Controls whether checkboxes are shown; starts off.
     */
    private boolean isEditFlag = false;

    public QuickReplyListAdapter(QuickReplyListActivity context, List<ReplyData> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        if (list == null) {
            this.mDataList = new ArrayList<>();
        } else {
            this.mDataList = list;
        }
    }

    public void setEditFlag(boolean editFlag) {
        isEditFlag = editFlag;
        // Redraws all rows so checkboxes appear or disappear at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_quick_reply, null);
            holder = new ViewHolder();
            holder.iv_selected = convertView.findViewById(R.id.iv_selected);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ReplyData item = mDataList.get(position);
        // Null entries still get a recycled or freshly inflated view, but nothing is bound to it.
        if (item != null) {
            // Numbering starts at 1, e.g. the item at position 0 is shown as "1、" followed by its
            // content.
            holder.tv_name.setText((position + 1) + "、" + item.getContent());
            if (isEditFlag) {
                holder.iv_selected.setVisibility(View.VISIBLE);
                if (item.isSelected()) {
                    holder.iv_selected.setImageResource(R.drawable.cb_check);
                } else {
                    holder.iv_selected.setImageResource(R.drawable.cb_check_un);
                }
                holder.iv_selected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag on the list item itself, then lets the activity update
                        // its bottom bar before the rows redraw with the new check state.
                        mDataList.get(position).setSelected(!mDataList.get(position).isSelected());
                        mContext.refreshBottomUI();
                        notifyDataSetChanged();
                    }
                });
            } else {
                // Outside edit mode the checkbox is hidden; its click listener from an earlier
                // bind is left on the view but cannot be tapped while hidden.
                holder.iv_selected.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        public ImageView iv_selected;
        public TextView tv_name;
    }

}
