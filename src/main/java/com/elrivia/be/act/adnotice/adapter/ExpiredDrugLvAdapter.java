/*
 * Binds the drug rows of one prescription inside an ExpiredDrugAdapter row, each showing "name *
 * quantity" and the remaining days. It receives either all of a bean's drugs or the first two, as
 * ExpiredDrugAdapter decides. setData does not refresh the view by itself.
 */
package com.elrivia.be.act.adnotice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.adnotice.model.ExpiredDrugBean;
import com.elrivia.be.utils.ListUtils;

import java.util.List;

public class ExpiredDrugLvAdapter extends BaseAdapter {
    private List<ExpiredDrugBean.DrugsBean> mDataList;
    private LayoutInflater mInflater = null;
    private Context mContext;

    public ExpiredDrugLvAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);

    }

    public void setData(List<ExpiredDrugBean.DrugsBean> data) {
        this.mDataList = data;
    }


    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getView is never asked to read mDataList.
        return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_expireddrugday, null);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExpiredDrugBean.DrugsBean myRegistBean = mDataList.get(position);
        if (myRegistBean != null) {
            // A drug named D with quantity 3 shows as "D * 3"; the second line reads "剩余天数："
            // followed by the value from getDays.
            holder.tv1.setText(myRegistBean.getDrugName() + " * " + myRegistBean.getQty());
            holder.tv2.setText("剩余天数：" + myRegistBean.getDays());
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView tv1, tv2;
    }
}
