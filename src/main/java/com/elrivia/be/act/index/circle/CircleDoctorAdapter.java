/*
 * Adapts a list of SaleInfoData into three-column rows for a ListView: seller name, sale count and
 * sale amount. Each row is inflated once and then reused through a ViewHolder kept in the view's
 * tag.
 */
package com.elrivia.be.act.index.circle;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.SaleInfoData;

import java.util.ArrayList;
import java.util.List;

public class CircleDoctorAdapter extends BaseAdapter {
	static class ViewHolder {
		public TextView tv_left;
		public TextView tv_mid;
		public TextView tv_right;
	}

	private Activity mContext;
	private LayoutInflater mInflater = null;
	private List<SaleInfoData> mDataList;

	public CircleDoctorAdapter(Activity mContext, List<SaleInfoData> list) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (list == null) {
			mDataList = new ArrayList<>();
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated and given a holder; recycled rows already carry one in their
		// tag, which the shared lookup below reads for both cases.
		if (convertView == null) {
			ViewHolder aViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_circle_doctor, null);

			aViewHolder.tv_left = (TextView) convertView.findViewById(R.id.tv_left);
			aViewHolder.tv_mid = (TextView) convertView.findViewById(R.id.tv_mid);
			aViewHolder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);

			convertView.setTag(aViewHolder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		SaleInfoData circleMember = mDataList.get(position);
		// A null entry leaves the recycled row showing whatever it last displayed. The "" + prefix
		// turns each value into text, so a null name prints as "null".
		if (circleMember != null) {
			holder.tv_left.setText("" + circleMember.getSalerName());
			holder.tv_mid.setText("" + circleMember.getSaleNum());
			holder.tv_right.setText(circleMember.getSaleMoney() + "   ");
		}

		return convertView;
	}
}
