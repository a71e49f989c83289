/*
 * Feeds a list of HospitalData records into an Android list view, one row per record showing the
 * hospital name and a selected or unselected marker image. The constructor replaces a null list
 * with an empty one, so getCount can always call size(). getView reuses recycled rows through a
 * ViewHolder kept in the row's tag. It reads each record's selection flag on every bind, so a
 * caller that changes that flag must refresh the list to see the change.
 */
package com.elrivia.be.act.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.HospitalData;

import java.util.ArrayList;
import java.util.List;

public class CaseHospitalAdapter extends BaseAdapter {
    private Context mContext;
    private List<HospitalData> mDataList;

    private LayoutInflater mInflater = null;


    public CaseHospitalAdapter(Context context, List<HospitalData> dataList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            mDataList = new ArrayList<HospitalData>();
        } else {
            mDataList = dataList;
        }
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Both getItem and getItemId return the position index itself, not the HospitalData
        // record.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;

        // A null convertView means no recycled row is available, so one is inflated and its two
        // child views are looked up once and stored in the tag; recycled rows skip those lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_case_newhospital, null);

            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.ivselect = view.findViewById(R.id.ivselect);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        HospitalData data = mDataList.get(position);
        if (data != null) {
            holder.tv_name.setText(data.getName());
            // The marker image is set on every bind from the record's flag, so a recycled row
            // never keeps the previous record's marker.
            if (data.isIsselect())
                holder.ivselect.setImageResource(R.drawable.hospselect);
            else holder.ivselect.setImageResource(R.drawable.hosunselect);
        }


        return view;
    }


    static class ViewHolder {

        public TextView tv_name;
        public ImageView ivselect;

    }
}
