/*
 * ListView adapter for temporary prescriptions. getView recycles row views through a ViewHolder
 * tag and fills each row from the TmpRecipelBean at its position, using "" for empty fields. The
 * delete button calls Delistener.del and a tap on the row calls Delistener.click, both with the
 * row's position. No listener means taps do nothing.
 */
package com.elrivia.be.act.tmprecipel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.tmprecipel.bean.TmpRecipelBean;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Temporary prescriptions: patient, sex and age, Chinese or Western, diagnosis, doctor and date.
 * A tap on the row reports it for its details, "删除" reports it for deleting.
 */
public class TmpRecipelAdapter extends BaseAdapter {

    public interface Delistener {
        void del(int pos);

        void click(int pos);
    }

    private List<TmpRecipelBean> mDataList;
    private LayoutInflater mInflater;
    private Delistener delistener;

    public TmpRecipelAdapter(Context context, List<TmpRecipelBean> list) {
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount never has to check for null. A non-null
        // list is kept as given, and changes to it show once the adapter is notified.
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    public void setDelistener(Delistener delistener) {
        this.delistener = delistener;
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
        // A new row gets its views looked up once and stored as the tag. A recycled row reuses
        // them, so every field below must be set again on each call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_tmp_recipel, null);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_info = convertView.findViewById(R.id.tv_info);
            holder.tv_type = convertView.findViewById(R.id.tv_type);
            holder.tv_result = convertView.findViewById(R.id.tv_result);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_del = convertView.findViewById(R.id.tv_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TmpRecipelBean bean = mDataList.get(position);
        holder.tv_name.setText(StringUtil.isEmpty(bean.getMemberName()) ? "" : bean.getMemberName());
        // The gender and age are joined by two spaces with "岁" after the age. For example, gender
        // "男" and age "30" give "男  30岁", and an empty age leaves just "男".
        holder.tv_info.setText((StringUtil.isEmpty(bean.getGender()) ? "" : bean.getGender())
                + (StringUtil.isEmpty(bean.getAge()) ? "" : "  " + bean.getAge() + "岁"));
        // zx "z" (either case) marks a Chinese prescription.
        holder.tv_type.setText("z".equalsIgnoreCase(bean.getZx()) ? "中药处方" : "西药处方");
        holder.tv_result.setText("临床诊断:" + (StringUtil.isEmpty(bean.getCheckResults()) ? "" : bean.getCheckResults()));
        // The doctor's name is followed by two spaces only when it is present; an empty name
        // leaves just the time.
        holder.tv_time.setText((StringUtil.isEmpty(bean.getDoctorName()) ? "" : bean.getDoctorName() + "  ")
                + (StringUtil.isEmpty(bean.getCreateTime()) ? "" : bean.getCreateTime()));
        // The listeners are set again on every call, so a recycled row reports its new position
        // and not the one it was first built for.
        holder.tv_del.setOnClickListener(v -> {
            if (delistener != null) {
                delistener.del(position);
            }
        });
        convertView.setOnClickListener(v -> {
            if (delistener != null) {
                delistener.click(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
        TextView tv_info;
        TextView tv_type;
        TextView tv_result;
        TextView tv_time;
        TextView tv_del;
    }
}
