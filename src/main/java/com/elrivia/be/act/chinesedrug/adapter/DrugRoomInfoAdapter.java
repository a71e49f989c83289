/*
 * Lists PharmacyBean.PharmaciesBean entries, each showing a name, a description behind a fixed
 * prefix and a star rating drawn with image views. The stars value counts half-stars: every 2
 * becomes a full star, and an odd remainder adds one half star. Tapping a row reports its position
 * to the SelListiner if one is set. setData swaps the list without redrawing, so the caller must
 * then call notifyDataSetChanged.
 */
package com.elrivia.be.act.chinesedrug.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.model.PharmacyBean;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DrugRoomInfoAdapter extends BaseAdapter {
    private Context mContext;
    private List<PharmacyBean.PharmaciesBean> mDataList;

    SelListiner selListiner;

    public SelListiner getSelListiner() {
        return selListiner;
    }

    public void setSelListiner(SelListiner selListiner) {
        this.selListiner = selListiner;
    }

    private LayoutInflater mInflater = null;
    public DrugRoomInfoAdapter(Context context, List<PharmacyBean.PharmaciesBean> dataList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            mDataList = new ArrayList<>();
        } else {
            mDataList = dataList;
        }

    }

    /**
     * Replaces the list by reference; the list must be non-null because getCount calls size on it
     * directly.
     */
    public void setData(List<PharmacyBean.PharmaciesBean> data) {
        this.mDataList = data;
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

    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_cndrughouse_info, null);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            holder.remark = (TextView) convertView.findViewById(R.id.remark);
            holder.all = (LinearLayout) convertView.findViewById(R.id.all);
            holder.startline = convertView.findViewById(R.id.startline);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PharmacyBean.PharmaciesBean mb = mDataList.get(position);
        // Stars from the previous bind are removed first, because a recycled row would otherwise
        // keep them and add more.
        holder.startline.removeAllViews();
        if (mb!=null){
            // An empty name is set to empty text so a recycled row does not keep showing the
            // previous pharmacy's name.
            if (!StringUtil.isEmpty(mb.getPharmacyName())){
                holder.tv.setText(mb.getPharmacyName());
            }else{
                holder.tv.setText("");
            }
            if (!StringUtil.isEmpty(mb.getDescription())){
                holder.remark.setText("备注:" + mb.getDescription());
            }else{
                holder.remark.setText("备注:");
            }
            // With stars of 7, num is 3 and half is true, so four images are added; 6 gives three
            // full stars and no half. A negative odd value such as -1 gives no full stars and
            // still one half star.
            int num = mb.getStars()/2;
            boolean half = mb.getStars()%2!=0;

            for (int i = 0; i < num; i++) {
                ImageView imageView = new ImageView(mContext);

                imageView.setImageResource(R.drawable.yellowstar);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each star has a 3-pixel left margin and centred gravity inside the star row.
                params.leftMargin = 3;
                params.gravity = Gravity.CENTER;

                imageView.setLayoutParams(params);

                holder.startline.addView(imageView);
            }
            if (half){
                ImageView imageView =new ImageView(mContext);

                imageView.setImageResource(R.drawable.halfstar);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 3;
                params.gravity = Gravity.CENTER;

                imageView.setLayoutParams(params);

                holder.startline.addView(imageView);
            }
            // The whole row is the tap target, and the position is captured when the row is bound.
            holder.all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selListiner!=null){
                        selListiner.sel(position);
                    }
                }
            });
        }

        return convertView;

    }


    /**
     * Cached child views of one row; startline holds the star images added on each bind.
     */
    static class ViewHolder {
        public TextView tv;
        public TextView remark;
        public LinearLayout all;
        public LinearLayout startline;
    }

    /**
     * Receives the position of the tapped row.
     */
    public interface SelListiner{
        void sel(int pos);
    }
}
