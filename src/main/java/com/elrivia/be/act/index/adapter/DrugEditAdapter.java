/*
 * Shows usage entries as tag-like titles, highlights the one whose name matches a chosen string,
 * and offers a delete icon on some entries. The highlight key is set through setSelectItem, and
 * the delete callback and mode through setDelLister and setType. getView reads these at bind time.
 * A delete tap hands the entry, the current type and its position to DelLister.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.UseInfoData;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DrugEditAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<UseInfoData> mDataList;
    private Context mContext;
    /**
     * Name of the highlighted entry; an empty value means nothing is highlighted.
     */
    private String titleInfo = "";
    /**
     * Not used when drawing rows; it is only forwarded to DelLister on delete.
     */
    int type;

    public interface DelLister {
        void del(UseInfoData bean, int type, int index);
    }

    private DelLister delLister;

    public DrugEditAdapter(Context context, List<UseInfoData> dataList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            this.mDataList = new ArrayList();
        } else {
            this.mDataList = dataList;
        }

    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDelLister(DelLister delLister) {
        this.delLister = delLister;
    }

    /**
     * Matching is by exact use name, so two entries with the same name are both highlighted.
     */
    public void setSelectItem(String info) {
        titleInfo = info;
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
            convertView = this.mInflater.inflate(R.layout.item_title, (ViewGroup) null);
            holder.tv_title = convertView.findViewById(R.id.tv_name);
            holder.iv_del = convertView.findViewById(R.id.iv_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UseInfoData data = this.mDataList.get(position);
        // The delete icon shows only for checked entries whose drid is positive.
        if (data.is_check && data.getDrid() > 0) {
            holder.iv_del.setVisibility(View.VISIBLE);
        } else {
            holder.iv_del.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(data.getUse_name())) {

            // Names over 10 characters are cut to two lines of five plus an ellipsis, so
            // "ABCDEFGHIJKL" becomes "ABCDE\nFGHIJ...". A name of exactly 10 characters is shown
            // whole.
            if (data.getUse_name().length() > 10) {
                holder.tv_title.setText(data.getUse_name().substring(0, 5) + "\n"
                        + data.getUse_name().substring(5, 10) + "...");
            } else {
                holder.tv_title.setText("" + data.getUse_name());
            }
        } else {
            holder.tv_title.setText("");
        }
        if (!StringUtil.isEmpty(titleInfo) && !StringUtil.isEmpty(data.getUse_name())
                && data.getUse_name().equals(titleInfo)) {
            holder.tv_title.setBackgroundResource(R.drawable.bg_box_shenlan);
            holder.tv_title.setTextColor(Color.WHITE);
        } else {
            holder.tv_title.setBackgroundResource(R.drawable.bg_box_littlegray);
            holder.tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
        }


        // A new listener is set on each bind so a recycled row deletes the entry it now shows. The
        // listener reads the list again at tap time, so the entry passed is whatever sits at that
        // position then.
        holder.iv_del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UseInfoData data = mDataList.get(position);
                if (delLister != null) {
                    delLister.del(data, type, position);
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        public TextView tv_title;
        private ImageView iv_del;
    }
}
