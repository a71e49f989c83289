/*
 * Adapter for a list that mixes year header rows (dataType 1) with date rows, with one row marked
 * as selected. Header rows get the text_f567 background, a 30dp text height and no divider. Other
 * rows get a white background, a 45dp height and a visible divider. setSelectItem stores a list
 * position and rebinds every row, and getView compares each position with it.
 */
package com.elrivia.be.act.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.ChkTypeData;

import java.util.ArrayList;
import java.util.List;

public class CheckSortAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater = null;
    private List<ChkTypeData> mDataList;
    /**
     * -1 means nothing is selected, since no list position equals it.
     */
    private int selectPos = -1; // 选中的行

    /**
     * The position counts header rows too, because it indexes the same list that getView reads.
     */
    public void setSelectItem(int select) { //如果传过来的是0，那就是第一条被选中了
        this.selectPos = select;
        notifyDataSetChanged();  //去刷新这个List,去执行getView（）方法
    }

    public CheckSortAdapter(Context context, List<ChkTypeData> data) {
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
            convertView = mInflater.inflate(R.layout.item_select_check_details, null);
            holder.contentTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each branch sets the colour, background, height and divider, so a recycled view never
        // keeps the look of the other row type.
        if (mDataList.get(position).getDataType() == 1) {
            holder.contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_f567));
            // New layout params are built on every bind, with the height read from the dimension
            // resource.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    mContext.getResources().getDimensionPixelOffset(R.dimen.sw_30dp));
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            holder.contentTv.setLayoutParams(param);
            holder.contentTv.setText("" + mDataList.get(position).getYear());

            holder.line.setVisibility(View.GONE);
        } else {
            holder.contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_999));
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    mContext.getResources().getDimensionPixelOffset(R.dimen.sw_45dp));
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            holder.contentTv.setLayoutParams(param);
            holder.contentTv.setText("" + mDataList.get(position).getMonthDay());

            holder.line.setVisibility(View.VISIBLE);
        }

        // This block runs last, so its colour wins. The selected row turns main blue, and every
        // other row, header or not, ends up text_999.
        if (position == selectPos) {
            holder.iv_selected.setVisibility(View.VISIBLE);

            holder.contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_mainblue));
        } else {
            holder.iv_selected.setVisibility(View.GONE);
            holder.contentTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_999));
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView contentTv;
        public ImageView iv_selected;
        public View line;
    }


}
