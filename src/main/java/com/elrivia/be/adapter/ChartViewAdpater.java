/*
 * Feeds an AdapterView with chart legend rows, each a name label next to a CircleView colored from
 * a CTBean. Each row view is inflated once and then reused through a ViewHolder kept in the view's
 * tag.
 */
package com.elrivia.be.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.di.http.model.CTBean;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.widget.CircleView;

import java.util.ArrayList;
import java.util.List;

public class ChartViewAdpater extends BaseAdapter {
    Context context;

    public ChartViewAdpater(Context context) {
        this.context = context;
    }

    /**
     * Starts empty so getCount returns 0 before setData is called. setData swaps the list without
     * notifying, so callers must call notifyDataSetChanged for the widget to redraw.
     */
    List<CTBean> data = new ArrayList<>();

    public void setData(List<CTBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // Returns 0 whenever ListUtils.isEmpty reports true for the list; otherwise returns the
        // list's size.
        return ListUtils.isEmpty(data)?0:data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the CTBean; callers who want the bean must index the
        // list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        if (view == null) {
            // Inflated without a parent below, so the root layout params of item_chart are not
            // applied.
            holder = new ViewHolder();
            //  查找布局文件用LayoutInflater.from
            view = LayoutInflater.from(context).inflate(R.layout.item_chart, null);
            //  对viewHolder的属性进行赋值
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_color = (CircleView) view.findViewById(R.id.tv_color);
            //  通过setTag将convertView与viewHolder关联
            view.setTag(holder);
        } else {
            //  已经被实例化了，这样viewHolder就不为空了
            holder = (ViewHolder) view.getTag();
        }
        CTBean bean = data.get(position);
        // A null entry leaves the reused view showing the previous row's name and color.
        if (bean != null) {
            holder.tv_name.setText(bean.getName());
            holder.tv_color.setColor(bean.getColor());
        }

        return view;
    }

    public class ViewHolder {
        TextView tv_name;
        CircleView tv_color;
    }
}
