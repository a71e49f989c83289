/*
 * Feeds a ListView-style widget with one text row per check item showing its check name, reusing
 * row views through a ViewHolder kept in the view's tag.
 */
package com.elrivia.be.act.followup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.followup.model.SheetBean;
import com.elrivia.be.utils.ListUtils;

import java.util.List;

public class PlanCheckAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    /**
     * Kept as passed, not copied; after changing this list the owner must call
     * notifyDataSetChanged for the widget to redraw.
     */
    private List<SheetBean> mDataList;

    private Context mContext;

    public PlanCheckAdapter(Context context, List<SheetBean> data) {
        mContext = context;
        mDataList = data;
        mInflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        // A null or empty list yields 0 rows, so getView is never asked for a position.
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
        // Inflation and findViewById run only when no recycled view is offered; a reused view
        // brings its ViewHolder back through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_plandetail_checkmoudle, null);
            holder.tv = (TextView) convertView.findViewById(R.id.checksheetName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SheetBean data = mDataList.get(position);
        holder.tv.setText(data.getCheckName());

        return convertView;
    }

    public class ViewHolder {
        TextView tv;
    }
}
