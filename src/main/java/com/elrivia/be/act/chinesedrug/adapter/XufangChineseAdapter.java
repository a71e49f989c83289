/*
 * Binds each ChinaXufBean to a recycled row: diagnosis text, a count of its medicines, and a
 * nested GridView. Each bind gives the grid a fresh ChinaGvDrugAdapter, then setGridHeight
 * stretches the grid so the row shows every cell. Tapping the use-prescription text sends the row
 * position to whatever Selistiner is set at the moment of the tap.
 */
package com.elrivia.be.act.chinesedrug.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.act.chinesedrug.model.ChinaXufBean;
import com.elrivia.be.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chinese prescriptions to continue (续方). Each row shows the diagnosis, the number of
 * varieties and a grid of the medicines, plus a button that reuses the prescription by position.
 */
public class XufangChineseAdapter extends BaseAdapter {

    /**
     * Receives the index, into the list given to the constructor, of the row whose
     * use-prescription text was tapped.
     */
    public interface Selistiner {
        void click(int position);
    }

    private Context mContext;
    private List<ChinaXufBean> mDataList;
    private LayoutInflater mInflater;
    private Selistiner selistiner;

    public XufangChineseAdapter(Context context, List<ChinaXufBean> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0. A non-null list is stored as
        // given, not copied.
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    public void setSelistiner(Selistiner selistiner) {
        this.selistiner = selistiner;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_chinesexufang, null);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_result = convertView.findViewById(R.id.tv_result);
            holder.lv_drugs = convertView.findViewById(R.id.lv_drugs);
            holder.tv_xufang = convertView.findViewById(R.id.tv_xufang);
            holder.foot = convertView.findViewById(R.id.view_foot);
            holder.iv = convertView.findViewById(R.id.iv);
            holder.tv = convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset on every bind because a recycled row may still hold another row's state.
        holder.tv_xufang.setText("使用处方");
        holder.foot.setVisibility(View.GONE);
        ChinaXufBean bean = mDataList.get(position);
        // When the bean is null, the result text, count and grid are not updated for this row.
        if (bean != null) {
            holder.tv_result.setText("临床诊断:" + bean.getCheckResults());
            // Copying into a new list gives the grid a non-null list even when medicines is null
            // or empty, so the count then reads 共0个品种.
            List<ChinaMedicineBean> drugs = new ArrayList<>();
            if (!ListUtils.isEmpty(bean.getMedicines())) {
                drugs.addAll(bean.getMedicines());
            }
            holder.tv_time.setText("共" + drugs.size() + "个品种");
            holder.lv_drugs.setAdapter(new ChinaGvDrugAdapter(mContext, drugs));
            // Must follow setAdapter, since setGridHeight measures cells through the grid's
            // current adapter.
            setGridHeight(holder.lv_drugs);
        }
        // Rebound on each call so a recycled row reports its current position, not the position it
        // was first built for.
        holder.tv_xufang.setOnClickListener(v -> {
            if (selistiner != null) {
                selistiner.click(position);
            }
        });
        return convertView;
    }

    /**
     * Sizes the two-column grid to show all its cells inside the row.
     */
    static void setGridHeight(GridView gv) {
        // Each grid row is taken to be as tall as its first cell, so only cells 0, 2, 4 and so on
        // are measured. With 5 cells that is 3 measurements, and their sum plus 5 px becomes the
        // height.
        ListAdapter adapter = gv.getAdapter();
        if (adapter == null) {
            // Without an adapter the grid keeps its current height.
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i += 2) {
            View item = adapter.getView(i, null, gv);
            // Passing 0 for both specs means UNSPECIFIED, so each cell is measured at its natural
            // height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gv.getLayoutParams();
        params.height = totalHeight + 5;
        gv.setLayoutParams(params);
    }

    static class ViewHolder {
        TextView tv;
        TextView tv_time;
        TextView tv_result;
        TextView tv_xufang;
        GridView lv_drugs;
        ImageView iv;
        View foot;
    }
}
