/*
 * Renders a typed, flat list of FunctionBean rows (titles, function cells and separators) where
 * function cells use a layout without an add badge. getItemViewType returns each bean's getType(),
 * onCreateViewHolder picks the layout from it, and onBindViewHolder fills the row according to the
 * holder class it got. setDataList swaps in a new list and redraws all rows. Taps on function
 * cells reach the ItemClickListener with the live adapter position, while entries flagged as added
 * do not respond.
 */
package com.elrivia.be.act.selfdefinehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.selfdefinehome.bean.FunctionBean;
import com.elrivia.be.utils.GlideUtls;

import java.util.List;

public class MoreFunctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setDataList; getItemCount reports 0 meanwhile, so the other methods are not
     * called on it.
     */
    private List<FunctionBean> mList;
    private Context mContext;
    /**
     * Codes matched against FunctionBean.getType(); only 0 and 1 have dedicated layouts, and every
     * other value is shown as a separator.
     */
    final int TYPE_TITLE = 0;
    final int TYPE_FUNCTION = 1;

    final int TYPE_ViEW = 2;

    ItemClickListener itemClickListener;
    public MoreFunctionAdapter(Context context){
        this.mContext=context;
    }

    /**
     * Stores the caller's list by reference and redraws all rows.
     */
    public void setDataList(List<FunctionBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }


    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any type besides 0 and 1 falls to the last branch, so unknown types render as separators
        // rather than throwing.
        if (viewType == TYPE_TITLE) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu_title, viewGroup, false);
            return new TitleViewHolder(inflate);
        } else if (viewType == TYPE_FUNCTION) {
            // The read-only cell layout has no add view, which is why FunctionHolder here looks up
            // only name, icon and all.
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu_function_notedit, viewGroup, false);
            return new FunctionHolder(inflate);
        }else {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu_view, viewGroup, false);
            return new ViewHolder(inflate);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int postion) {
        View view = holder.itemView;
        FunctionBean bean = mList.get(postion);
        // The holder class follows from the view type chosen for the same position, so the casts
        // below match the bean's type.
        if(holder instanceof TitleViewHolder){
            TitleViewHolder holder1 = (TitleViewHolder) holder;
            holder1.title.setText(bean.getName());
        }else if(holder instanceof FunctionHolder){//功能
            FunctionHolder holder1 = (FunctionHolder) holder;
            holder1.name.setText(mList.get(postion).getName());
            GlideUtls.glidePics(mContext, mList.get(postion).getIconPath(), holder1.icon, R.drawable.nopic);
            holder1.all.setOnClickListener(view1->{
                if (itemClickListener != null) {
                    // The position is taken at tap time; a row being removed reports NO_POSITION
                    // and is ignored, as are entries already marked as added.
                    int pos = holder.getAdapterPosition();
                    if(pos == RecyclerView.NO_POSITION || mList.get(pos).isAdd()){//已添加的功能禁用
                        return;
                    }
                    itemClickListener.itemClick(pos);
                }
            });
        }else{
            ViewHolder holder1 = (ViewHolder) holder;
            // Hides only the last row's separator: with 6 rows, index 5 equals size - 1 and
            // becomes GONE, while every earlier one stays VISIBLE.
            holder1.view.setVisibility(holder.getAdapterPosition()==mList.size()-1?View.GONE:View.VISIBLE);
        }


    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type code decides which layout and holder this position gets.
        return mList.get(position).getType();
    }


    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Receives an index into the list given to setDataList.
     */
    public interface ItemClickListener {
        void itemClick(int position);
    }



    static class TitleViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView title;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView=itemView;
            title = this.itemView.findViewById(R.id.title);
        }
    }

    /**
     * Holder for read-only function cells; all is the tap target.
     */
    static class FunctionHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;
        RelativeLayout all;

        private View itemView;

        private FunctionHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView=itemView;
            name=(TextView)itemView.findViewById(R.id.name);

            name=(TextView)itemView.findViewById(R.id.name);
            icon=(ImageView)itemView.findViewById(R.id.icon);
            all=(RelativeLayout)itemView.findViewById(R.id.all);
        }
    }

    /**
     * Holder for separator rows; view is the divider toggled on the last row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private View view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView=itemView;
            view=itemView.findViewById(R.id.view);
        }
    }
}
