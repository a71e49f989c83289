/*
 * Shows each common prescription (ChinaRpBean) as a list row with its diagnosis, pin state,
 * medicine count and a nested grid of its medicines. A single isEdit flag, shared by all rows,
 * switches between two modes. In normal mode the pin button calls SetTopListiner.setTop. In edit
 * mode the selection area calls selToDel. Tapping a row opens EditChineseCommonChufangAty with
 * that prescription. Rows with more than four medicines get a footer that flips the bean's expand
 * flag and redraws, and the grid height is recomputed from its children after each bind.
 */
package com.elrivia.be.act.chineseorder.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.EditChineseCommonChufangAty;
import com.elrivia.be.act.chinesedrug.adapter.XufangChineseDrugAdapter;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.act.chinesedrug.model.ChinaRpBean;
import com.elrivia.be.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用处方列表适配器
 *
 */
public class ChineseXufangListAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Activity mContext;
    /**
     * 数据源
     */
    private List<ChinaRpBean> mDataList;
    /**
     * 界面布局填充器
     */
    private LayoutInflater mInflater = null;

    /**
     * Read by getView and again inside click handlers when a tap happens, so a change made through
     * onlysetEditFlag affects taps at once even though rows keep their old look until the next
     * redraw.
     */
    private boolean isEdit = false;

    /**
     * The given list is kept by reference and not copied, so the caller's later changes show after
     * notifyDataSetChanged. A null list becomes an empty one, so getCount returns 0.
     */
    public ChineseXufangListAdapter(Activity context, List<ChinaRpBean> dataList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            this.mDataList = new ArrayList<ChinaRpBean>();
        } else {
            this.mDataList = dataList;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //设置是否show del
    public void setEditFlag(boolean flag) {
        isEdit = flag;
        this.notifyDataSetChanged();
    }

    //只设置标志，不刷新列表
    public void onlysetEditFlag(boolean flag) {
        isEdit = flag;
    }

    @Override
    public int getCount() {
        int count = 0;
        count = this.mDataList.size();
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean, so callers needing the ChinaRpBean must index
        // the data list.
        return position;
    }

    SetTopListiner setTopListiner;

    public SetTopListiner getSetTopListiner() {
        return setTopListiner;
    }

    public void setSetTopListiner(SetTopListiner setTopListiner) {
        this.setTopListiner = setTopListiner;
    }

    /**
     * setTop receives the recipe id as a string plus the requested new pin state. selToDel
     * receives the row position and the selection state before the tap, leaving the toggle to the
     * listener.
     */
    public interface SetTopListiner {
        public void setTop(String commonRecipeid, boolean isSettop);

        public void selToDel(int pos, boolean isSelect);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The nested GridView is disabled, unclickable and unfocusable so taps on the drug grid do
        // not stop at the grid and the row's own click listener can open the editor.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_chinesechufang, null);
            holder.total = (TextView) convertView.findViewById(R.id.total);
            holder.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
            holder.lv_drugs = (GridView) convertView.findViewById(R.id.lv_drugs);
            holder.foot = convertView.findViewById(R.id.view_foot);
            holder.selline = (LinearLayout) convertView.findViewById(R.id.selline);
            holder.rlsel = (RelativeLayout) convertView.findViewById(R.id.rlsel);
            holder.sel = (ImageView) convertView.findViewById(R.id.sel);
            holder.topflag = (TextView) convertView.findViewById(R.id.topflag);
            holder.tv_settop = (TextView) convertView.findViewById(R.id.tv_settop);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            holder.lv_drugs.setEnabled(false);
            holder.lv_drugs.setClickable(false);
            holder.lv_drugs.setFocusable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChinaRpBean itemData = this.mDataList.get(position);
        // Cleared first because a recycled view may still show the previous row's count. It is set
        // again only when this prescription has medicines.
        holder.total.setText("");
        holder.tv_result.setText("临床诊断：" + itemData.getCheckResults());
        if (itemData.isSetTop()) {
            holder.topflag.setVisibility(View.VISIBLE);
            holder.tv_settop.setText("取消置顶");
            holder.tv_settop.setTextColor(ContextCompat.getColor(mContext, R.color.text_gray));
        } else {
            holder.topflag.setVisibility(View.INVISIBLE);
            holder.tv_settop.setText("置顶处方");
            holder.tv_settop.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
        }
        // Edit mode hides the pin button with INVISIBLE, which keeps its space, and shows the
        // selection circle matching isSelect.
        if (isEdit) {
            holder.selline.setVisibility(View.VISIBLE);
            holder.tv_settop.setVisibility(View.INVISIBLE);
            if (itemData.isSelect()) {
                holder.sel.setImageResource(R.drawable.oval_sel);
            } else {
                holder.sel.setImageResource(R.drawable.oval_unsel);
            }
        } else {
            holder.selline.setVisibility(View.GONE);
            holder.tv_settop.setVisibility(View.VISIBLE);
        }
        // Listeners are set again on every bind so a recycled view captures this row's itemData
        // and position. In edit mode a tap on the pin button does nothing.
        holder.tv_settop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {

                } else {
                    if (setTopListiner != null) {
                        // Asks for the opposite of the current state. For example, a pinned row
                        // requests setTop(id, false).
                        setTopListiner.setTop(String.valueOf(itemData.getCommonRecipeId()), !itemData.isSetTop());
                    }
                }
            }
        });
        // The row strip and the circle area both report the same selToDel call, so a tap on either
        // toggles selection.
        holder.selline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit && setTopListiner != null) {
                    setTopListiner.selToDel(position, itemData.isSelect());
                }
            }
        });
        holder.rlsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit && setTopListiner != null) {
                    setTopListiner.selToDel(position, itemData.isSelect());
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor in edit mode, passing the id as a string and the whole bean
                // under "Recipe".
                Intent intent = new Intent(mContext, EditChineseCommonChufangAty.class);
                intent.putExtra("commonRecipeId", String.valueOf(itemData.getCommonRecipeId()));
                intent.putExtra("isEdit", true);
                intent.putExtra("Recipe", itemData);
                mContext.startActivity(intent);
            }
        });

        // Equals the medicine count, or 0 when the list is null or empty. It decides whether the
        // expand footer is needed.
        int itemlistcount = 0;
        if (null != itemData.getMedicines()) {
            if (ListUtils.isEmpty(itemData.getMedicines())) {
                itemlistcount = 0;
            } else {
                itemlistcount = itemData.getMedicines().size();

            }
        }
        if (itemData.getMedicines() != null && itemData.getMedicines().size() > 0) {
            holder.total.setText("共" + itemData.getMedicines().size() + "个品种");
            holder.lv_drugs.setVisibility(View.VISIBLE);
            // Copied into a new list so that subList and the drug adapter work on a private list
            // rather than on the bean's own list.
            List<ChinaMedicineBean> itemlist = new ArrayList<>();
            itemlist.clear();
            itemlist.addAll(itemData.getMedicines());
            XufangChineseDrugAdapter chdrugadp = new XufangChineseDrugAdapter(mContext, itemlist);
            // With more than four medicines, for example six, a collapsed row shows subList(0, 4),
            // which is items 0 to 3, and an expanded row shows all six. The expand state lives on
            // the bean, so it survives view recycling.
            if (itemlistcount > 4) {
                holder.foot.setVisibility(View.VISIBLE);
                holder.foot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the bean from mDataList by position and redraws the whole list, so
                        // the footer label and arrow update together with the visible drugs.
                        ChinaRpBean data = mDataList.get(position);
                        data.setExpand(!data.isExpand());
                        notifyDataSetChanged();
                    }
                });

                if (itemData.isExpand()) {
                    holder.iv.setImageResource(R.drawable.iv_up);
                    holder.tv.setText("收起全部");
                    chdrugadp.setData(itemlist);
                } else {
                    holder.iv.setImageResource(R.drawable.iv_down);
                    holder.tv.setText("查看剩余");
                    chdrugadp.setData(itemlist.subList(0, 4));
                }
            } else {
                // Four or fewer medicines need no footer. INVISIBLE keeps the footer's space in
                // the row.
                holder.foot.setVisibility(View.INVISIBLE);
                chdrugadp.setData(itemlist);
            }

            holder.lv_drugs.setAdapter(chdrugadp);
            // Must run after setAdapter because the height is computed from the grid's current
            // adapter.
            setListViewHeightBasedOnChildren(holder.lv_drugs);
        } else {
            holder.lv_drugs.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 动态设置GridView的高度
     */
    public void setListViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        // Without an adapter the grid keeps its current height.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Only every second item is measured, treating each pair as one row of a two-column grid
        // whose height is that item's height. For example, five medicines measure items 0, 2 and
        // 4, which gives three rows. measure(0, 0) passes UNSPECIFIED specs, so each height is the
        // item's natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; ) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight() + 0; // 每行两项，按行累计高度
            i += 2;
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Sets an explicit height of the summed row heights plus 5 pixels, so the whole grid is
        // laid out inside the list row.
        params.height = totalHeight + 5;
        gridView.setLayoutParams(params); // 设置GridView布局参数
    }

    /**
     * 处方条目View的容器对象和UI元素
     *
     */
    static class ViewHolder {
        /**
         * 总共几个药
         */
        public TextView total;

        /**
         * 临床诊断
         */
        public TextView tv_result;

        /**
         * 置顶
         */
        public TextView tv_settop;

        public GridView lv_drugs;

        /**
         * Expand and collapse bar. iv holds its arrow and tv its label ("查看剩余" or "收起全部").
         */
        public View foot;

        public LinearLayout selline;

        public RelativeLayout rlsel;

        public ImageView sel;

        public TextView topflag;

        public ImageView iv;

        public TextView tv;
    }
}
