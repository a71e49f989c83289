/*
 * Binds TraditionRpBean rows into item_chinesexufang and relabels that layout for this list: the
 * action text reads 使用处方, the footer is shown with 查看详情, and the icon is hidden. Each row's
 * medicines are copied into a new list and shown by a ChinaGvDrugAdapter in a nested GridView, and
 * XufangChineseAdapter.setGridHeight then sets that GridView's height. Clicks on the action and on
 * the footer go to an optional ItemClickLisitener together with the row position.
 */
package com.elrivia.be.act.chinesedrug.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.act.traditionalrecipe.bean.TraditionRpBean;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Classic prescriptions (古方): name, source and a grid of the medicines; "使用处方" reuses the
 * prescription, "查看详情" opens its details.
 */
public class TraditionRecipeAdapter extends BaseAdapter {

    /**
     * Both callbacks receive the list position; the owner maps it to its own data.
     */
    public interface ItemClickLisitener {
        void clickUse(int position);

        void clickMore(int position);
    }

    private Context mContext;
    private List<TraditionRpBean> mDataList;
    private LayoutInflater mInflater;
    private ItemClickLisitener itemClickLisitener;

    public TraditionRecipeAdapter(Context context, List<TraditionRpBean> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDataList = list == null ? new ArrayList<>() : list;
    }

    /**
     * May stay null; both click handlers check for it before calling it.
     */
    public void setItemClickLisitener(ItemClickLisitener itemClickLisitener) {
        this.itemClickLisitener = itemClickLisitener;
    }

    @Override
    public int getCount() {
        return mDataList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_chinesexufang, null);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_result = convertView.findViewById(R.id.tv_result);
            holder.lv_drugs = convertView.findViewById(R.id.lv_drugs);
            holder.tv_xufang = convertView.findViewById(R.id.tv_xufang);
            holder.foot = convertView.findViewById(R.id.view_foot);
            holder.iv = convertView.findViewById(R.id.iv);
            holder.tv = convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These fixed labels and visibilities are set before the null check on the bean, so every
        // row shows them even when its entry is null.
        holder.tv_xufang.setText("使用处方");
        holder.foot.setVisibility(View.VISIBLE);
        holder.iv.setVisibility(View.GONE);
        holder.tv.setText("查看详情");
        TraditionRpBean bean = mDataList.get(position);
        if (bean != null) {
            holder.tv_result.setText(bean.getName());
            // The source is shown as 出处:<source> only when one exists; otherwise the text is
            // empty.
            holder.tv_time.setText(StringUtil.isEmpty(bean.getSource()) ? "" : "出处:" + bean.getSource());
            // A new list is built on each bind, so a null or empty mediclines list gives an empty
            // grid.
            List<ChinaMedicineBean> drugs = new ArrayList<>();
            if (!ListUtils.isEmpty(bean.getMediclines())) {
                drugs.addAll(bean.getMediclines());
            }
            // A new inner adapter is created on each bind because the GridView is reused for
            // whichever row this view now shows.
            holder.lv_drugs.setAdapter(new ChinaGvDrugAdapter(mContext, drugs));
            // Called after setAdapter, so it works with this row's drugs rather than those of a
            // recycled row.
            XufangChineseAdapter.setGridHeight(holder.lv_drugs);
        }
        // Listeners are set again on every bind and capture the final position, so a recycled view
        // reports the row it currently shows.
        holder.tv_xufang.setOnClickListener(v -> {
            if (itemClickLisitener != null) {
                itemClickLisitener.clickUse(position);
            }
        });
        holder.foot.setOnClickListener(v -> {
            if (itemClickLisitener != null) {
                itemClickLisitener.clickMore(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tv;
        TextView tv_time;
        TextView tv_result;
        TextView tv_xufang;
        GridView lv_drugs;
        ImageView iv;
        View foot;
    }
}
