/*
 * Lists quick-reply texts for NewQuickReplyListActivity, one row per ReplyData. In edit mode each
 * row shows a checkbox and a sort handle. Tapping the checkbox toggles that item's selected flag
 * in the shared list, calls the activity's refreshBottomUI and then redraws. setEditFlag switches
 * the mode and redraws at once. Selection lives on the ReplyData objects themselves, so the
 * activity can read it from the same list.
 */
package com.elrivia.be.act.patient.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.patient.NewQuickReplyListActivity;
import com.elrivia.be.presenter.data.ReplyData;

import java.util.ArrayList;
import java.util.List;

public class NewQuickReplyListAdapter extends BaseAdapter {
	private NewQuickReplyListActivity mContext;
	private LayoutInflater mInflater = null;
	private List<ReplyData> mDataList;
	/**
	 * Controls whether each bound row shows its checkbox and sort handle. It is changed only
	 * through setEditFlag, which redraws right away.
	 */
	private boolean isEditFlag = false;

	public NewQuickReplyListAdapter(NewQuickReplyListActivity mContext, List<ReplyData> mDataList) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		if (mDataList == null) this.mDataList = new ArrayList<ReplyData>();
		else this.mDataList = mDataList;
	}

	public void setEditFlag(boolean editFlag) {
		this.isEditFlag = editFlag;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.mDataList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position, not the ReplyData.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.item_newquick_reply, null);
			holder.iv_selected = (ImageView)convertView.findViewById(R.id.iv_selected);
			holder.sort = (ImageView)convertView.findViewById(R.id.sort);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReplyData data = this.mDataList.get(position);
		if (data != null) {
			holder.tv_name.setText(("" + data.getContent()));
			if (isEditFlag) {
				holder.iv_selected.setVisibility(View.VISIBLE);
				holder.sort.setVisibility(View.VISIBLE);
				// The checkbox image follows the item's own selected flag, so it stays correct
				// when rows are recycled or redrawn.
				if (data.isSelected()) holder.iv_selected.setImageResource(R.drawable.cb_check);
				else holder.iv_selected.setImageResource(R.drawable.cb_check_un);
				// The listener is set only in edit mode. Outside edit mode the checkbox is GONE,
				// so an old listener on a recycled row cannot be tapped.
				holder.iv_selected.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The flag is toggled on the list item before refreshBottomUI runs, so the
						// activity sees the new selection when it refreshes.
						mDataList.get(position).setSelected(!mDataList.get(position).isSelected());
						mContext.refreshBottomUI();
						NewQuickReplyListAdapter.this.notifyDataSetChanged();
					}
				});
			} else {
				holder.iv_selected.setVisibility(View.GONE);
				holder.sort.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	static class ViewHolder {
		public ImageView iv_selected;
		public ImageView sort;
		public TextView tv_name;
	}
}
