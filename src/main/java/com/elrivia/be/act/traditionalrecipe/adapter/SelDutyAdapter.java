/*
 * Supplies the rows of a doctor-picking list for a duty. Each DutyDetailBean becomes a row with
 * the doctor's name, a round head picture loaded through GlideUtls, and a check mark drawn as
 * selected when its duty flag is 1. Rows are recycled through a ViewHolder kept in the view tag. A
 * tap anywhere on the row only reports the row position to the registered ClickItemListnenr, so
 * the caller must change the beans and refresh the list itself.
 */
package com.elrivia.be.act.traditionalrecipe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.traditionalrecipe.bean.DutyDetailBean;
import com.elrivia.be.utils.GlideUtls;

import java.util.ArrayList;
import java.util.List;

public class SelDutyAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private Context mContext;
    private List<DutyDetailBean> mDataList;

    public SelDutyAdapter(Context context, List<DutyDetailBean> mList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list is replaced with an empty one so getCount returns 0 instead of failing. A
        // non-null list is kept by reference, so changes made to it show after the next refresh.
        mDataList = mList == null ? new ArrayList<>() : mList;
    }

    ClickItemListnenr clickItemListnenr;

    public SelDutyAdapter.ClickItemListnenr getClickItemListnenr() {
        return clickItemListnenr;
    }

    public void setClickItemListnenr(SelDutyAdapter.ClickItemListnenr clickItemListnenr) {
        this.clickItemListnenr = clickItemListnenr;
    }

    public void setData(List<DutyDetailBean> list) {
        // Pass a non-null list here: unlike the constructor, this stores the list exactly as
        // given, and getCount reads its size directly. Rows are redrawn only after
        // notifyDataSetChanged is called.
        this.mDataList = list;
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater
                    .inflate(R.layout.item_seldoc_duty, null);
            viewHolder.tv = convertView.findViewById(R.id.tv);
            viewHolder.check = convertView.findViewById(R.id.check);
            viewHolder.icon = convertView.findViewById(R.id.icon);
            viewHolder.all = convertView.findViewById(R.id.all);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DutyDetailBean bean = mDataList.get(position);
        viewHolder.tv.setText(bean.getDoctorName());

        // Any duty value other than 1, such as 0, keeps the unselected drawable. The background is
        // set on every bind, so a recycled row never keeps the previous bean's mark.
        int resid = R.drawable.blueunselect;
        if (bean.getDuty() == 1) {
            resid = R.drawable.blueselect;
        }
        viewHolder.check.setBackgroundResource(resid);

        GlideUtls.glideCirclePic(mContext, bean.getHead(), viewHolder.icon);

        // The listener is replaced on each bind so that it captures this row's position; a
        // recycled view would otherwise report the position it had before.
        viewHolder.all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickItemListnenr != null) {
                    clickItemListnenr.onClick(position);
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        public LinearLayout all;
        public ImageView icon;
        public TextView tv;
        public ImageView check;

    }


    public interface ClickItemListnenr {
        public void onClick(int position);

    }
}
