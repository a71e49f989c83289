/*
 * Shows a list of disease names with an optional selection icon on each row. One edit flag, shared
 * by all rows, decides whether the icon appears. In edit mode, each entry's isSelect() picks the
 * selected or unselected drawable. Rows are recycled through a ViewHolder stored in the view's
 * tag.
 */
package com.elrivia.be.act.index.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.MedicalDiseaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见疾病
 */
public class RoomDiseaseAdapter extends BaseAdapter {

    private Activity mContext;
    private List<MedicalDiseaseData> mDataList;
    private LayoutInflater mInflater = null;
    /**
     * False by default, so the selection icons start hidden.
     */
    private boolean isEditFlag=false;

    public RoomDiseaseAdapter(Activity context, List<MedicalDiseaseData> dataList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        if (dataList == null) {
            mDataList = new ArrayList<>();
        } else {
            mDataList = dataList;
        }
    }


    /**
     * Stores the flag and calls notifyDataSetChanged() so every visible row redraws with its icon
     * shown or hidden.
     */
    public void setEditFlag(boolean isedit) {
        this.isEditFlag=isedit;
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_common_disease, null);
            holder.ivsel = (ImageView) convertView.findViewById(R.id.ivsel);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MedicalDiseaseData data = mDataList.get(position);
        // Binding is skipped for null entries.
        if (data != null) {
            holder.tv.setText("" + data.getName());
            // Outside edit mode the icon is removed from the layout, not only made invisible.
            if (isEditFlag) {
                holder.ivsel.setVisibility(View.VISIBLE);
                if (data.isSelect()) {
                    holder.ivsel.setImageResource(R.drawable.blueselect);
                } else {
                    holder.ivsel.setImageResource(R.drawable.blueunselect);
                }
            } else {
                holder.ivsel.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    static class ViewHolder {
        public TextView tv;
        public ImageView ivsel;
    }

}
