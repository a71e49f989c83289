/*
 * Shows a flat list of TraditionTreeNode items as an indented tree. Each row is indented by its
 * depth, top-level labels are bold, and nodes with children show an open or closed icon and their
 * child count. Tapping the icon or label of a node with children passes the shared node list and
 * that node to TreeUtils.filterNodeList. Tapping a leaf sends its label id to the
 * NodeOnClickListener. Every tap ends with notifyDataSetChanged, so the rows are rebuilt from
 * whatever the list then holds.
 */
package com.elrivia.be.act.traditionalrecipe.tree;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;

import java.util.List;

public class TraditionTreeAdapter extends BaseAdapter {
    private Context context;
    private List<TraditionTreeNode> mDataList;

    public TraditionTreeAdapter(Context context, List<TraditionTreeNode> mList) {
        this.context = context;
        // The list is held by reference and is handed to TreeUtils.filterNodeList on taps, so
        // whatever that call leaves in it is what the next redraw shows.
        this.mDataList = mList;
    }

    private NodeOnClickListener mNodeOnClickListener;

    public NodeOnClickListener getmNodeOnClickListener() {
        return mNodeOnClickListener;
    }

    public void setmNodeOnClickListener(NodeOnClickListener l) {
        this.mNodeOnClickListener = l;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public TraditionTreeNode getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            View rootView = View.inflate(context, R.layout.item_tradition_tree, null);
            holder = new ViewHolder();
            holder.icon = rootView.findViewById(R.id.icon);
            holder.label = rootView.findViewById(R.id.label);
            rootView.setTag(holder);
            // The icon is tagged with its holder so its click handler can reach the label, and
            // through the label's tag, the node now bound to the row.
            holder.icon.setTag(holder);
            convertView = rootView;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TraditionTreeNode item = getItem(position);
        // Left padding grows by 80 pixels per depth level: a node at depth 2 starts 160 pixels in,
        // with 10 pixels on the other sides.
        convertView.setPadding(item.getDeepLevel() * 80, 10, 10, 10);

        //设置图标
        if (item.getChildCount() == 0) {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE, so the label does not
            // shift on leaf rows.
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            if (item.isExpand()) {
                holder.icon.setBackgroundResource(R.drawable.menu_open);
            } else {
                holder.icon.setBackgroundResource(R.drawable.menu_close);
            }
        }

        // The label is re-tagged with the current node on every bind, so both click handlers act
        // on the node shown now, not the one the recycled row first held.
        holder.label.setTag(item);
        //适配第一级的字体加粗
        if (item.getDeepLevel() == 0) {
            holder.label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            holder.label.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        //设置title
        if (item.getChildCount() == 0) {
            holder.label.setText(item.getLabel());
        } else {
            // A parent shows its child count: a node labelled Roots with 3 children reads
            // Roots(3).
            holder.label.setText(item.getLabel() + "(" + item.getChildCount() + ")");
        }

        //设置字体大小及颜色
        holder.label.setTextSize(16);
        holder.label.setTextColor(ContextCompat.getColor(context, R.color.text_black));

        // Icon and label taps follow the same rule: a node with children goes to
        // TreeUtils.filterNodeList, and a leaf goes to the listener.
        holder.icon.setOnClickListener(v -> {
            ViewHolder o = (ViewHolder) v.getTag();
            TraditionTreeNode tag = (TraditionTreeNode) o.label.getTag();
            if (tag.getChildCount() > 0) {
                TreeUtils.filterNodeList(mDataList, tag);
            } else {
                if (mNodeOnClickListener != null) {
                    mNodeOnClickListener.click(tag.getLabelId());
                }

            }
            // This also runs after leaf taps, so the rows are redrawn even when the list was not
            // passed on.
            notifyDataSetChanged();
        });

        //是否是末级
        ViewHolder finalHolder = holder;
        holder.label.setOnClickListener(v -> {
            TraditionTreeNode tag = (TraditionTreeNode) finalHolder.label.getTag();
            if (tag.getChildCount() > 0) {
                TreeUtils.filterNodeList(mDataList, tag);
            } else {
                if (mNodeOnClickListener != null) {
                    mNodeOnClickListener.click(tag.getLabelId());
                }

            }
            notifyDataSetChanged();
        });
        return convertView;
    }

    /**
     * 监听末级节点点击接口
     */
    public interface NodeOnClickListener {
        void click(String labelId);
    }

    private static class ViewHolder {
        private ImageView icon;
        private TextView label;
    }

}
