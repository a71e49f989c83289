/*
 * RecyclerView adapter for a list handed over through setDatas. Each bind writes the name, picks
 * the text color from isEnable and sets the icon when one is given. A tap looks up the row's
 * current adapter position and passes that item's type and isEnable to the listener. Until
 * setDatas is called, the list is empty.
 */
package com.elrivia.be.act.drughouse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.drughouse.bean.FunctionBean;

import java.util.List;

/**
 * Function rows of the "me" tab: icon and name; a function the account may not use is greyed.
 * A tap reports the function's type and whether it is open to this account.
 */
public class MeFunctionAdapter extends RecyclerView.Adapter<MeFunctionAdapter.FunctionHolder> {

    public interface ItemClickListener {
        void itemClick(int type, boolean isOpen);
    }

    private Context mContext;
    private List<FunctionBean> datas;
    private ItemClickListener itemClickListener;

    public MeFunctionAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list and redraws every row.
     */
    public void setDatas(List<FunctionBean> datas) {
        // The list is not copied, so the caller's later edits show only after another notify call.
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public FunctionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the row use the RecyclerView's
        // layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_me_function, parent, false);
        return new FunctionHolder(view);
    }

    @Override
    public void onBindViewHolder(FunctionHolder holder, int position) {
        FunctionBean bean = datas.get(position);
        holder.name.setText(bean.getName());
        holder.name.setTextColor(ContextCompat.getColor(mContext,
                bean.isEnable() ? R.color.views_text_main : R.color.views_text_sub));
        // An icon of 0 means none is set, and the image view is then left untouched.
        if (bean.getIcon() != 0) {
            holder.icon.setImageResource(bean.getIcon());
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, so rows that shifted after inserts or removals
            // still report the right item. NO_POSITION, during a removal, is ignored.
            if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                FunctionBean item = datas.get(holder.getAdapterPosition());
                itemClickListener.itemClick(item.getType(), item.isEnable());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view can be drawn before setDatas.
        return datas == null ? 0 : datas.size();
    }

    static class FunctionHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        FunctionHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_function_icon);
            name = itemView.findViewById(R.id.tv_function_name);
        }
    }
}
