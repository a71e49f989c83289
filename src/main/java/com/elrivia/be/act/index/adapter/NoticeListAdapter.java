/*
 * Shows NoticeData entries as rows with title, content and creation time, using item_notice_list.
 * Unlike the other adapters in this package, getView does not reuse convertView: it inflates a new
 * row on every call and stores the holder in its tag.
 */
package com.elrivia.be.act.index.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.NoticeData;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Activity mContext;
	private List<NoticeData> mDataList;

	public NoticeListAdapter(Activity context, List<NoticeData> list) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		if (list == null) {
			mDataList = new ArrayList<NoticeData>();
		} else {
			mDataList = list;
		}
	}

	@Override
	public int getCount() {

		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is replaced with a freshly inflated row on every call, so each bind pays for
		// inflation and for all three findViewById lookups.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.item_notice_list, null);
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		convertView.setTag(holder);

		NoticeData ndata = mDataList.get(position);
		// Concatenating with "" turns each getter's value into text, whatever its type.
		holder.tv_title.setText("" + ndata.getTitle());
		holder.tv_content.setText("" + ndata.getContent());
		holder.tv_time.setText("" + ndata.getCreatetime());
		return convertView;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	static class ViewHolder {
		public TextView tv_title, tv_content, tv_time;
	}
}
