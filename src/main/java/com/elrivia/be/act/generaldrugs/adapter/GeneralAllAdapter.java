/*
 * Binds a list of AllDrugBean into product rows for a ListView. Each row shows name with common
 * name, price, spec, producer, stock, an optional warehouse tag, a delivery label, a sale-status
 * badge and a picture loaded through Glide. getView inflates a row once and caches its views in a
 * ViewHolder stored as the row's tag, then reuses that holder on later calls. Because rows are
 * reused, each bind must reset every view it may have changed. The tv4 value is shown only while a
 * preference flag is on.
 */
package com.elrivia.be.act.generaldrugs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.generaldrugs.bean.AllDrugBean;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;

import java.util.List;

public class GeneralAllAdapter extends BaseAdapter {
    private Context mContext;
    private List<AllDrugBean> mDataList;
    private LayoutInflater mInflater = null;

    public GeneralAllAdapter(Context context, List<AllDrugBean> list) {
        this.mContext = context;
        this.mDataList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so getView is never called for it.
        return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean. Callers that need the data read it from their
        // own list at that index.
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
            // Inflated without a parent, so the root layout params of the layout are not applied.
            convertView = mInflater.inflate(R.layout.item_general1, null);

            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
            holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);
            holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
            holder.tvstock=(TextView) convertView.findViewById(R.id.tvstock);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tvflag=(TextView)convertView.findViewById(R.id.tvflag);

            holder.tv_status = convertView.findViewById(R.id.tv_status);

            // The holder is kept as the view's tag so a recycled convertView skips the
            // findViewById lookups.
            convertView.setTag(holder);
            view = convertView;
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        AllDrugBean data = mDataList.get(position);
        holder.tv1.setText(data.getDrugName() + "(" + data.getCommonName() + ")");
        holder.tv2.setText("¥" + data.getPrice());
        holder.tv3.setText(data.getStandard());
        // Hidden first because a recycled row may still show the tag from an earlier drug.
        holder.tvflag.setVisibility(View.GONE);//默认隐藏
        if(!StringUtil.isEmpty(data.getWarehouseName())){
            holder.tvflag.setText(data.getWarehouseName());
            holder.tvflag.setVisibility(View.VISIBLE);
        }

        String numStr = data.getSixRate();
        // Trailing zeros are dropped for display: "12.00" and "12.0" both become "12", while
        // "12.50" is left as is. Both checks test the original string, so at most one of them
        // matches.
        if (data.getSixRate().endsWith(".00")) {
            numStr =  data.getSixRate().replace(".00", "");
        }
        if (data.getSixRate().endsWith(".0")) {
            numStr =  data.getSixRate().replace(".0", "");
        }
        holder.tv4.setText(numStr);
        // INVISIBLE rather than GONE keeps the space, so the row layout does not shift when the
        // flag is off.
        if(PreferenceUtils.getInstance().getIsDrugshow()){
            holder.tv4.setVisibility(View.VISIBLE);
        }else{
            holder.tv4.setVisibility(View.INVISIBLE);
        }
        holder.tvstock.setText("库存:"+data.getStocks());
        holder.tv5.setText(data.getProducer());

        // Type "1" shows the platform-dispatch label and "2" the self-delivery label. Any other
        // value hides the label, which also clears one left on a recycled row.
        switch (data.getType()) {
            case "1":
                holder.tv6.setText("平台代发货");
                holder.tv6.setVisibility(View.VISIBLE);
                break;
            case "2":
                holder.tv6.setText("自主配送");
                holder.tv6.setVisibility(View.VISIBLE);
                break;
            default:
                holder.tv6.setVisibility(View.GONE);
                break;
        }
        // An empty stocks string counts as zero, so such a drug is shown as not for sale.
        int stock=StringUtil.isEmpty(data.getStocks())?0:Integer.parseInt(data.getStocks());
        // Stock is checked before promotion, so the grey not-for-sale badge is shown even when an
        // out-of-stock drug is on promotion.
        if (stock<=0){
            holder.tv_status.setText("不可销售");
            holder.tv_status.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            holder.tv_status.setBackgroundColor( Color.parseColor("#80000000"));
            holder.tv_status.setVisibility(View.VISIBLE);
        }else {
            // A promotion without a remark hides the badge again. The blue colours are set either
            // way but only show when the badge is visible.
            if (data.isIsPromotion()) {
                holder.tv_status.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(data.getPromotionRemark())) {
                    holder.tv_status.setText(data.getPromotionRemark());
                }else{
                    holder.tv_status.setVisibility(View.GONE);
                }
                holder.tv_status.setTextColor(ContextCompat.getColor(mContext,R.color.text_mainblue));
                holder.tv_status.setBackgroundColor(ContextCompat.getColor(mContext,R.color.text_lessblue));

            }else {
                holder.tv_status.setVisibility(View.GONE);
            }
        }

        // Loaded on every bind, so a recycled row's ImageView always receives this drug's picture.
        GlideUtls.glideCommonPhotos(mContext,data.getPicPath(),holder.iv, R.drawable.nopic);
        return view;
    }

    public class ViewHolder {
        private TextView tv1,tv2,tv3,tv4,tv5,tv6,tvstock,tvflag,tv_status;
        private ImageView iv;
    }
}
