/*
 * Binds XufangItemBean.ItemsBean items into plain text rows showing the drug name with its common
 * name, the quantity and the specification. It has no click handling, and its data comes from the
 * constructor or setData.
 */
package com.elrivia.be.act.recommenddrug.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.recommenddrug.bean.XufangItemBean;

import java.util.ArrayList;
import java.util.List;

public class XufangDrugNewAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context mContext;
	private List<XufangItemBean.ItemsBean> mDataList;

	public XufangDrugNewAdapter(Context context, List<XufangItemBean.ItemsBean> list){
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		if(list==null){
			mDataList= new ArrayList<>();
		}else{
			this.mDataList = list;
		}
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must call it for the
	 * rows to redraw. Unlike the constructor, this stores a null argument as is.
	 */
	public void setData(List<XufangItemBean.ItemsBean> mDataList){
		this.mDataList=mDataList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder{
		public TextView tv_num,tv_name,tv_info;
	}

	@Override
	public View getView(final int position, View cutView, ViewGroup parent) {
		ViewHolder holder;
		if (cutView==null){
			holder=new ViewHolder();
			cutView=mInflater.inflate(R.layout.item_xufang_drug, null);
			holder.tv_num = (TextView) cutView.findViewById(R.id.tv_num);
			holder.tv_name = (TextView) cutView.findViewById(R.id.tv_name);
			holder.tv_info = (TextView) cutView.findViewById(R.id.tv_info);
			cutView.setTag(holder);
		}else {
			holder=(ViewHolder) cutView.getTag();
		}

		XufangItemBean.ItemsBean bean=mDataList.get(position);
		// Drug A with common name B shows as "A(B) " with a trailing space, quantity 2 as "X2" and
		// specification S as "/S".
		holder.tv_name.setText(bean.getDrugName()+"("+bean.getCommonName()+") ");
		holder.tv_num.setText("X"+bean.getQty());
		holder.tv_info.setText("/"+bean.getStandard());
		return cutView;
	}

}
