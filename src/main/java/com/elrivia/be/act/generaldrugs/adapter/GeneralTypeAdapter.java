/*
 * Lists plain strings as rows and marks at most one of them with a check icon. The marked row is
 * the index held in selectPos. setSelectItem changes it and forces a redraw, and getView compares
 * each position against it.
 */
package com.elrivia.be.act.generaldrugs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;

import java.util.ArrayList;
import java.util.List;

public class GeneralTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mDataList;
    private LayoutInflater mInflater = null;

    // 选中的Item,除了负数，默认不选中任何情况。在自己刷新Item的时候赋值
    private int selectPos = -1;

    /**
     * notifyDataSetChanged makes visible rows rebind so the icon moves at once. Passing -1, or any
     * index outside the list, clears the mark.
     */
    public void setSelectItem(int selectItem) {
        this.selectPos = selectItem;
        notifyDataSetChanged();
    }


    public GeneralTypeAdapter(Context context, List<String> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount can call size without a check.
        if (list == null) {
            mDataList = new ArrayList<>();
        } else {
            mDataList = list;
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_select_dept2, null);

            holder.contentTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.line = (RelativeLayout) convertView.findViewById(R.id.line);
            holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);

            convertView.setTag(holder);
            view = convertView;
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        holder.contentTv.setText(mDataList.get(position));
        // Example: with selectPos 2, only the third row shows the icon. Setting GONE on all others
        // also clears icons left on recycled rows.
        holder.iv_selected.setVisibility(position == selectPos ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Static, so holders keep no reference to the adapter instance.
     */
    static class ViewHolder {
        public TextView contentTv;
        public RelativeLayout line;
        public ImageView iv_selected;
    }
}
