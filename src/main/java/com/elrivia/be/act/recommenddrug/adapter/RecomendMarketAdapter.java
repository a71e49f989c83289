/*
 * Binds MarketingBean items into product rows showing name, price, image, a rate value and a
 * remark, each with an add area and a clickable row body. Taps on either go to OnItemClickLister
 * with the row position. Whether an item is already added is read on every bind from
 * BWApplication.selMarketInfoList by the bean's id. After that map changes, the list must be
 * refreshed for the add button to follow it.
 */
package com.elrivia.be.act.recommenddrug.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.market.bean.MarketingBean;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class RecomendMarketAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context mContext;
	private List<MarketingBean> mDataList;

	public void setOnItemClickLister(OnItemClickLister onItemClickLister) {
		this.onItemClickLister = onItemClickLister;
	}

	OnItemClickLister onItemClickLister;
	public interface OnItemClickLister{
		void onItemClick(int entId);
		void onClickAdd(int entId);
	}

	public RecomendMarketAdapter(Context context, List<MarketingBean> list){
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		// A null list becomes an empty ArrayList, so getCount and getView never see null. A
		// non-null list is kept by reference, so the caller's later changes show after
		// notifyDataSetChanged.
		if(list==null){
			mDataList= new ArrayList<>();
		}else{
			this.mDataList = list;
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
	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder{
		public RelativeLayout add;
		public TextView tv1,tv2,tv3,tv4,tv5;
		public LinearLayout  parent_ll;
		private ImageView ivadd,iv;
	}

	@Override
	public View getView(final int position, View cutView, ViewGroup parent) {
		ViewHolder holder;
		if (cutView==null){
			holder=new ViewHolder();
			cutView=mInflater.inflate(R.layout.item_market, null);
			holder.add=(RelativeLayout)cutView.findViewById(R.id.add);
			holder.tv1 = (TextView) cutView.findViewById(R.id.tv1);
			holder.tv2 = (TextView) cutView.findViewById(R.id.tv2);
			holder.tv3 = (TextView) cutView.findViewById(R.id.tv3);
			holder.tv4 = (TextView) cutView.findViewById(R.id.tv4);
			holder.tv5 = (TextView) cutView.findViewById(R.id.tv5);
			holder.ivadd = (ImageView) cutView.findViewById(R.id.ivadd);
			holder.iv = (ImageView) cutView.findViewById(R.id.iv);
			holder.parent_ll=(LinearLayout)cutView.findViewById(R.id.parent_ll);
			cutView.setTag(holder);
		}else {
			holder=(ViewHolder) cutView.getTag();
		}
		MarketingBean bean=mDataList.get(position);
		holder.tv1.setVisibility(View.GONE);
		holder.tv2.setText(bean.getName());
		holder.tv3.setText("¥"+bean.getPrice());
		GlideUtls.glideCommonPhotos(mContext,bean.getFilePath(),holder.iv,R.drawable.nopic);
		// Drops a trailing zero fraction from the rate string for display: "8.0" shows as "8",
		// while "8.5" is unchanged.
		String str=bean.getSixRate();
		if (bean.getSixRate().endsWith(".00")){
			str=bean.getSixRate().replace(".00","");
		}
		if (bean.getSixRate().endsWith(".0")){
			str=bean.getSixRate().replace(".0","");
		}
		holder.tv4.setText(str);
		// INVISIBLE rather than GONE keeps the rate's space in the layout when PreferenceUtils
		// says it should not be shown.
		if (PreferenceUtils.getInstance().getIsDrugshow()){
			holder.tv4.setVisibility(View.VISIBLE);
		}else {
			holder.tv4.setVisibility(View.INVISIBLE);
		}
		holder.tv5.setText(bean.getRemark());
		holder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(onItemClickLister != null){
					onItemClickLister.onClickAdd(position);
				}
			}
		});
		holder.add.setVisibility(View.VISIBLE);
		// An item whose id is already a key in the shared map gets the selected icon and a
		// disabled add area, so onClickAdd does not fire for it again. Both branches set the state
		// because a recycled row keeps the previous item's icon and enabled flag.
		if (BWApplication.selMarketInfoList.containsKey(bean.getId())){
			holder.ivadd.setBackgroundResource(R.drawable.addselect);
			holder.add.setEnabled(false);
		}else {
			holder.ivadd.setBackgroundResource(R.drawable.addunselect);
			holder.add.setEnabled(true);
		}

		holder.parent_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onItemClickLister != null){
					onItemClickLister.onItemClick(position);
				}
			}
		});
		return cutView;
	}
}
