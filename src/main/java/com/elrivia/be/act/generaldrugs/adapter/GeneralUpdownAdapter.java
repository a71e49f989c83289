/*
 * Shows UporDownDrugBean rows with name and common name, price, spec, producer, a tv4 value and a
 * picture. Rows are recycled through a ViewHolder stored as the view's tag. Tapping tv6 sends the
 * row position to OnSaleLister, whose owner carries out the action, and the adapter itself changes
 * no data.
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
import com.elrivia.be.act.generaldrugs.bean.UporDownDrugBean;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;

import java.util.List;

public class GeneralUpdownAdapter extends BaseAdapter {
    private Context mContext;
    private List<UporDownDrugBean> mDataList;
    private LayoutInflater mInflater = null;
    /**
     * Left null until setOnSaleLister is called. Taps on tv6 do nothing while it is null.
     */
    OnSaleLister onSaleLister;


    public GeneralUpdownAdapter(Context context, List<UporDownDrugBean> list) {
        this.mContext = context;
        this.mDataList = list;
        mInflater = LayoutInflater.from(context);
    }
    public void setOnSaleLister(OnSaleLister onSaleLister) {
        this.onSaleLister = onSaleLister;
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
            // Inflated once per new row, and later binds reuse it through the tagged holder.
            convertView = mInflater.inflate(R.layout.item_general3, null);

            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
            holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);
            holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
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
        // "15.00" and "15.0" become "15". The second check reads the original string, not numStr,
        // so the two replacements never combine.
        if (data.getSixRate().endsWith(".00")) {
            numStr =  data.getSixRate().replace(".00", "");
        }
        if (data.getSixRate().endsWith(".0")) {
            numStr =  data.getSixRate().replace(".0", "");
        }
        holder.tv4.setText(numStr);
        // Visibility follows the stored preference at bind time, so a change of the flag appears
        // only after the list rebinds.
        if(PreferenceUtils.getInstance().getIsDrugshow()){
            holder.tv4.setVisibility(View.VISIBLE);
        }else{
            holder.tv4.setVisibility(View.INVISIBLE);
        }
        holder.tv5.setText(data.getProducerName());
        GlideUtls.glideCommonPhotos(mContext,data.getFilePath(),holder.iv, R.drawable.nopic);

        // Set anew on each bind so the lambda's captured position follows the row's current item
        // after recycling.
        holder.tv6.setOnClickListener(v -> {
                    if (onSaleLister!=null)
                        onSaleLister.onSale(position);
                }
        );
        return view;
    }

    public class ViewHolder {
        private TextView tv1, tv2, tv3, tv4, tv5,tv6;
        private ImageView iv;
    }

    /**
     * onSale gets the index, in the constructor's list, of the row whose tv6 was tapped.
     */
    public interface OnSaleLister{
        void onSale(int position);
    }
}
