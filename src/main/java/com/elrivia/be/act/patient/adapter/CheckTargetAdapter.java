/*
 * Adapter listing check items, each with a checkbox image that mirrors the item's isSelect flag.
 * Selection state lives on the ChkTypeItem objects themselves, so a caller flips the flag and
 * calls notifyDataSetChanged to redraw.
 */
package com.elrivia.be.act.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.ChkTypeItem;

import java.util.ArrayList;
import java.util.List;

public class CheckTargetAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater = null;
    private List<ChkTypeItem> mDataList;

    public CheckTargetAdapter(Context context, List<ChkTypeItem> data) {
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
            convertView = mInflater.inflate(R.layout.item_check_target, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChkTypeItem targetData = mDataList.get(position);
        holder.tv_name.setText("" + targetData.getChk_item());
        // Both branches set the image, so a recycled row always shows its current item's state.
        if (targetData.isSelect()) {
            holder.iv_selected.setImageResource(R.drawable.cb_check);
        } else {
            holder.iv_selected.setImageResource(R.drawable.cb_check_un);
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView tv_name;
        public ImageView iv_selected;
    }


}
