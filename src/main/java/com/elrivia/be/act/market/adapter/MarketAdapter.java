/*
 * Feeds a ListView with MarketingBean rows: each row shows the name, a yuan-prefixed price, a rate
 * with trailing zero decimals trimmed, a remark and an image loaded by GlideUtls with a
 * placeholder. Rows are recycled through a ViewHolder kept in the row's tag, and the rate's
 * visibility follows a PreferenceUtils flag read again on every bind.
 */
package com.elrivia.be.act.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.market.bean.MarketingBean;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;

import java.util.List;

public class MarketAdapter extends BaseAdapter {   
    private LayoutInflater mInflater = null;
    private Context mContext;
    private List<MarketingBean> mDataList; 


    public MarketAdapter(Context context,List<MarketingBean> datalist) {
    	mContext=context;
    	mDataList=datalist;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
    	// Reports zero when ListUtils.isEmpty says the list is empty, so the list shows no rows
    	// then.
    	return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
    }
   
    @Override
    public Object getItem(int position) {
    	// Returns the position itself rather than the MarketingBean at that position.
    	return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	// Inflate and look up the child views only for a new row; a recycled row brings its holder
    	// back through getTag, so the lookups are not repeated.
    	if (convertView == null) {
    		holder = new ViewHolder();
    		convertView = mInflater.inflate(R.layout.item_market, null);
    		holder.tv1=(TextView) convertView.findViewById (R.id.tv1);
    		holder.tv2=(TextView) convertView.findViewById (R.id.tv2);
    		holder.tv3=(TextView) convertView.findViewById (R.id.tv3);
    		holder.tv4=(TextView) convertView.findViewById (R.id.tv4);
    		holder.tv5=(TextView) convertView.findViewById (R.id.tv5);
    		holder.iv=(ImageView) convertView.findViewById (R.id.iv);
    		convertView.setTag(holder);

    	} else {
    		holder = (ViewHolder) convertView.getTag();
    	}
    	
    	MarketingBean dd=mDataList.get(position);
		holder.tv1.setVisibility(View.GONE);
		holder.tv2.setText(dd.getName());
		holder.tv3.setText("¥"+dd.getPrice());
		String six=dd.getSixRate();
		// Trims whole-number rates: "12.00" matches this check and becomes "12", "5.0" matches
		// only the next check and becomes "5", and "3.50" matches neither and is shown as is. Both
		// checks test the original value, not the trimmed one.
		if (dd.getSixRate().endsWith(".00")) {
			 six=dd.getSixRate().replace(".00", "");
		}
		if (dd.getSixRate().endsWith(".0")) {
			six=dd.getSixRate().replace(".0", "");
		}
		holder.tv4.setText(six);
		// INVISIBLE rather than GONE keeps the rate's space in the layout when it is hidden.
		if (PreferenceUtils.getInstance().getIsDrugshow()) {
			holder.tv4.setVisibility(View.VISIBLE);
		}else {
			holder.tv4.setVisibility(View.INVISIBLE);
		}
		holder.tv5.setText(dd.getRemark());
		GlideUtls.glideCommonPhotos(mContext, dd.getFilePath(), holder.iv,R.drawable.nopic);

    	
    	return convertView; 
    }

    public class ViewHolder {
    	 private TextView tv1,
    	 tv2,
    	 tv3,
    	 tv4,
    	 tv5;
         private ImageView iv;
    }  
    

}
