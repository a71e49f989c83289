/*
 * Shows a history list of goods applications, one row per GoodOnHisBean, using the Android
 * view-holder pattern so recycled rows reuse their looked-up views. getView fills each row from
 * the bean, turns the numeric check status into a label, and wires the row's detail area to open
 * GoodsOnDetailAty for that record. The adapter holds the caller's list by reference, so the
 * caller must call notifyDataSetChanged after changing it.
 */
package com.elrivia.be.act.goodson.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.goodson.GoodsOnDetailAty;
import com.elrivia.be.act.goodson.bean.GoodOnHisBean;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;

import java.util.List;

public class GoodOnHisAdapter extends BaseAdapter {

	private Context mContext;
	private List<GoodOnHisBean> mDataList;
	private LayoutInflater mInflater = null;

	public GoodOnHisAdapter(Context context, List<GoodOnHisBean> data) {
		mContext = context;
		mDataList = data;
		mInflater = LayoutInflater.from(context);
	}
	

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so getView is never asked for a position that
		// mDataList cannot supply.
		return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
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

		// The first time a row is built, its child views are looked up once and kept in a
		// ViewHolder stored as the row's tag. A recycled convertView returns that holder from
		// getTag instead of searching the views again.
		ViewHolder viewHolder = null;		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_goodon_history, null);
			viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			viewHolder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
			viewHolder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
			viewHolder.tv5 = (TextView) convertView.findViewById(R.id.tv5);
			viewHolder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
			viewHolder.tv7 = (TextView) convertView.findViewById(R.id.tv7);
			viewHolder.seedetial= (LinearLayout) convertView.findViewById(R.id.seedetial);
			viewHolder.tv_detail= (TextView) convertView.findViewById(R.id.tv_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
        // The underline and anti-alias flags are set on every call, so rows built earlier and rows
        // reused later look the same.
        viewHolder.tv_detail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		final GoodOnHisBean item = mDataList.get(position);
		viewHolder.tv_detail.getPaint().setAntiAlias(true);//抗锯齿
		viewHolder.tv1.setText(item.getDrugCommonName());
		viewHolder.tv2.setText(item.getDrugName());
		viewHolder.tv3.setText(item.getProducerName());
		viewHolder.tv4.setText(item.getCreateTime());
		// Codes 1 to 5 each map to a fixed status label. Any other code, including the 0 a missing
		// JSON field leaves, clears the text so a recycled row does not keep the previous item's
		// label.
		switch (item.getCheckStatus()) {
			case 1:
				viewHolder.tv5.setText("申请中");
				break;
			case 2:
				viewHolder.tv5.setText("审核通过");
				break;
			case 3:
				viewHolder.tv5.setText("已拒绝");
				break;
			case 4:
				viewHolder.tv5.setText("已上架");
				break;
			case 5:
				viewHolder.tv5.setText("审核通过");
				break;
			default:
				viewHolder.tv5.setText("");
				break;
		}
		// getDeliveryType already turns null into an empty string, so both branches only ever set
		// text.
		if (!StringUtil.isEmpty(item.getDeliveryType())) {
			viewHolder.tv6.setText(item.getDeliveryType());
		} else {
			viewHolder.tv6.setText("");
		}
		viewHolder.tv7.setText(item.getCheckRemark());
		// The listener is replaced on each bind and captures this position's final item. A reused
		// row therefore opens the record it now shows, and the int pkid is passed as a String
		// extra.
		viewHolder.seedetial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, GoodsOnDetailAty.class)
						.putExtra("pkid", String.valueOf(item.getPkid())));
			}
		});
		return convertView;
	}

	public class ViewHolder {
		TextView tv1;//通用名
		TextView tv2;//商品名
		TextView tv3;//生产公司
		TextView tv4;//申请时间
		TextView tv5;//审核状态
		TextView tv6;//配送方式
		TextView tv7;//拒绝原因
		LinearLayout seedetial;
		TextView tv_detail;
	}

}
