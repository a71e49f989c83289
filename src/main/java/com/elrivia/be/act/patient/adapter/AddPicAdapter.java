/*
 * Adapter for a grid of picture thumbnails built from a FileData list, where an entry whose URL is
 * "-1" is drawn as an "add" tile instead of a photo. Taps on the add tile and on a photo's delete
 * icon go to a PicListitner, and the listener is left to change the list. The list is kept by
 * reference, so the caller's edits show after notifyDataSetChanged.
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

public class AddPicAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater = null;
    private List<FileData> mDataList;
    /**
     * May be null, and then add and delete taps do nothing.
     */
    PicListitner picListitner;

    public AddPicAdapter(Context context, List<FileData> data) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        if (data == null) {
            this.mDataList = new ArrayList<>();
        } else {
            this.mDataList = data;
        }
    }

    public PicListitner getPicListitner() {
        return picListitner;
    }

    public void setPicListitner(PicListitner picListitner) {
        this.picListitner = picListitner;
    }

    public int getCount() {
        return mDataList.size();
    }

    public Object getItem(int position) {
        // Returns the position rather than the FileData, so callers must index the list
        // themselves.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_record_pic, null);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
            holder.view_add = convertView.findViewById(R.id.view_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset first because a recycled view may still show the delete icon from a photo row.
        holder.iv_del.setVisibility(View.GONE);
        final FileData data = mDataList.get(position);
        // getFileUrl must not be null here, since equals is called on it.
        if (data.getFileUrl().equals("-1")) {
            holder.iv_pic.setVisibility(View.GONE);
            holder.view_add.setVisibility(View.VISIBLE);
            holder.view_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(picListitner != null){
                        picListitner.addPic();
                    }
                }
            });
        } else {
            holder.iv_pic.setVisibility(View.VISIBLE);
            holder.view_add.setVisibility(View.GONE);
            holder.iv_del.setVisibility(View.VISIBLE);
            // An empty URL shows the placeholder image instead of loading through Glide.
            if (StringUtil.isEmpty(data.getFileUrl())) {
                holder.iv_pic.setImageResource(R.drawable.nopic);
            } else {
                GlideUtls.glideCommonPhotos(mContext, data.getFileUrl(), holder.iv_pic);
            }
            holder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(picListitner != null){
                        // The position is captured when the row is bound, so the listener receives
                        // the index into the list.
                        picListitner.deletePic(position);
                    }
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        public ImageView iv_pic;
        public ImageView iv_del;
        public View view_add;
    }

    public interface PicListitner{
        void deletePic(int position);
        void addPic();
    }
}
