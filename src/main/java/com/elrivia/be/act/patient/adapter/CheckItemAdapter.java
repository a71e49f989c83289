/*
 * List adapter that shows each check item's name and value, appending the unit unless the unit is
 * empty, "/" or "-". The list is held by reference, and a null list becomes an empty one.
 */
package com.elrivia.be.act.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.ChkTypeItem;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckItemAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater = null;
    private List<ChkTypeItem> mDataList;

    public CheckItemAdapter(Context context, List<ChkTypeItem> data) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        if (data == null) {
            this.mDataList = new ArrayList<>();
        } else {
            this.mDataList = data;
        }
    }

    public int getCount() {
        return mDataList.size();
    }

    public Object getItem(int position) {
        // Returns the position rather than the ChkTypeItem.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_check_child, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChkTypeItem itemData = mDataList.get(position);
        // String concatenation turns a null item name into the text "null".
        holder.tv_name.setText("" + itemData.getChk_item());
        // Units "/" and "-" count as no unit. For example, value 5.6 with unit "mmol/L" shows
        // "5.6mmol/L", and with unit "/" it shows "5.6". No space is inserted between value and
        // unit.
        if(StringUtil.isEmpty(itemData.getUnti()) || itemData.getUnti().equals("/") || itemData.getUnti().equals("-")){
            holder.tv_info.setText("" + itemData.getChk_value());
        }else {
            holder.tv_info.setText(itemData.getChk_value() + itemData.getUnti());
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView tv_name;
        public TextView tv_info;
    }


}
