/*
 * Binds image thumbnails for an outpatient record grid, choosing per file between an add icon, an
 * empty placeholder and a remotely loaded rounded image. The delete badge in the item layout is
 * always hidden here, so the grid is view-only.
 */
package com.elrivia.be.act.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.FileData;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 门诊记录-图片
 */
public class PatientRecordImageAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater = null;
    private List<FileData> mDataList;

    public PatientRecordImageAdapter(Context context, List<FileData> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // A null list is replaced with an empty one so getCount returns 0.
        if (list == null) {
            this.mDataList = new ArrayList<>();
        } else {
            this.mDataList = list;
        }
    }

    @Override
    public int getCount() {
        return this.mDataList.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_record_new_pic, null);
            holder = new ViewHolder();

            holder.iv_pic = convertView.findViewById(R.id.iv_pic);
            holder.iv_del = convertView.findViewById(R.id.iv_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hidden on every bind, including recycled views, because this adapter never offers
        // deletion.
        holder.iv_del.setVisibility(View.GONE);
        final FileData item = mDataList.get(position);
        // A file URL of "-1" marks the add-picture slot and shows the add icon instead of loading
        // anything.
        if ("-1".equals(item.getFileUrl())) {
            holder.iv_pic.setImageResource(R.drawable.ic_case_add);
        } else {
            // Empty URLs show the transparent placeholder directly rather than starting a load.
            if (StringUtil.isEmpty(item.getFileUrl())) {
                holder.iv_pic.setImageResource(R.drawable.alpha_bg);
            } else {
                // Loads through the shared Glide helper with alpha_bg as the placeholder and a
                // corner value of 6.
                GlideUtls.loadRoundedCorners(mContext, item.getFileUrl(), holder.iv_pic, R.drawable.alpha_bg, 6);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        public ImageView iv_pic;
        public ImageView iv_del;
    }

}
