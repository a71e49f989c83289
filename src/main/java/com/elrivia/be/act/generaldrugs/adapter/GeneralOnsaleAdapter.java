/*
 * Renders UporDownDrugBean rows with a selection toggle. The checked icon is drawn from each
 * bean's isSelect flag. A tap on the sel area only reports the row's position through
 * SelectLister. The adapter never changes the flag itself, so the icon changes only after the
 * owner updates the bean and the list is redrawn.
 */
package com.elrivia.be.act.generaldrugs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.generaldrugs.bean.UporDownDrugBean;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;

import java.util.List;

public class GeneralOnsaleAdapter extends BaseAdapter {
    private Context mContext;
    private List<UporDownDrugBean> mDataList;
    private LayoutInflater mInflater = null;
    /**
     * Null until setSelectLister is called. Taps are ignored while it is unset.
     */
    SelectLister selectLister;

    public GeneralOnsaleAdapter(Context context, List<UporDownDrugBean> list) {
        this.mContext = context;
        this.mDataList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setSelectLister(SelectLister selectLister) {
        this.selectLister = selectLister;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the bean.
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
            convertView = mInflater.inflate(R.layout.item_general2, null);

            // sel is the tap target, while ivsel only shows the selection state.
            holder.sel=(LinearLayout)convertView.findViewById(R.id.sel);
            holder.ivsel=(ImageView)convertView.findViewById(R.id.ivsel);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
            holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);
            holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
            holder.tvstock=(TextView)convertView.findViewById(R.id.tvstock);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);

            convertView.setTag(holder);
            view = convertView;
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        UporDownDrugBean data = mDataList.get(position);
        holder.tv1.setText(data.getDrugName() + "(" + data.getDrugCommonName() + ")");
        holder.tv2.setText("¥" + data.getPrice());
        holder.tv3.setText(data.getDrugStandard());

        String numStr = data.getSixRate();
        // Example: "8.00" and "8.0" both display as "8", while "8.25" stays as is. Both tests read
        // the original string, not numStr.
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
            // INVISIBLE keeps the space so the row does not reflow when the preference is off.
            holder.tv4.setVisibility(View.INVISIBLE);
        }
        holder.tv5.setText(data.getProducerName());
        holder.tvstock.setText("库存:"+data.getStockNum());
        holder.tvstock.setVisibility(View.VISIBLE);

        // An empty delivery type clears the text so a recycled row does not keep the previous
        // drug's value.
        if(!StringUtil.isEmpty(data.getDeliveryType())){
            holder.tv6.setText(data.getDeliveryType());
        }else{
            holder.tv6.setText("");
        }
        GlideUtls.glideCommonPhotos(mContext,data.getFilePath(),holder.iv, R.drawable.nopic);
        // The checked or unchecked drawable is applied as the background, and one of the two is
        // set on every bind.
        if (data.isSelect()){
            holder.ivsel.setBackgroundResource(R.drawable.general_sel);
        }else{
            holder.ivsel.setBackgroundResource(R.drawable.general_unsel);
        }

        // A new listener is set on each bind so the captured position matches the row's current
        // data after recycling. setOnClickListener replaces the old listener rather than adding
        // another.
        holder.sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectLister!=null)
                    selectLister.select(position);
            }
        });
        return view;
    }

    public class ViewHolder {
        private TextView tv1, tv2, tv3, tv4, tv5,tv6,tvstock;
        private LinearLayout sel;
        private ImageView iv,ivsel;
    }


    /**
     * Receives the index, in the list passed to the constructor, of the row whose sel area was
     * tapped.
     */
    public interface SelectLister{
         void select(int position);
    }
}
