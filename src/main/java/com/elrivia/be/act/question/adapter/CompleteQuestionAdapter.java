/*
 * Shows completed-survey categories, one ListView row each. A row holds the category name and a
 * nested ListViewForScrollView listing that category's questions through its own
 * CompleteProblemAdapter. After binding, the nested list's height is set to the sum of its
 * measured rows and dividers, so every question shows in the outer row. Rows reuse a ViewHolder
 * kept in the row's tag.
 */
package com.elrivia.be.act.question.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.question.bean.QuestionTypeBean;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.widget.ListViewForScrollView;

import java.util.List;

public class CompleteQuestionAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private List<QuestionTypeBean> mDataList = null;


    public CompleteQuestionAdapter(Context mContext, List<QuestionTypeBean> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        return ListUtils.isEmpty(mDataList) ? 0 : mDataList.size();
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_complete_question, null);
            holder.tv = convertView.findViewById(R.id.tv);
            holder.listview = convertView.findViewById(R.id.listview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuestionTypeBean qb = mDataList.get(position);
        if (qb != null) {
            holder.tv.setText(qb.getCategoryName());

        }
        if (qb != null) {
            // A new CompleteProblemAdapter is built on every bind, so a recycled row always shows
            // the current category's questions.
            CompleteProblemAdapter cpd = new CompleteProblemAdapter(mContext, qb.getQuestions());
            holder.listview.setAdapter(cpd);
        } else {
            holder.listview.setAdapter(null);
        }
        // Sizing must follow setAdapter because it measures rows from the adapter just attached.
        // With a null adapter it returns early and the row keeps its previous height.
        setListViewHeightBasedOnChildren(holder.listview);
        return convertView;
    }

    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each row is built with no convertView and measured with measure(0, 0), which means
        // unspecified bounds, so its height reflects its content.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 100px with a 2px divider give 300 + 2*2 = 304.
        // max(..., 0) keeps an empty list from subtracting a divider.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    public class ViewHolder {
        public TextView tv;
        public ListViewForScrollView listview;

    }

}
