/*
 * Feeds an AdapterView with one image per FileData, loading each file URL into the row's ImageView
 * through GlideUtls with rounded corners. Rows are recycled through ViewHolder. The adapter keeps
 * the caller's list as given, so changes to it show once the view is refreshed.
 */
package com.elrivia.be.act.index.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.FileData;
import com.elrivia.be.utils.GlideUtls;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<FileData> mDataList;
    private Activity mContext;

    /**
     * A null list becomes an empty one, giving a count of 0.
     */
    public ImageViewerAdapter(Activity context, List<FileData> dataList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            this.mDataList = new ArrayList();
        } else {
            this.mDataList = dataList;
        }

    }

    public int getCount() {
        return this.mDataList.size();
    }

    /**
     * Returns the position rather than the FileData at that position.
     */
    public Object getItem(int pos) {
        return pos;
    }

    public long getItemId(int pos) {
        return (long) pos;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.item_image_viewer, (ViewGroup) null);
            holder.image = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FileData data = this.mDataList.get(position);

        // The image is loaded again on every bind, with alpha_bg passed alongside the URL, so a
        // recycled view shows its current file.
        GlideUtls.loadRoundedCorners(mContext, data.getFileUrl(),holder.image,
                R.drawable.alpha_bg,3);
        return convertView;
    }

    static class ViewHolder {
        public ImageView image;
    }
}
