/*
 * Adapter for the sub-department column. It shows each DeptChildData name with a check icon on
 * checked rows. setSelectItem checks the rows whose id equals the given id, clears the rest and
 * redraws. The list object is shared with ChooseDeptActivity, which refills it in place.
 */
package com.elrivia.be.act.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.DeptChildData;
import com.elrivia.be.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 子科室适配器
 * 
 */
public class ChooseDeptChildAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 数据源
	 */
	private List<DeptChildData> mDataList;
	/**
	 * 界面布局填充器
	 */
	private LayoutInflater mInflater = null;
	
	private int selectPos = -1;

	public ChooseDeptChildAdapter(Context context, List<DeptChildData> dataList) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		if (dataList == null) {
			this.mDataList = new ArrayList<DeptChildData>();
		} else {
			this.mDataList = dataList;
		}
	}
	
	/**
	 * 选中列表
	 * @param selId
	 */
	public void setSelectItem(String selId){
		// An empty list skips both the update and the redraw.
		if (!ListUtils.isEmpty(mDataList)) {
			for (DeptChildData obj : mDataList) {
				// An empty id unchecks every row. The activity calls setSelectItem("") this way
				// when the department changes.
				if (obj.getPkid().equals(selId) && !TextUtils.isEmpty(selId)) {
					obj.isCheck = true;
				}else {
					obj.isCheck = false;
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		int count = 0;
		count = this.mDataList.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on each call instead of reusing convertView, so no state from another
		// row carries over.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.item_select_dept2, null);

		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
		convertView.setTag(holder);

		holder.tv_name.setText("" + this.mDataList.get(position).getName());
		// The check icon is the only mark of selection here, and GONE removes its space from
		// unchecked rows.
		if (this.mDataList.get(position).isCheck) {
			holder.iv_selected.setVisibility(View.VISIBLE);
		}else {
			holder.iv_selected.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * 子科室列表项View的容器对象和UI元素
	 * 
	 */
	static class ViewHolder {
		public TextView tv_name;
		public ImageView iv_selected;

	}
}
