/*
 * Binds DoctorData to item_team_doc rows: a circular photo loaded through GlideUtls, the name, the
 * title with the department, and the hospital. Rows are recycled through ViewHolder, and the
 * layout's flag view is hidden on every bind.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.DoctorData;
import com.elrivia.be.utils.GlideUtls;

import java.util.ArrayList;
import java.util.List;

/**
 * Doctors listed in the item_team_doc layout: photo, name, title and department, hospital.
 */
public class DoctorAdapter extends BaseAdapter {

    /**
     * Kept for the image loader, which is given a Context on each bind.
     */
    private Context mContext;
    private List<DoctorData> mDataList;
    private LayoutInflater mInflater;

    public DoctorAdapter(Context context, List<DoctorData> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // Held by reference; null becomes an empty list.
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the DoctorData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_team_doc, null);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.iv_logo = convertView.findViewById(R.id.iv_logo);
            holder.tv_info = convertView.findViewById(R.id.tv_info);
            holder.tvflag = convertView.findViewById(R.id.tvflag);
            holder.tv_group_1 = convertView.findViewById(R.id.tv_group_1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DoctorData data = mDataList.get(position);
        // Concatenating with an empty string turns a null name into the text null instead of
        // throwing.
        holder.tv_name.setText("" + data.getName());
        // Requested on every bind, so a recycled row gets this doctor's photo along with
        // ic_header_default as the fallback resource.
        GlideUtls.glideCirclePic(mContext, data.getHeader(), holder.iv_logo, R.drawable.ic_header_default);
        // Title and department are joined by one space; for example, 主任医师 and 内科 give 主任医师 内科.
        holder.tv_info.setText(data.getTitle() + " " + data.getDeptName());
        holder.tv_group_1.setText("" + data.getHospital());
        // item_team_doc has a flag view that this list never shows; hiding it on each bind keeps
        // recycled rows consistent.
        holder.tvflag.setVisibility(View.GONE);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
        ImageView iv_logo;
        TextView tv_info;
        View tvflag;
        TextView tv_group_1;
    }
}
