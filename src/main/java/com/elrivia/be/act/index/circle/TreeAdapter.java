/*
 * Renders a flattened tree of TreeNode items as an indented ListView, where tapping a parent's
 * arrow or label expands or collapses it. The adapter keeps the caller's list itself. On a tap it
 * passes that list and the tapped node to TreeUtils.filterNodeList, then calls
 * notifyDataSetChanged, so the visible rows follow whatever filterNodeList leaves in mDataList.
 * The row at position 0 is styled as a heading.
 */
package com.elrivia.be.act.index.circle;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;

import java.util.List;

public class TreeAdapter extends BaseAdapter {
    NodeOnClickListener mNodeOnClickListener;
    private Context context;
    private List<TreeNode> mDataList;

    /**
     * The list is kept by reference, not copied, and must not be null because getCount and getItem
     * use it directly.
     */
    public TreeAdapter(Context context, List<TreeNode> mData) {
        this.context = context;
        this.mDataList = mData;
        mNodeOnClickListener = new NodeOnClickListener();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public TreeNode getItem(int position) {
        return mDataList.get(position);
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
            convertView = View.inflate(context, R.layout.item_yishengtree, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.iv_dot = (ImageView) convertView.findViewById(R.id.iv_dot);
            holder.flagiv = (ImageView) convertView.findViewById(R.id.flagiv);
            holder.linexu = (ImageView) convertView.findViewById(R.id.linexu);
            holder.label = (TextView) convertView.findViewById(R.id.label);

            convertView.setTag(holder);
            // The holder is also stored on the arrow icon, so the arrow's click handler can reach
            // the row's label, and through it the node, from the clicked view alone.
            holder.icon.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        TreeNode mTreeNode = getItem(position);
        int level = mTreeNode.getDeepLevel();
        // Indentation grows by 80 px per level on top of a 10 px base; for example, a node at
        // depth 2 gets 2*80+10 = 170 px of left padding.
        convertView.setPadding(level * 80 + 10, 10, 10, 10);
        // Leaf nodes hide the arrow and the linexu image with INVISIBLE, so the space is kept and
        // labels line up with parent rows at the same depth. Parents show the up arrow when
        // expanded and the down arrow when collapsed.
        if (mTreeNode.getChildCount() == 0) {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.linexu.setVisibility(View.INVISIBLE);
            holder.flagiv.setImageResource(R.drawable.yblackhead);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.linexu.setVisibility(View.VISIBLE);
            holder.flagiv.setImageResource(R.drawable.ybluehead);

            if (mTreeNode.isExpand()) {
                holder.icon.setImageResource(R.drawable.yup);
            } else {
                holder.icon.setImageResource(R.drawable.ydown);
            }
        }

        // The node is kept in the label's tag, where both click handlers read it back. It is
        // replaced on every rebind, so a recycled row always acts on the node it currently shows.
        holder.label.setTag(mTreeNode);
        holder.label.setText(mTreeNode.getLabel());

        if (mTreeNode.isNew()) {
            holder.iv_dot.setVisibility(View.VISIBLE);
        } else {
            holder.iv_dot.setVisibility(View.INVISIBLE);
        }

        // The first row is styled as a heading with no flag icon and 20sp black text; all other
        // rows get the flag and 16sp text.
        if (position == 0) {
            holder.flagiv.setVisibility(View.GONE);
            holder.label.setTextSize(20.0f);
            holder.label.setTextColor(Color.BLACK);
        } else {
            holder.flagiv.setVisibility(View.VISIBLE);
            holder.label.setTextSize(16.0f);
            holder.label.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        }

        ViewHolder finalHolder = holder;
        // Listeners are reattached on every bind. Both reach the node through the label tag rather
        // than the captured position, and nodes without children ignore taps.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                TreeNode temp = (TreeNode) holder.label.getTag();
                int count = temp.getChildCount();
                if (count > 0) {
                    TreeUtils.filterNodeList(mDataList, temp);
                    TreeAdapter.this.notifyDataSetChanged();
                }
            }
        });
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finalHolder is the effectively final copy of holder that the anonymous class
                // needs in order to capture it.
                TreeNode temp = (TreeNode) finalHolder.label.getTag();

                int count = temp.getChildCount();
                if (count > 0) {
                    TreeUtils.filterNodeList(mDataList, temp);
                    TreeAdapter.this.notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    // 内部类
    class NodeOnClickListener implements View.OnClickListener {

        /**
         * Uses the same toggle logic as the icon listener, and expects the clicked view to carry a
         * ViewHolder tag as the icon does.
         */
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            TreeNode temp = (TreeNode) holder.label.getTag();
            int count = temp.getChildCount();
            if (count > 0) {
                TreeUtils.filterNodeList(mDataList, temp);
                TreeAdapter.this.notifyDataSetChanged();
            }
        }

    }

    private static class ViewHolder {
        private TextView label;
        private ImageView flagiv;
        private ImageView icon;
        private ImageView iv_dot;
        private ImageView linexu;
    }
}
