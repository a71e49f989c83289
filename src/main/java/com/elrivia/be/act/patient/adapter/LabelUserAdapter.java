/*
 * Shows the patients chosen for a label as rows with a round avatar, a name and a delete icon. The
 * delete icon appears only while delete mode is on. Tapping delete removes the patient from the
 * shared BWApplication.selectUserHm by mid and from the adapter's list, which is the same list
 * object the caller passed in. It then redraws, so both the selection map and the caller's list
 * shrink together.
 */
package com.elrivia.be.act.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.utils.GlideUtls;

import java.util.ArrayList;
import java.util.List;

public class LabelUserAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater = null;
	private List<PatientData> mDataList;
	/**
	 * Read on each getView. Changing it through setDelMode does not redraw by itself, so the
	 * caller must trigger notifyDataSetChanged for the rows on screen to update.
	 */
	private boolean isDelMode = false;

	public LabelUserAdapter(Context mContext, List<PatientData> mDataList) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		if (mDataList == null) this.mDataList = new ArrayList<PatientData>();
		else this.mDataList = mDataList;
	}
	
	public void setDelMode(boolean isDel) {
		this.isDelMode = isDel;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.item_patient_add, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PatientData itemData = this.mDataList.get(position);
		// The "" prefix turns a null name into the text "null" instead of throwing.
		holder.tv_name.setText("" + itemData.getPatient_name());
		// The avatar always goes through Glide, so a reused row drops its earlier load; an empty
		// head shows the default image.
		GlideUtls.glideCirclePic(mContext, itemData.getHead(), holder.iv_logo, R.drawable.ic_header_default, 10);
		// Visibility is set in both branches so that a recycled row never keeps the delete icon
		// from an earlier mode.
		if (isDelMode) {
			holder.iv_del.setVisibility(View.VISIBLE);
		} else {
			holder.iv_del.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind, so the position it captures always matches the
		// current row after notifyDataSetChanged rebinds the list.
		holder.iv_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The map entry is dropped before the list entry, because itemData still holds the
				// mid even after the row is gone from the list.
				BWApplication.selectUserHm.remove(itemData.getMid());
				mDataList.remove(position);
				LabelUserAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	static class ViewHolder {
		public TextView tv_name;
		public ImageView iv_logo;
		public ImageView iv_del;
	}
}
