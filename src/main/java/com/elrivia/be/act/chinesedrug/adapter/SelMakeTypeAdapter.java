/*
 * Shows each MakeTypeBean name in item_sel_make_type and styles it from its isSelect flag. A set
 * flag gives bg_box_shenlan with white text; a clear flag gives bg_box_littlegray with text_black.
 * The list passed in is used directly, and a null list gives zero cells.
 */
package com.elrivia.be.act.chinesedrug.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.model.MakeTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of decocting methods; the ticked ones (isSelect) are highlighted. The screen toggles the
 * flags and refreshes.
 */
public class SelMakeTypeAdapter extends BaseAdapter {

    private Context mContext;
    private List<MakeTypeBean> mDataList;
    private LayoutInflater mInflater;

    public SelMakeTypeAdapter(Context context, List<MakeTypeBean> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the MakeTypeBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView == null) {
            // Inflated against the parent without attaching to it. No holder is kept, so tv_name
            // is looked up on every bind.
            convertView = mInflater.inflate(R.layout.item_sel_make_type, parent, false);
        }
        tv = convertView.findViewById(R.id.tv_name);
        MakeTypeBean bean = mDataList.get(position);
        tv.setText(bean.getName());
        // Both branches set the background and the text colour because a recycled cell would
        // otherwise keep the style of the item it last showed.
        if (bean.isSelect()) {
            tv.setBackgroundResource(R.drawable.bg_box_shenlan);
            tv.setTextColor(Color.WHITE);
        } else {
            tv.setBackgroundResource(R.drawable.bg_box_littlegray);
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
        }
        return convertView;
    }
}
