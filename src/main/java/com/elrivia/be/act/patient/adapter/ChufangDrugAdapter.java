/*
 * Shows a prescription's drug lines in a list, one row per DrugData, drawn in the order of the
 * list the caller passes in. The adapter keeps the caller's list object itself, and a null list
 * becomes an empty one, so the count is 0. getView inflates a row once, caches its three TextViews
 * in a ViewHolder stored as the view's tag, and rebinds those views on every call. The row shows a
 * numbered name, a trimmed quantity and a two-line spec and dosage-form block.
 */
package com.elrivia.be.act.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ChufangDrugAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater = null;
	private List<DrugData> mDataList;

	public ChufangDrugAdapter(Context mContext, List<DrugData> mDataList) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		if (mDataList == null) this.mDataList = new ArrayList<DrugData>();
		else this.mDataList = mDataList;
	}
	
	@Override
	public int getCount() {
		return this.mDataList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the DrugData at that position.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row to reuse, so a new one is inflated and
		// its holder is cached in the tag; a recycled row already carries a holder from this same
		// branch.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.item_chufangdetail_drug, null);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_info_1 = (TextView) convertView.findViewById(R.id.tv_info_1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DrugData data = this.mDataList.get(position);
		if (!StringUtil.isEmpty(data.getCommonName())) {
			// Numbering starts at 1: position 0 with drug name "A" and common name "B" reads
			// "1、A(B)".
			holder.tv_name.setText((position+1) + "、" + data.getDrugName() + "(" + data.getCommonName() + ")");
		} else {
			holder.tv_name.setText((position+1) + "、" + data.getDrugName());
		}
		String qty = "";
		if (!StringUtil.isEmpty(data.getQty())) {
			qty = data.getQty();
			// Both suffix checks test the original string, so the ".00" branch wins when it
			// matches. For example, "2.0" becomes "2" here, while "1.00" fails this test because
			// it ends in "00" and becomes "1" below. An empty or null quantity leaves the row
			// showing just "X".
			if (data.getQty().endsWith(".0")) {
				qty = data.getQty().replace(".0", "");

			}
			if (data.getQty().endsWith(".00")) {
				qty = data.getQty().replace(".00", "");
			}
		}
		holder.tv_num.setText("X" + qty);
		String standard = "";
		if (!StringUtil.isEmpty(data.getStandard())) standard = data.getStandard();
		// The newline is always appended, so the text keeps two lines even when there is no dosage
		// form.
		String info1 = StringUtil.isEmpty(data.getDosage_from()) ? (standard + "\n") : (standard + "\n" + data.getDosage_from());
		holder.tv_info_1.setText(info1);
		return convertView;
	}
	
	static class ViewHolder {
		public TextView tv_num;
		public TextView tv_name;
		public TextView tv_info_1;
	}
}
