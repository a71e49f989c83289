/*
 * Adapter for the department column. It draws each DeptData name, styling checked rows differently
 * from the rest. setSelectItem checks the rows whose id equals the given id, clears all others and
 * redraws. The list is shared with ChooseDeptActivity, which also sets isCheck directly.
 */
package com.elrivia.be.act.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.DeptData;
import com.elrivia.be.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 科室适配器
 * 
 */
public class ChooseDeptAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 数据源
	 */
	private List<DeptData> mDataList;
	/**
	 * 界面布局填充器
	 */
	private LayoutInflater mInflater = null;
	
	private int selectPos = -1;

	public ChooseDeptAdapter(Context context, List<DeptData> dataList) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		if (dataList == null) {
			this.mDataList = new ArrayList<DeptData>();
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
			for (DeptData obj : mDataList) {
				// An empty id unchecks every row, so setSelectItem("") clears the selection.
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_select_dept2, null);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_left = (TextView) convertView.findViewById(R.id.tv_left);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.contentTv.setText("" + this.mDataList.get(position).getName());
		// Both branches set every styled property because recycled views carry the previous row's
		// colours. A checked row gets blue text, a white background and the left marker, and other
		// rows get black text on light gray.
		if (this.mDataList.get(position).isCheck) {
			holder.contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.blue_36f));
			convertView.setBackgroundColor(Color.WHITE);
			holder.tv_left.setVisibility(View.VISIBLE);
		}else {
			holder.contentTv.setTextColor(Color.BLACK);
			convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.xh_element_bg_light_gray));
			holder.tv_left.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * 科室列表项View的容器对象和UI元素
	 * 
	 */
	static class ViewHolder {
		/**
		 * 内容
		 */
		public TextView contentTv;
		public TextView tv_left;

	}
}
