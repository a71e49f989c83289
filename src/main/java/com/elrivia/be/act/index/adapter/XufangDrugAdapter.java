/*
 * Binds the drug items of one prescription to rows of a nested ListView, showing the name with its
 * common name, a quantity and a standard, each row recycled through a ViewHolder kept in its tag.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.XufangItem;

import java.util.ArrayList;
import java.util.List;

public class XufangDrugAdapter extends BaseAdapter {

    private Context mContext;
    private List<XufangItem> mDataList;
    private LayoutInflater mInflater = null;

    /**
     * A null list becomes an empty one; otherwise the list is held by reference.
     */
    public XufangDrugAdapter(Context context, List<XufangItem> mDataList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (mDataList == null) {
            this.mDataList = new ArrayList<>();
        } else {
            this.mDataList = mDataList;
        }
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the change reaches the
     * screen only if it is made before the adapter is attached or is followed by a notify.
     */
    public void setData(List<XufangItem> mDataList){
        this.mDataList=mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_xufang_drug, null);
            viewHolder.tv_num = convertView.findViewById(R.id.tv_num);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            viewHolder.tv_info = convertView.findViewById(R.id.tv_info);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Example: name A, common name B, quantity 2 and standard S show "A(B) ", "X2" and "/S".
        XufangItem item = mDataList.get(position);
        viewHolder.tv_name.setText(item.getDrug_name() + "(" + item.getCommon_name() + ") ");
        viewHolder.tv_num.setText("X" + item.getQty());
        viewHolder.tv_info.setText("/" + item.getStandard());
        return convertView;
    }

    static class ViewHolder {
        public TextView tv_name, tv_info, tv_num;
    }
}
