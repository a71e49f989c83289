/*
 * Shows each LabelBean as an item_consult_label button, styled by its isSelect flag. A tap only
 * reports the position to the SortListener; the adapter changes no selection itself. To move the
 * highlight, the listener must update the beans and call notifyDataSetChanged.
 */
package com.elrivia.be.act.consultright.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.consultright.bean.LabelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Patient labels of the consultation filter. A tap reports the label's position; the chosen
 * label (isSelect) is highlighted like the other filter buttons.
 */
public class LabelAdapter extends BaseAdapter {

    /**
     * The position is the index into the list given to the constructor.
     */
    public interface SortListener {
        void onSort(int position);
    }

    private Context mContext;
    private List<LabelBean> mDataList;
    private LayoutInflater mInflater;
    private SortListener sortListener;

    public LabelAdapter(Context context, List<LabelBean> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty list, so no labels are drawn.
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    public void setSortListener(SortListener sortListener) {
        this.sortListener = sortListener;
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_consult_label, null);
        }
        // The label view is looked up on every bind because no view holder is kept.
        TextView tv = convertView.findViewById(R.id.tv_label_name);
        LabelBean bean = mDataList.get(position);
        tv.setText(bean.getName());
        // Both branches set background and text color, which clears leftover styling on a recycled
        // view.
        if (bean.isSelect()) {
            tv.setBackgroundResource(R.drawable.bg_box_shenlan);
            tv.setTextColor(Color.WHITE);
        } else {
            tv.setBackgroundResource(R.drawable.bg_stoke_gray);
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
        }
        // The listener is replaced on each bind so a reused view reports its current position. A
        // tap with no listener set does nothing.
        tv.setOnClickListener(v -> {
            if (sortListener != null) {
                sortListener.onSort(position);
            }
        });
        return convertView;
    }
}
