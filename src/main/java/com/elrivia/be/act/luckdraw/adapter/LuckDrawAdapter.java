/*
 * Binds a list of lottery activities to ListView rows, each showing the activity name, a remark
 * and a clickable text view whose click is forwarded to a registered LuckDrawLister along with
 * that row's bean. Rows are recycled through a ViewHolder kept in the view's tag. Row styling
 * cycles through three backgrounds and text colors by position. The list comes from the
 * constructor or from setData, and the listener can be set at any time because it is read only
 * when a click happens.
 */
package com.elrivia.be.act.luckdraw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.luckdraw.model.LuckDrawBean;

import java.util.ArrayList;
import java.util.List;

public class LuckDrawAdapter extends BaseAdapter {

    private Context mContext;
    private List<LuckDrawBean.ActivityListBean> mDataList;
    private LayoutInflater mInflater = null;
    /**
     * This field is read on each click rather than when rows are built, so a listener set after
     * the list is shown still gets clicks. While it is null, clicks do nothing.
     */
    LuckDrawLister luckDrawLister;

    public LuckDrawLister getLuckDrawLister() {
        return luckDrawLister;
    }

    public void setLuckDrawLister(LuckDrawLister luckDrawLister) {
        this.luckDrawLister = luckDrawLister;
    }

    public LuckDrawAdapter(Context context, List<LuckDrawBean.ActivityListBean> dataList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list is replaced by an empty one, so getCount returns 0 instead of dereferencing
        // null.
        if (dataList == null) {
            mDataList = new ArrayList<LuckDrawBean.ActivityListBean>();
        } else {
            mDataList = dataList;
        }
    }

    /**
     * This constructor leaves mDataList unset, so setData must supply a list before the list view
     * asks for the count.
     */
    public LuckDrawAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<LuckDrawBean.ActivityListBean> data) {
        mDataList = data;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_luckdraw, null);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            holder.bg_rl = (RelativeLayout) convertView.findViewById(R.id.bg_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LuckDrawBean.ActivityListBean data = mDataList.get(position);
       // Styling repeats every three rows. Position 4 gives 4 % 3 = 1, which selects the second
       // background and the second text color. Every case sets both, so a recycled row never keeps
       // an earlier row's style.
       switch(position%3) {
           case 0:
               holder. bg_rl.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_luckdraw1));
               holder. tv3.setTextColor(Color.parseColor("#FF6200"));
               break;
           case 1:
               holder. bg_rl.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_luckdraw2));
               holder. tv3.setTextColor(Color.parseColor("#754EEC"));

               break;
           case 2:
               holder. bg_rl.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_luckdraw3));
               holder. tv3.setTextColor(Color.parseColor("#1D77F0"));

               break;
       }

        holder.tv1.setText(data.getActivityName());
        holder.tv2.setText(data.getRemark());
        // A new listener is attached on every bind, so a recycled row reports the bean for its
        // current position, not the one it was first built for.
        holder.tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (luckDrawLister != null) {
                    luckDrawLister.luckDraw(data);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
        public RelativeLayout bg_rl;

    }

    public interface LuckDrawLister {

        public void luckDraw(LuckDrawBean.ActivityListBean activityListBean);

    }
}
