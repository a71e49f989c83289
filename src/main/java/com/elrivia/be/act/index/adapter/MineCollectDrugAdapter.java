/*
 * Binds drug entries to rows showing the name with an optional common name, specification,
 * first-warehouse stock, price, producer, a trimmed rate value, an image and an out-of-stock
 * label. An edit mode, switched by setEditFlag, reveals a selection area whose icon follows each
 * drug's isSelected. Whether the rate text shows is read from PreferenceUtils each time a row
 * binds. A null list is replaced by an empty one.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.di.http.model.StoreHouseBean;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StocksUtls;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MineCollectDrugAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context mContext;
	/**
	 * Edit mode is off by default, so the selection area stays hidden until setEditFlag(true) is
	 * called.
	 */
	private boolean isEditFlag = false;
	private List<DrugData> mDataList;

	public MineCollectDrugAdapter(Context context, List<DrugData> objects) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		if (objects == null) {
			mDataList = new ArrayList<DrugData>();
		} else {
			mDataList = objects;
		}
	}

	/**
	 * Calls notifyDataSetChanged so that rows already on screen rebind and show or hide the
	 * selection area at once.
	 */
	public void setEditFlag(boolean isEditFlag) {
		this.isEditFlag = isEditFlag;
		notifyDataSetChanged();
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

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_drug2, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
			holder.tv_others = (TextView) convertView.findViewById(R.id.tv_others);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
			holder.rladd = (RelativeLayout) convertView.findViewById(R.id.rladd);
			holder.tvstocks = (TextView) convertView.findViewById(R.id.tvstocks);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		DrugData drug = mDataList.get(position);

		if (StringUtil.isEmpty(drug.getCommonName())) {
			holder.tv_name.setText(drug.getDrugName() + "");
		} else {
			holder.tv_name.setText(drug.getDrugName() + "(" + drug.getCommonName() + ")");
		}
		holder.tv_info.setText(drug.getStandard() + "");
		// Reads only the first stock entry, so getStocks() must hold at least one element or
		// get(0) throws. The text reads "warehouse:qty" followed by four spaces and the drug's own
		// warehouse name.
		holder.tvstocks.setText(drug.getStocks().get(0).getWarehouseName() + ":"+ drug.getStocks().get(0).getAvailableQty()+ "    "+drug.getWarehouseName());
		holder.tv_price.setText("¥"+drug.getPrice());
		holder.tv_company.setText(drug.getProducer() + "");
		// Trims trailing zeros, so "12.00" becomes "12" and "12.0" becomes "12". Both checks test
		// the original string, and "12.00" does not end in ".0". getSixRate must be non-null here
		// because endsWith is called on it directly.
		String sixrate = drug.getSixRate();
		if (drug.getSixRate().endsWith(".00")) {
			sixrate = drug.getSixRate().replace(".00", "");
		}
		if (drug.getSixRate().endsWith(".0")) {
			sixrate = drug.getSixRate().replace(".0", "");
		}
		holder.tv_others.setText(sixrate );
		// INVISIBLE rather than GONE keeps the rate's space in the layout, so rows line up whether
		// or not the preference is on.
		if(PreferenceUtils.getInstance().getIsDrugshow()){
			holder.tv_others.setVisibility(View.VISIBLE);
		}else{
			holder.tv_others.setVisibility(View.INVISIBLE);
		}
		GlideUtls.glideCommonPhotos(mContext,drug.getPic_path(),holder.iv_logo,R.drawable.nopic);
		// The label is reset to GONE first and shown only when StocksUtls.isEmptyStock is true, so
		// a reused row drops the label its previous drug needed.
		holder.tv_status.setVisibility(View.GONE);
		if(StocksUtls.isEmptyStock(drug.getStocks())){
			holder.tv_status.setVisibility(View.VISIBLE);
		}

		// The selection icon is only updated in edit mode. Outside edit mode the whole rladd area
		// is hidden, so an outdated icon is never visible.
		if (isEditFlag) {

			holder.rladd.setVisibility(View.VISIBLE);

			if (drug.isSelected()) {

				holder.iv_selected.setImageResource(R.drawable.blueselect);

			} else {

				holder.iv_selected.setImageResource(R.drawable.blueunselect);
			}

		} else {

			holder.rladd.setVisibility(View.GONE);

		}

		return convertView;
	}

	static class ViewHolder {

		public TextView tv_name,tv_info,tv_price,tv_company,tv_others,tv_status,tvstocks;
		public ImageView iv_selected,iv_logo;
		private RelativeLayout rladd;

	}

}
