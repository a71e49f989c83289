/*
 * Lists department-style entries in a single-choice column, drawing type 0 rows bold and marking
 * one chosen row. The selected position is held in this adapter and changes only through
 * setSelectItem. setSelectItem redraws the list, so every visible row recomputes its highlight in
 * getView.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.DeptItemTmp;

import java.util.ArrayList;
import java.util.List;

public class DrugAddSortAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<DeptItemTmp> mDataList;
    private Context mContext;
    /**
     * -1 means no row is selected, since no position equals it.
     */
    private int selectPos = -1;

    /**
     * Uses the caller's list directly. A null list becomes an empty one.
     */
    public DrugAddSortAdapter(Context context, List<DeptItemTmp> dataList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            this.mDataList = new ArrayList();
        } else {
            this.mDataList = dataList;
        }

    }


    /**
     * The position is not range-checked; a value outside the list simply matches no row.
     */
    public void setSelectItem(int position) {
        selectPos = position;
        notifyDataSetChanged();
    }


    public int getCount() {
        return this.mDataList.size();
    }

    public Object getItem(int pos) {
        return pos;
    }

    public long getItemId(int pos) {
        return (long) pos;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.item_select_dept, (ViewGroup) null);
            holder.contentTv = convertView.findViewById(R.id.tv_name);
            holder.line = convertView.findViewById(R.id.line);
            holder.iv_selected = convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DeptItemTmp data = this.mDataList.get(position);
        // Item type 0 rows use fake bold. The flag is cleared explicitly for other types, because
        // a recycled row may still carry it from an earlier item.
        if (data.getItemType() == 0) {
            holder.contentTv.getPaint().setFakeBoldText(true);
        } else {
            holder.contentTv.getPaint().setFakeBoldText(false);
        }
        holder.contentTv.setText("" + data.getName());

        // The selected row shows the check icon, blue text and a tinted line background. Other
        // rows go back to black text on white, so a recycled row also loses any old highlight.
        if (position == selectPos) {
            holder.iv_selected.setVisibility(View.VISIBLE);
            holder.contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_mainblue));
            holder.line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_f567));
        } else {
            holder.iv_selected.setVisibility(View.GONE);
            holder.contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
            holder.line.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }

    static class ViewHolder {
        public RelativeLayout line;
        public TextView contentTv;
        public ImageView iv_selected;
    }
}
