/*
 * Binds renewal prescription records to ListView rows; each row holds a nested ListView of its
 * drug items, fed by a fresh XufangDrugAdapter. Records with more than two items start collapsed
 * to the first two and get a footer that flips the record's isExpand flag and redraws the whole
 * list. setListViewHeightBasedOnChildren then sets the nested list's height to the measured sum of
 * its rows, so all of them show at once inside the row. Taps on the renewal button go to an
 * ItemClickListener with the row position.
 */
package com.elrivia.be.act.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.XufangData;
import com.elrivia.be.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class XufangAdapter extends BaseAdapter {

    private Context mContext;
    private List<XufangData> mDataList;
    private LayoutInflater mInflater = null;
    /**
     * Optional; taps on the renewal button are ignored while it is null.
     */
    ItemClickListener itemClickListener;

    public XufangAdapter(Context context, List<XufangData> mDataList) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (mDataList == null) {
            this.mDataList = new ArrayList<>();
        } else {
            this.mDataList = mDataList;
        }
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return mDataList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_xufang1, null);
            viewHolder.tv_time = convertView.findViewById(R.id.total);
            viewHolder.tv_result = convertView.findViewById(R.id.tv_result);
            viewHolder.lv_drugs = convertView.findViewById(R.id.lv_drugs);
            viewHolder.tv_xufang = convertView.findViewById(R.id.tv_xufang);
            viewHolder.foot = convertView.findViewById(R.id.view_foot);
            viewHolder.iv = convertView.findViewById(R.id.iv);
            viewHolder.tv = convertView.findViewById(R.id.tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        XufangData data = mDataList.get(position);
        int size=0;
        if (!ListUtils.isEmpty(data.getItemList())){
            size=data.getItemList().size();
        }

        // With items, the drug list is shown; without them, both the drug list and the footer are
        // hidden and only the time and diagnosis are set.
        if (data.getItemList() != null && data.getItemList().size() > 0) {
            viewHolder.tv_time.setText("" + data.getCreatetime());
            viewHolder.tv_result.setText("临床诊断：" + data.getCheckResult());
            viewHolder.lv_drugs.setVisibility(View.VISIBLE);
            // A new drug adapter is made on each bind; setData below replaces its list before it
            // is attached, so no notify is needed.
            XufangDrugAdapter adapter = new XufangDrugAdapter(mContext, data.getItemList());


            // Example: 5 items while collapsed show items 0 and 1 through subList(0,2), a view
            // over the record's own list, and while expanded show all 5; with 1 or 2 items no
            // footer appears.
            if (size>2){
                viewHolder.foot.setVisibility(View.VISIBLE);
                viewHolder.foot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag on the record at this bind's position and redraws, which
                        // rebinds this row in its new state.
                        mDataList.get(position).isExpand = !mDataList.get(position).isExpand;
                        notifyDataSetChanged();
                    }
                });
                if (data.isExpand) {
                    viewHolder.iv.setImageResource(R.drawable.iv_up);
                    viewHolder.tv.setText("收起全部");
                    adapter.setData(data.getItemList());
                } else {
                    viewHolder.iv.setImageResource(R.drawable.iv_down);
                    viewHolder.tv.setText("查看剩余");
                    adapter.setData(data.getItemList().subList(0,2));
                }
            }else {
                viewHolder.foot.setVisibility(View.GONE);
                adapter.setData(data.getItemList());
            }

            // Height is set after the adapter is attached, because the measuring reads the adapter
            // back from the ListView.
            viewHolder.lv_drugs.setAdapter(adapter);
            setListViewHeightBasedOnChildren(viewHolder.lv_drugs);
        } else {
            viewHolder.tv_time.setText("" + data.getCreatetime());
            viewHolder.tv_result.setText("临床诊断：" + data.getCheckResult());
            viewHolder.foot.setVisibility(View.GONE);
            viewHolder.lv_drugs.setVisibility(View.GONE);
        }
        // Set again on every bind so the captured position matches the row now shown.
        viewHolder.tv_xufang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener!=null)itemClickListener.itemClick(position);
            }
        });
        return convertView;
    }

    /**
     * Measures each child with measure(0, 0), meaning no size limits, sums their heights and adds
     * one divider between each pair; e.g. three rows of 40 px with a 1 px divider give 40*3 + 1*2
     * = 122. It returns unchanged when the ListView has no adapter.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For an empty adapter the divider term would be negative; within this class the method is
        // only reached with at least one item.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Host callback that receives the row position of a tapped renewal button.
     */
    public interface ItemClickListener{
        void itemClick(int position);
    }
    static class ViewHolder {
        public TextView tv_time, tv_result, tv_xufang,tv;
        public ListView lv_drugs;
        public View foot;
        public ImageView iv;
    }

}
