/*
 * Binds each CityData's name to an item_select_dept2 row and highlights the row whose name equals
 * the name given to setSelectItem. getItem and getItemId both return the position, not the
 * CityData, so a click handler has to index its own list. Because the list is shared, the caller's
 * edits show up only after notifyDataSetChanged is called.
 */
package com.elrivia.be.act.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.CityData;

import java.util.ArrayList;
import java.util.List;

/**
 * Cities of the chosen province (right column). The entry whose name equals the selected name is highlighted. The caller's list is kept
 * by reference.
 */
public class CommonAreaAdapter extends BaseAdapter {

    private Context mContext;
    private List<CityData> mDataList;
    private LayoutInflater mInflater;
    private String selectName;

    public CommonAreaAdapter(Context context, List<CityData> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    /**
     * Highlights the entry with this name (none for a null or unknown name) and redraws.
     */
    public void setSelectItem(String name) {
        this.selectName = name;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the city entry.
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
            // Inflating with a null parent means the row root's own layout params are ignored.
            convertView = mInflater.inflate(R.layout.item_select_dept2, null);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_left = convertView.findViewById(R.id.tv_left);
            holder.iv_selected = convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = mDataList.get(position).getName();
        // A null name is displayed as the text "null".
        holder.tv_name.setText("" + name);
        // Matching is by name, so two cities with the same name are both highlighted, and a null
        // name never is.
        boolean selected = name != null && name.equals(selectName);
        // Colors, background and marker are set on every bind. Without this, a recycled row would
        // keep the highlight of the row it last showed.
        holder.tv_name.setTextColor(selected ? ContextCompat.getColor(mContext, R.color.blue_36f)
                : ContextCompat.getColor(mContext, R.color.text_black));
        convertView.setBackgroundColor(selected ? Color.WHITE
                : ContextCompat.getColor(mContext, R.color.xh_element_bg_light_gray));
        holder.tv_left.setVisibility(selected ? View.VISIBLE : View.GONE);
        // The check icon of this shared row layout is always hidden here.
        holder.iv_selected.setVisibility(View.GONE);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
        TextView tv_left;
        View iv_selected;
    }
}
