/*
 * Binds a list of picture URLs to image rows for a ListView. Each row loads its URL into an
 * ImageView through GlideUtls and forwards taps on the image, by position, to an optional
 * SetDefaultLisitner. Rows are recycled through a ViewHolder kept in the row's tag. getItem
 * returns the position rather than the URL, so callers look the URL up in their own list.
 */
package com.elrivia.be.act.question.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrivia.be.R;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ListUtils;

import java.util.List;

public class CompletePicAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private List<String> mDataList = null;
    /**
     * Optional, and taps are ignored while it is null. It is read at click time, so setting it
     * later also applies to rows already on screen.
     */
    SetDefaultLisitner setDefaultLisitner;

    public SetDefaultLisitner getSetDefaultLisitner() {
        return setDefaultLisitner;
    }

    public void setSetDefaultLisitner(SetDefaultLisitner setDefaultLisitner) {
        this.setDefaultLisitner = setDefaultLisitner;
    }

    public interface SetDefaultLisitner {
        void clickItem(int pos);
    }

    public CompletePicAdapter(Context mContext, List<String> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_complete_qespic, null);
            holder.iv = convertView.findViewById(R.id.iv);
            holder.all = convertView.findViewById(R.id.all);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String picUrl = mDataList.get(position);
        if (picUrl != null) {
            GlideUtls.glideCommonPhotos(mContext, picUrl, holder.iv);
            // A fresh listener is attached on every bind, so a recycled image reports the position
            // it now shows rather than the one it was inflated for.
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (setDefaultLisitner != null) {
                        setDefaultLisitner.clickItem(position);
                    }

                }
            });
        }
        return convertView;
    }

    public class ViewHolder {
        public LinearLayout all;
        public ImageView iv;

    }

}
