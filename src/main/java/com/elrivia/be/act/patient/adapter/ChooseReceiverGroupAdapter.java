/*
 * Adapter listing patient labels and marking as selected those whose label key is in the shared
 * BWApplication.selectLabelHm. That map decides the selection, and binding only copies the result
 * back onto each LabelData. SendGroupMsgActivity builds its label array from the same map's keys
 * and clears it after a successful send, which leaves every row unselected.
 */
package com.elrivia.be.act.patient.adapter;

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

public class ChooseReceiverGroupAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater = null;
    private List<LabelData> mDataList;

    public ChooseReceiverGroupAdapter(Context context, List<LabelData> data) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        if (data == null) {
            this.mDataList = new ArrayList<>();
        } else {
            this.mDataList = data;
        }
    }

    public int getCount() {
        return mDataList.size();
    }

    /**
     * Returns the position rather than the LabelData.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_patient_group, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LabelData data = mDataList.get(position);
        holder.tv_name.setText("" + data.getName());
        // The check uses the label key, not the row position, so selection survives reordering of
        // the list.
        if (BWApplication.selectLabelHm.containsKey(data.getLabel())) {
            holder.iv_selected.setImageResource(R.drawable.blueselect);
            // The flag is synced only when a row is bound, so LabelData objects for rows never
            // displayed keep whatever flag they had.
            data.setSelect(true);
        } else {
            holder.iv_selected.setImageResource(R.drawable.blueunselect);
            data.setSelect(false);
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView tv_name;
        public ImageView iv_selected;
    }


}
