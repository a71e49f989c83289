/*
 * Shows a list of MySubBean entries, each as a row with the assistant name and a coloured status
 * tag. getView reuses rows through ViewHolder and maps the integer status to the tag's text, text
 * colour and outlined background. The list is held by reference and never changed here, so callers
 * update it and call notifyDataSetChanged to redraw.
 */
package com.elrivia.be.act.subaccount.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.subaccount.model.MySubBean;
import com.elrivia.be.utils.ListUtils;

import java.util.List;

public class MySubAccountAdapter extends BaseAdapter {

    /**
     * Stored as passed in by the constructor. It may be null, which getCount treats as zero rows.
     */
    private List<MySubBean> mDataList;
    private Context mContext;
    private LayoutInflater mInflater = null;

    public MySubAccountAdapter(Context context, List<MySubBean> list) {
        mContext = context;
        mDataList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Null and empty lists both give zero rows, which keeps getView from indexing a missing
        // list.
        return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup group) {
        ViewHolder holder;
        View localView = convertView;
        if (localView == null) {
            holder = new ViewHolder();
            // Inflated without a parent. The holder stored as the tag lets recycled rows skip the
            // lookups.
            localView = mInflater.inflate(R.layout.item_mysub, null);
            holder.tv1 = (TextView) localView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) localView.findViewById(R.id.tv2);
            localView.setTag(holder);
        } else {
            holder = (ViewHolder) localView.getTag();
        }

        // The lookup by position relies on getCount reading this same list.
        MySubBean bean = mDataList.get(position);

        // A null bean leaves the recycled row's previous name and tag in place.
        if (bean != null) {

            holder.tv1.setText(bean.getAssistName());

            // Statuses 0, 1 and 2 each get a fixed label, text colour and outline drawable. Any
            // other value, such as -1 or 3, hides the tag with GONE.
            int status = bean.getStatus();
            switch (status) {
                case 0:
                    // Statuses 0 and 2 use literal hex colours. Status 1 takes its colour from the
                    // app's color_main resource through ContextCompat.
                    holder.tv2.setTextColor(Color.parseColor("#CCCCCC"));
                    holder.tv2.setBackgroundResource(R.drawable.bg_stoke_grayc8);
                    holder.tv2.setText("禁用");
                    // Each known status sets VISIBLE again, because a reused row may come from the
                    // default branch with the tag GONE.
                    holder.tv2.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.tv2.setTextColor(ContextCompat.getColor(mContext, R.color.color_main));
                    holder.tv2.setText("在线");
                    holder.tv2.setBackgroundResource(R.drawable.bg_stoke_main8);
                    holder.tv2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.tv2.setTextColor(Color.parseColor("#262727"));
                    holder.tv2.setText("下线");
                    holder.tv2.setBackgroundResource(R.drawable.bg_stoke_balck68);
                    holder.tv2.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.tv2.setVisibility(View.GONE);
                    break;
            }

        }

        return localView;
    }

    /**
     * Cached name and status views for one inflated row.
     */
    public class ViewHolder {
        public TextView tv1;
        public TextView tv2;
    }
}
