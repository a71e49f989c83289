/*
 * Shows MarketingBean entries as ListView rows with name, price, remark, a tv4 value and a
 * picture, reusing row views through a ViewHolder kept in each row's tag. The first text view is
 * always hidden here. tv4 is visible only while the preference flag read in getView is on.
 */
package com.elrivia.be.act.generaldrugs.adapter;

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

public class GeneralMarketAdapter extends BaseAdapter {
    private Context mContext;
    private List<MarketingBean> mDataList;
    private LayoutInflater mInflater = null;

    public GeneralMarketAdapter(Context context, List<MarketingBean> list) {
        this.mContext = context;
        this.mDataList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives back the position, not the MarketingBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_market, null);

            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
            holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);

            convertView.setTag(holder);
            view = convertView;
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        MarketingBean data = mDataList.get(position);
        // Hidden on every bind, so no row of this adapter ever shows tv1.
        holder.tv1.setVisibility(View.GONE);
        holder.tv2.setText(data.getName());
        holder.tv3.setText("¥" + data.getPrice());
        String numStr = data.getSixRate();
        // "30.00" and "30.0" both display as "30". Other values such as "30.5" pass through
        // unchanged, and only one of the two checks can match the original string.
        if (data.getSixRate().endsWith(".00")) {
            numStr =  data.getSixRate().replace(".00", "");
        }
        if (data.getSixRate().endsWith(".0")) {
            numStr =  data.getSixRate().replace(".0", "");
        }
        holder.tv4.setText(numStr);
        if(PreferenceUtils.getInstance().getIsDrugshow()){
            holder.tv4.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the slot's width so the rest of the row stays aligned.
            holder.tv4.setVisibility(View.INVISIBLE);
        }
        holder.tv5.setText(data.getRemark());

        // The picture comes from filePath, with nopic passed as the drawable argument.
        GlideUtls.glideCommonPhotos(mContext,data.getFilePath(),holder.iv, R.drawable.nopic);
        return view;
    }

    public class ViewHolder {
        private TextView tv1, tv2, tv3, tv4, tv5;
        private ImageView iv;
    }
}
