package com.elrivia.be.act.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.presenter.data.LabelData;

import java.util.ArrayList;
import java.util.List;

public class ChooseLabelAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private List<LabelData> mDataList;
    private Context mContext;

    /**
     * A null list gets a private empty list; otherwise the caller's list is shared, so its later
     * changes show up after notifyDataSetChanged.
     */
    public ChooseLabelAdapter(Context context, List<LabelData> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        if (data == null) {
            mDataList = new ArrayList<LabelData>();
        } else {
            mDataList = data;
        }
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the LabelData at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid
        // unnecessary calls
        // to findViewById() on each row.
        ViewHolder holder;
        // When convertView is not null, we can reuse it directly, there is
        // no need to re-inflate it.
        // We only inflate a new View when the convertView supplied by
        // ListView is null.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_label_choolse, null);
            holder.contentTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.selectIv = (ImageView) convertView.findViewById(R.id.iv_selected);
            // Bind the data efficiently with the holder.
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView.
            holder = (ViewHolder) convertView.getTag();
        }

        // Concatenation turns the name into a String, so a null name shows as the text "null".
        holder.contentTv.setText(""+mDataList.get(position).getName());
        // For example, a count of 3 shows as "3人".
        holder.tv_num.setText(mDataList.get(position).getCount()+"人");

        // The checked state comes from the shared map, not from the row data, so it stays across
        // refreshes.
        if (BWApplication.selectLabelHm.containsKey(mDataList.get(position).getLabel())) {
            holder.selectIv.setImageResource(R.drawable.blueselect);
        } else {
            holder.selectIv.setImageResource(R.drawable.blueunselect);
        }

        return convertView;
    }

    // 需要填充的view：
    static class ViewHolder {
        public TextView contentTv;
        public TextView tv_num;
        public ImageView selectIv;
    }

}
