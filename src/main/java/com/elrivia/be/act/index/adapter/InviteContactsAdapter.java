/*
 * Renders a contact list grouped by first letter, where each row shows a name, a select icon and a
 * letter header that appears only on the first row of its letter group. getView reuses row views
 * through a ViewHolder stored as the view tag and asks getPositionForSection whether the current
 * row starts its group. The list passed in is kept by reference, so the isSelected flags the
 * caller changes appear after the next redraw.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.ContactInfo;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class InviteContactsAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context mContext;
	private List<ContactInfo> mDataList;

	public InviteContactsAdapter(Context context, List<ContactInfo> objects) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		if (objects == null) {
			mDataList = new ArrayList<ContactInfo>();
		} else {
			mDataList = objects;
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ContactInfo, so callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_invite_contacts, null);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_sort = (TextView) convertView.findViewById(R.id.tv_sort);
			holder.selectIv = (ImageView) convertView.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		ContactInfo contactInfo = mDataList.get(position);
		holder.tv_sort.setText(mDataList.get(position).firstLetter);
		holder.contentTv.setText(mDataList.get(position).name + "");

		if (mDataList.get(position).isSelected) {

			holder.selectIv.setImageResource(R.drawable.blueselect);

		} else {

			holder.selectIv.setImageResource(R.drawable.blueunselect);
		}

		String currentStr = contactInfo.firstLetter;
		if (!StringUtil.isEmpty(currentStr)) {

			// The header shows only on the first row with this letter. For rows with letters a, A,
			// b, positions 0 and 2 show "A" and "B" and position 1 hides its header. This grouping
			// only holds when equal letters sit next to each other.
			if (position == getPositionForSection(currentStr)) {
				holder.tv_sort.setVisibility(View.VISIBLE);
				holder.tv_sort.setText(contactInfo.firstLetter.toUpperCase());
			} else {
				holder.tv_sort.setVisibility(View.GONE);
			}
		}else{
			// Visibility is set on every branch because a reused view keeps the state it had for
			// its previous row.
			holder.tv_sort.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Scans from the top and returns the first index whose firstLetter equals the section ignoring
	 * case, or -1 if none does. Entries with a null firstLetter never match.
	 */
	public int getPositionForSection(String section) {
		for (int i = 0; i < getCount(); i++) {
			// case-insensitive match on the first letter
			if (section.equalsIgnoreCase(mDataList.get(i).firstLetter)) {
				return i;
			}
		}
		return -1;
	}

	static class ViewHolder {
		public TextView contentTv, tv_sort;
		public ImageView selectIv;
	}

}
