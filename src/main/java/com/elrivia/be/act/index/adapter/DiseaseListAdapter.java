/*
 * Binds DiseaseData rows that show the disease name and a delete button. The button passes the
 * bound item's name and pkid to the DelListner. The adapter removes nothing itself, so the caller
 * updates its list and refreshes.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.DiseaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * The doctor's diseases: each row shows the name and a "删除" button that reports the disease's
 * name and pkid for deleting.
 */
public class DiseaseListAdapter extends BaseAdapter {

    public interface DelListner {
        /**
         * Gets the name and pkid of the row whose delete button was tapped.
         */
        void del(String name, String id);
    }

    private List<DiseaseData> mDataList;
    private LayoutInflater mInflater;
    private DelListner delListner;

    public DiseaseListAdapter(Context context, List<DiseaseData> list) {
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is used directly; null becomes an empty list.
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    public void setDelListner(DelListner delListner) {
        this.delListner = delListner;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position; the DiseaseData itself is read from the caller's list.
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
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_disease_list, null);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_del = convertView.findViewById(R.id.tv_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Captured on each bind, so the listener set below refers to the item now shown in this
        // recycled row.
        final DiseaseData data = mDataList.get(position);
        holder.tv_name.setText("" + data.getName());
        holder.tv_del.setOnClickListener(v -> {
            // Without a listener, a tap is ignored.
            if (delListner != null) {
                delListner.del(data.getName(), data.getPkid());
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
        TextView tv_del;
    }
}
