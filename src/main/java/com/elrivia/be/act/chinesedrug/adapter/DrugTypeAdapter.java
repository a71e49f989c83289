/*
 * Shows a list of drug type names in which each row's look follows its bean's isSelect flag, and a
 * tap on a row is reported by position to a Selistner. The adapter never changes that flag itself;
 * the caller updates the beans, and setData swaps in a new list that getCount and getView read on
 * their next call. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.elrivia.be.act.chinesedrug.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.model.DrugTypeBean;

import java.util.ArrayList;
import java.util.List;

public class DrugTypeAdapter extends BaseAdapter {


    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private List<DrugTypeBean> mDataList = null;

    /**
     * A null list is replaced by an empty one so getCount can call size() without a check.
     */
    public DrugTypeAdapter(Context context, List<DrugTypeBean> dataList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            this.mDataList = new ArrayList<DrugTypeBean>();
        } else {
            this.mDataList = dataList;
        }
    }


    /**
     * 设置数据
     *
     * @param dataList
     */
    public void setData(List<DrugTypeBean> dataList) {
        // Only the reference is swapped; dataList must not be null, since getCount calls size() on
        // it unchecked.
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, not the bean at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Callback for row taps; sel receives the tapped row's index in mDataList.
     */
    public interface Selistner {
        void sel(int position);
    }

    Selistner selistner;

    public Selistner getSelistner() {
        return selistner;
    }

    public void setSelistner(Selistner selistner) {
        this.selistner = selistner;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated and its views looked up once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();


            convertView = mInflater.inflate(R.layout.item_cndrugtype, null);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            holder.view = convertView.findViewById(R.id.view);
            holder.all = convertView.findViewById(R.id.all);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final DrugTypeBean drugTypeBean = mDataList.get(position);
        holder.tv.setText(drugTypeBean.getName());

        // Both branches set text color, background and indicator, so a recycled row never keeps
        // the previous row's look; INVISIBLE keeps the indicator's space, so the layout doesn't
        // shift between states.
        if (drugTypeBean.isSelect()) {
            holder.tv.setTextColor(ContextCompat.getColor(mContext,R.color.text_drakyellow));
            holder.all.setBackgroundColor(Color.parseColor("#F5F6F7"));
            holder.view.setVisibility(View.VISIBLE);
        } else {
            holder.tv.setTextColor(ContextCompat.getColor(mContext,R.color.text_black));
            holder.all.setBackgroundColor(Color.WHITE);
            holder.view.setVisibility(View.INVISIBLE);
        }

        // The listener is set on every bind so it reports the position this row shows now; with no
        // Selistner set, taps do nothing.
        holder.all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selistner != null) {
                    selistner.sel(position);
                }
            }
        });





        return convertView;
    }


    static class ViewHolder {

        public TextView tv;
        public LinearLayout all;
        public View view;


    }
}
