/*
 * Adapts a list of ChufangItem records to rows that each show the drug name with its common name
 * in parentheses, a quantity prefixed with X, and a spec prefixed with a slash. The list from the
 * constructor or setData is held by reference and read again on every bind. The quantity loses a
 * trailing dot followed by zeros, so "3.00" shows as X3 and "2.50" stays X2.50, because its zero
 * does not follow the dot directly.
 */
package com.elrivia.be.act.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.ChufangItem;

import java.util.ArrayList;
import java.util.List;

public class ChufangItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChufangItem> mDataList;

    private LayoutInflater mInflater = null;

    public ChufangItemAdapter(Context context, List<ChufangItem> dataList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            mDataList = new ArrayList<ChufangItem>();
        } else {
            mDataList = dataList;
        }
    }

    /**
     * Swaps the backing list without notifying the view, so callers must call notifyDataSetChanged
     * afterwards for the rows to change.
     */
    public void setData(List<ChufangItem> dataList) {
        mDataList = dataList;
    }


    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Item and id are both the position index, not the ChufangItem record.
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

        // Child views are looked up only when a row is first inflated; recycled rows get their
        // holder back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_chufang_drug, null);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_spec = (TextView) view.findViewById(R.id.tv_spec);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ChufangItem data = mDataList.get(position);

        // Example: drug name A with common name B renders as "A(B) ", including the trailing
        // space.
        holder.tv_name.setText(data.getDrug_name() + "(" + data.getCommon_name() + ") ");
        // Quantity shown without trailing ".00" / ".0"
        holder.tv_num.setText("X" + data.getQty().replaceAll("\\.0+$", ""));
        holder.tv_spec.setText("/" + data.getSpec());

        return view;
    }


    static class ViewHolder {

        public TextView tv_num, tv_name, tv_spec;

    }
}
