/*
 * Shows a list of prescription drug entries, one row each, with the drug name plus an optional
 * common name, specification times quantity, an optional purchase remark, price and usage text.
 * Rows are reused through a ViewHolder kept in the view tag. A null list is replaced by an empty
 * one, and a non-null list is held by reference.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.index.model.MedicatinDetailBean;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LogTotalDrugAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context mContext;
	private List<MedicatinDetailBean.CfDrugsBean> mDataList;

	public LogTotalDrugAdapter(Context context, List<MedicatinDetailBean.CfDrugsBean> objects) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		if (objects == null) {
			mDataList = new ArrayList<>();
		} else {
			mDataList = objects;
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the drug bean.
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
			convertView = mInflater.inflate(R.layout.item_log_totaldrug, null);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_use = (TextView) convertView.findViewById(R.id.tv_use);
			holder.tv_info_less = (TextView) convertView.findViewById(R.id.tv_info_less);
			holder.tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
			holder.stoke = (ImageView) convertView.findViewById(R.id.stoke);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		MedicatinDetailBean.CfDrugsBean drug = mDataList.get(position);
		String drugName = drug.getDrugName();
		// The common name is appended as HTML so that Html.fromHtml draws it in #333333. For
		// example, name "A" with common name "B" becomes "A<font color='#333333'>(B)</font>".
		if (!StringUtil.isEmpty(drug.getCommonName())) {

			drugName = drugName + "<font color='#333333'>(" + drug.getCommonName() + ")</font>";
		}

		holder.tv_name.setText(Html.fromHtml(drugName));
		holder.tv_guige.setText(drug.getStandard() + " * " + drug.getQty());
		// The remark row appears only when the remark has text other than the literal word "null".
		// Otherwise it is set to GONE, so a reused row does not show an earlier remark.
		if (!TextUtils.isEmpty(drug.getBuyRemark()) && drug.getBuyRemark()!=null && !drug.getBuyRemark().equals("null")) {
			holder.tv_info_less.setVisibility(View.VISIBLE);
			holder.tv_info_less.setText(drug.getBuyRemark());
		}else{
			holder.tv_info_less.setVisibility(View.GONE);
		}

		// The price is appended after the yuan sign exactly as getPrice returns it.
		holder.tv_price.setText("¥"+drug.getPrice());
		holder.tv_use.setText(drug.getUseTypeNum());

		return convertView;
	}

	static class ViewHolder {
		public TextView tv_price,tv_name,tv_use,tv_info_less,tv_guige;
		private ImageView stoke;
	}

}
