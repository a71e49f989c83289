/*
 * Lists group notices, one row per NoticeData, showing the audience label, the content and the
 * creation time. The constructor keeps the caller's list, or an empty list if it gets null. Each
 * row is inflated once and its TextViews are cached in a ViewHolder tag. getView then reads the
 * notice at that position and rebinds the three views from it.
 */
package com.elrivia.be.act.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.NoticeData;

import java.util.ArrayList;
import java.util.List;

public class GroupMsgListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater = null;
	private List<NoticeData> mDataList;

	public GroupMsgListAdapter(Context mContext, List<NoticeData> mDataList) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		if (mDataList == null) this.mDataList = new ArrayList<NoticeData>();
		else this.mDataList = mDataList;
	}
	
	@Override
	public int getCount() {
		return this.mDataList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the NoticeData.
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
			convertView = this.mInflater.inflate(R.layout.item_newgroupmsg, null);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		NoticeData data = this.mDataList.get(position);
		// The receive type picks both the label text and its color. Type 0 is black "所有患者", 1 is
		// main-blue "部分收到" and 2 is red "部分不可见". Only these three values set tv_name.
		switch(data.getRecive_type()) {
		case 0:
			holder.tv_name.setText("所有患者");
			holder.tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
			break;
		case 1:
			holder.tv_name.setText("部分收到");
			holder.tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.text_mainblue));
			break;
		case 2:
			holder.tv_name.setText("部分不可见");
			holder.tv_name.setTextColor(ContextCompat.getColor(mContext, R.color.xh_element_txt_red));
			break;
		}
		holder.tv_content.setText(data.getContent());
		holder.tv_time.setText(data.getCreatetime());
		return convertView;
	}
	
	static class ViewHolder {
		public TextView tv_name;
		public TextView tv_content;
		public TextView tv_time;
	}
}
