/*
 * Binds a list of ReDationClassBean to item_select_dept2 rows and styles each row from that bean's
 * own isSelect flag. The adapter never changes the flags itself. To move the highlight, the caller
 * updates the beans and then calls setDatas or a notify method. Taps go to the listener as the
 * row's current adapter position.
 */
package com.elrivia.be.act.genetest.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.genetest.bean.ReDationClassBean;

import java.util.List;

/**
 * Left column of the recommended checks: the check classes, the chosen one (isSelect)
 * highlighted. A tap reports the position.
 */
public class TestTypeAdapter extends RecyclerView.Adapter<TestTypeAdapter.TypeViewHolder> {

    public interface ItemClickListener {
        void itemClick(int position);
    }

    /**
     * Used both to inflate rows and to look up colors.
     */
    private Context mContext;
    /**
     * Null until setDatas is called, and getItemCount then reports 0, so no row binds against a
     * missing list.
     */
    private List<ReDationClassBean> datas;
    private ItemClickListener itemClickListener;

    public TestTypeAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list and redraws every row.
     */
    public void setDatas(List<ReDationClassBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_dept2, parent, false);
        return new TypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        ReDationClassBean bean = datas.get(position);
        holder.tv_name.setText(bean.getName());
        // Read on every bind, so a row restyles only when it is rebound after its flag changes.
        boolean selected = bean.isSelect();
        holder.tv_name.setTextColor(selected ? ContextCompat.getColor(mContext, R.color.blue_36f)
                : ContextCompat.getColor(mContext, R.color.text_black));
        // The selected row is white and the others are light gray, so the chosen class stands out
        // in the column.
        holder.itemView.setBackgroundColor(selected ? Color.WHITE
                : ContextCompat.getColor(mContext, R.color.xh_element_bg_light_gray));
        // tv_left shows only on the selected row; iv_selected stays hidden on every row in this
        // adapter.
        holder.tv_left.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.iv_selected.setVisibility(View.GONE);
        // The listener is set anew on each bind and reads getAdapterPosition when the tap happens,
        // so a moved row reports its current index; RecyclerView gives NO_POSITION, which is -1,
        // for a row being removed. Taps before setItemClickListener do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.itemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Caches the three views once per inflated row, so binding does no lookups.
     */
    static class TypeViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_left;
        View iv_selected;

        TypeViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_left = itemView.findViewById(R.id.tv_left);
            iv_selected = itemView.findViewById(R.id.iv_selected);
        }
    }
}
