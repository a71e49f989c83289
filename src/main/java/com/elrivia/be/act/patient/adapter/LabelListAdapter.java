/*
 * Lists patient labels, one row per LabelData, each showing the label name followed by its member
 * count. It keeps the caller's list, or an empty list when given null. getView inflates a row only
 * when there is none to recycle and rebinds its single cached TextView each time.
 */
package com.elrivia.be.act.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.LabelData;

import java.util.ArrayList;
import java.util.List;

public class LabelListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater = null;
	private List<LabelData> mDataList;

	public LabelListAdapter(Context mContext, List<LabelData> mDataList) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		if (mDataList == null) this.mDataList = new ArrayList<LabelData>();
		else this.mDataList = mDataList;
	}
	
	@Override
	public int getCount() {
		return this.mDataList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position, not the LabelData.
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
			convertView = this.mInflater.inflate(R.layout.item_label, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LabelData data = this.mDataList.get(position);
		// Formats as name, two spaces, then the count in parentheses: a label "VIP" with count 12
		// shows "VIP  (12人)".
		holder.tv_name.setText(data.getName() + "  (" + data.getCount() + "人)");
		return convertView;
	}
	
	static class ViewHolder {
		public TextView tv_name;
	}
}
