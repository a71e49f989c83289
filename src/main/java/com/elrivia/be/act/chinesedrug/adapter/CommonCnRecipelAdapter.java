/*
 * Lists ChinaRpBean records, and each row shows the check results behind a fixed prefix, the
 * number of medicines and a nested GridView of those medicines filled by ChinaGvDrugAdapter.
 * Because the GridView sits inside a list row, its height is set by hand in
 * setListViewHeightBasedOnChildren after its adapter is attached. The use button on each row
 * reports the row position to the Selistiner if one is set. A null list passed in becomes an empty
 * one.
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
import com.elrivia.be.act.chinesedrug.model.ChinaRpBean;
import com.elrivia.be.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonCnRecipelAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChinaRpBean> mDataList = null;

    Selistiner selistiner;

    public Selistiner getSelistiner() {
        return selistiner;
    }

    public void setSelistiner(Selistiner selistiner) {
        this.selistiner = selistiner;
    }

    private LayoutInflater mInflater = null;

    public CommonCnRecipelAdapter(Context context, List<ChinaRpBean> dataList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            mDataList = new ArrayList<>();
        } else {
            mDataList = dataList;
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

    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_chinesexufang, null);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
            holder.lv_drugs = (GridView) convertView.findViewById(R.id.lv_drugs);
            holder.tv_xufang = (TextView) convertView.findViewById(R.id.tv_xufang);
            holder.foot = convertView.findViewById(R.id.view_foot);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv = convertView.findViewById(R.id.tv);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The button label is set before the null check, so a row whose bean is null still gets
        // it.
        holder.tv_xufang.setText("使用处方");

        ChinaRpBean mb = mDataList.get(position);
        if (mb != null) {
            holder.tv_result.setText("临床诊断:" + mb.getCheckResults());
            // The medicines are copied into a new list, so the grid adapter never holds the bean's
            // own list, and a null or empty list gives an empty grid and a count of 0.
            List<ChinaMedicineBean> cmblist = new ArrayList<>();
            int drugs=0;
            if (!ListUtils.isEmpty(mb.getMedicines())) {
                drugs = mb.getMedicines().size();
                cmblist.addAll(mb.getMedicines());
            }
            holder.tv_time.setText("共"+drugs+"个品种");

            // A new grid adapter is made on every bind, and the height pass must run after
            // setAdapter because it reads the adapter from the grid and returns early when there
            // is none.
            ChinaGvDrugAdapter drugAdapter = new ChinaGvDrugAdapter(mContext, cmblist);
            holder.lv_drugs.setAdapter(drugAdapter);
            setListViewHeightBasedOnChildren(holder.lv_drugs);
            holder.tv_xufang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selistiner!=null){
                        selistiner.click(position);
                    }
                }
            });
        }

        return convertView;

    }
    /**
     * Sizes a GridView so all its rows show without scrolling, assuming two cells per row: it
     * measures the first cell of each row, adds up those heights and adds 5 pixels. With 5 items,
     * rows = 5/2+1 = 3, so cells 0, 2 and 4 are measured, and each row is taken to be as tall as
     * its first cell.
     */
    public void setListViewHeightBasedOnChildren(GridView gv) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gv.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int rows;

        int horizontalBorderHeight = 0;// 边框高度

        // 每行两个：如果数组的长度能够被2整除，就设置rows为listAdapter.getCount()/2
        // 否则设置rows为listAdapter.getCount()/2+1
        int totalCount = listAdapter.getCount();
        if (totalCount % 2 == 0) {
            rows = totalCount / 2;
        } else {
            rows = totalCount / 2 + 1;
        }

        int totalHeight = 0;
        for (int i = 0; i < rows; i++) {// 只计算每项高度*行数
            View listItem = listAdapter.getView(i * 2, null, gv);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = gv.getLayoutParams();
        // params.height最后得到整个GridView完整显示需要的高度
        params.height = totalHeight + horizontalBorderHeight + 5;
        // Setting the params back makes the grid lay itself out again at the new height.
        gv.setLayoutParams(params);
    }

    static class ViewHolder {
        public TextView tv;
        public TextView tv_time;
        public TextView tv_result;
        public TextView tv_xufang;
        public GridView lv_drugs;
        public ImageView iv;


        public View foot;
    }

    /**
     * Receives the position of the row whose use button was tapped.
     */
    public interface Selistiner {
        void click(int pos);
    }
}
