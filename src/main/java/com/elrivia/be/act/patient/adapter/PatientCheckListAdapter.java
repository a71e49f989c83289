/*
 * Lists check types for a patient, one row per ChkTypeData, with the name, the last check time and
 * an unread marker. The caller's list is kept as is, and null becomes an empty list. Rows are
 * inflated once, cached through a ViewHolder tag and rebound from the item at each position.
 */
package com.elrivia.be.act.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.ChkTypeData;

import java.util.ArrayList;
import java.util.List;

public class PatientCheckListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater = null;
	private List<ChkTypeData> mDataList;

	public PatientCheckListAdapter(Context mContext, List<ChkTypeData> mDataList) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		if (mDataList == null) this.mDataList = new ArrayList<ChkTypeData>();
		else this.mDataList = mDataList;
	}
	
	@Override
	public int getCount() {
		return this.mDataList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position, not the ChkTypeData.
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
			convertView = this.mInflater.inflate(R.layout.item_patient_check, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChkTypeData data = this.mDataList.get(position);
		// Prefixing with "" turns a null name or time into the text "null" rather than an
		// exception.
		holder.tv_name.setText("" + data.getName());
		holder.tv_time.setText("" + data.getLast_time());
		// The marker is shown or hidden on every bind, so a recycled row never carries the unread
		// state of an earlier item.
		if (data.isUnread()) holder.iv_selected.setVisibility(View.VISIBLE);
		else holder.iv_selected.setVisibility(View.GONE);
		return convertView;
	}
	
	static class ViewHolder {
		public TextView tv_name;
		public TextView tv_time;
		public ImageView iv_selected;
	}
}
