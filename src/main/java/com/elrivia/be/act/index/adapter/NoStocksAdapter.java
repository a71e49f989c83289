/*
 * Lists drugs that lack stock: each row names the drug and then shows either a nested list of
 * warehouse quantities or a line saying available stock is 0. When a drug has stock entries, each
 * bind wraps its getStocks() list in a new NoStockItemAdapter and sets it on the row's inner
 * ListView. setListViewHeightBasedOnChildren measures every row of a given ListView's adapter and
 * sets the view's height to fit all of them.
 */
package com.elrivia.be.act.index.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NoStocksAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Activity mContext;
    private List<DrugData> mDataList;

    public NoStocksAdapter(Activity context, List<DrugData> mListdata) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        if (mListdata == null) {
            mDataList = new ArrayList<>();
        } else {
            mDataList = mListdata;
        }
    }

    @Override
    public int getCount() {

        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_nostocks, null);
            holder.lv_drugs = (ListView) convertView.findViewById(R.id.lv_drugs);
            holder.tv = (TextView) convertView.findViewById(R.id.res_fixed_tv);
            // The nested list is disabled, non-clickable and non-focusable so it takes neither
            // taps nor focus from the outer row.
            holder.lv_drugs.setEnabled(false);
            holder.lv_drugs.setClickable(false);
            holder.lv_drugs.setFocusable(false);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        DrugData ddata = mDataList.get(position);
        String name = "";
        // With an empty common name only the drug name is shown; otherwise the common name follows
        // in parentheses, e.g. drug name A and common name B give "A(B)".
        if (StringUtil.isEmpty(ddata.getCommonName())) {
            name = "" + ddata.getDrugName();
        } else {
            name = "" + ddata.getDrugName() + "(" + ddata.getCommonName() + ")";
        }
        // A null or empty stock list gets the zero-stock text and hides the nested list; otherwise
        // the label ends with a colon and the warehouse rows follow below it.
        if (ddata.getStocks() != null && ddata.getStocks().size() > 0) {
            // 显示当前库存
            holder.tv.setText("品种" + name + ",当前可用库存为：");
            holder.lv_drugs.setVisibility(View.VISIBLE);
            // A fresh inner adapter is created on every bind, so a recycled row always shows this
            // drug's warehouses and not those of the drug it showed before.
            NoStockItemAdapter itemAdapter = new NoStockItemAdapter(mContext, ddata.getStocks());
            holder.lv_drugs.setAdapter(itemAdapter);
        } else {
            holder.lv_drugs.setVisibility(View.GONE);
            holder.tv.setText("品种" + name + ",当前可用库存为0");
        }

        return convertView;
    }

    /**
     * Adds up the measured height of every adapter row plus the dividers between them and writes
     * that as the ListView's layout height, e.g. three rows of 40px with a 1px divider give 3*40 +
     * 2*1 = 122. Rows are built with getView(i, null, ...), so none are recycled, and the method
     * returns early when no adapter is set.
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
            // measure(0, 0) passes an UNSPECIFIED spec for both axes, so each row reports its
            // natural size instead of one limited by the list's width.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    static class ViewHolder {
        public ListView lv_drugs;
        public TextView tv;
    }
}
