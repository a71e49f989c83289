/*
 * Binds a list of ChinaMedicineBean rows into list items that show the name, the producer and an
 * optional standard text, and shades each row by its disabled flag. getView reuses inflated rows
 * through a ViewHolder stored in the view tag, so every view state it changes is set again on each
 * bind. Taps on the add area and on the replace strip go out through the AddListner held in
 * addListner. The add tap carries the row position, and the replace tap also carries the bean's
 * replacement list. The caller's list is kept by reference, so changes to it appear on the next
 * redraw, such as after notifyDataSetChanged.
 */
package com.elrivia.be.act.chinesedrug.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AllChineseDrugAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChinaMedicineBean> mDataList = null;
    /**
     * Optional receiver of add and replace taps; while it is null, both taps do nothing.
     */
    AddListner addListner;

    public AddListner getAddListner() {
        return addListner;
    }

    public void setAddListner(AddListner addListner) {
        this.addListner = addListner;
    }

    private LayoutInflater mInflater = null;

    public AllChineseDrugAdapter(Context context, List<ChinaMedicineBean> dataList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list is replaced by an empty one so getCount and getView can use mDataList
        // without null checks; a non-null list is kept by reference, not copied.
        if (dataList == null) {
            mDataList = new ArrayList<>();
        } else {
            mDataList = dataList;
        }

    }

    public int getCount() {
        return mDataList.size();
    }


    /**
     * Returns the position itself as the item object, and getItemId does the same, so ids follow
     * positions.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated with a null parent and its child views are cached in a
        // ViewHolder tag; a recycled row reuses that holder, so the code below must set every
        // state it changes.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_all_cndrug, null);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv_factory = (TextView) convertView.findViewById(R.id.tv_factory);
            holder.rladd = (RelativeLayout) convertView.findViewById(R.id.rladd);
            holder.ivadd = (ImageView) convertView.findViewById(R.id.ivadd);
            holder.line_replace = (LinearLayout) convertView.findViewById(R.id.line_replace);
            holder.tv_nostock = (TextView) convertView.findViewById(R.id.tv_nostock);
            holder.tv_replace = (TextView) convertView.findViewById(R.id.tv_replace);
            holder.iv_replace = (ImageView) convertView.findViewById(R.id.iv_replace);
            holder.changeunitinfo = convertView.findViewById(R.id.changeunitinfo);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ChinaMedicineBean mb = mDataList.get(position);
        // A null bean leaves the recycled row as it was last bound, listeners included.
        if (mb != null) {
            holder.tv1.setText(mb.getMedicineName());
            holder.tv_factory.setText(mb.getProducer());

            // A getDisabled value of 0 marks an active row with a black name and a hidden replace
            // strip and out-of-stock text; any other value greys the name and shows both.
            holder.tv1.setTextColor(mb.getDisabled()==0? ContextCompat.getColor(mContext,R.color.text_black):ContextCompat
                    .getColor(mContext,R.color.text_ccc));
            holder.line_replace.setVisibility(mb.getDisabled()==0?View.GONE:View.VISIBLE);
            holder.tv_nostock.setVisibility(mb.getDisabled()==0?View.GONE:View.VISIBLE);
            // The standard text shows only when it has non-blank content; the trim check also
            // hides a standard made only of spaces.
            if (StringUtil.isEmpty(mb.getStandard())||mb.getStandard().trim().equals("")){
                holder.changeunitinfo.setVisibility(View.GONE);
            }else{
                holder.changeunitinfo.setVisibility(View.VISIBLE);
                holder.changeunitinfo.setText(mb.getStandard());
            }

            // The replace strip is enabled only when disabled equals 1 and the replaces list is
            // non-empty; otherwise the icon is hidden, the grey label is used and the strip is
            // disabled, so a disabled value such as 2 shows the strip but leaves it unclickable.
            if (mb.getDisabled()==1&&!ListUtils.isEmpty(mb.getReplaces())){
                holder.iv_replace.setVisibility(View.VISIBLE);
                holder.tv_replace.setText("替代药");
                holder.tv_replace.setTextColor(ContextCompat.getColor(mContext,R.color.text_666));
                holder.line_replace.setEnabled(true);
            }else{
                holder.iv_replace.setVisibility(View.GONE);
                holder.tv_replace.setText("无替代药");
                holder.tv_replace.setTextColor(ContextCompat.getColor(mContext,R.color.text_ccc));
                holder.line_replace.setEnabled(false);
            }

            // Listeners are created again on every bind so the captured position and bean match
            // the row a recycled view now shows.
            holder.line_replace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addListner!=null){
                        addListner.replace(position,mb.getReplaces());
                    }
                }
            });

            holder.rladd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addListner!=null){
                        addListner.add(position);
                    }
                }
            });

            // Any disabled row or any bean already marked selected gets the selected drawable and
            // a disabled add area, so add is not reported again for it.
            if (mb.getDisabled()!=0||mb.isSelect()) {
                holder.ivadd.setBackgroundResource(R.drawable.addselect);
                holder.rladd.setEnabled(false);
            } else {
                holder.ivadd.setBackgroundResource(R.drawable.addunselect);
                holder.rladd.setEnabled(true);
            }
        }

        return convertView;

    }


    /**
     * Cached child views of one inflated row, kept in that row's tag.
     */
    static class ViewHolder {
        public TextView tv1;
        public TextView tv_factory;
        public RelativeLayout rladd;
        public ImageView ivadd;
        public LinearLayout line_replace;
        public TextView tv_nostock;
        public TextView tv_replace;
        public ImageView iv_replace;
        public TextView changeunitinfo;
    }

    /**
     * add receives the tapped position; replace receives the position and the bean's replacement
     * list.
     */
    public interface AddListner {
        void add(int pos);

        void replace(int pos, List<ChinaMedicineBean> replaces);
    }
}
