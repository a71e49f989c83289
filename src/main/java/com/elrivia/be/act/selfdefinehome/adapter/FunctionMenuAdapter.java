/*
 * Shows a flat list of FunctionBean rows in which each bean's getType() picks one of three
 * layouts: a section title, a tappable function cell with an add badge, or a separator.
 * getItemViewType reads that type from the list, so onCreateViewHolder and onBindViewHolder always
 * agree on the holder class for a position. setDataList replaces the list and redraws every row.
 * Taps on function cells reach the ItemClickListener with the row's current position, but entries
 * already marked as added are ignored, and the separator on the last row is hidden.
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

public class FunctionMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setDataList is called; getItemCount reports 0 then, so nothing below reads the
     * list before data arrives.
     */
    private List<FunctionBean> mList;
    private Context mContext;
    /**
     * These view-type codes are compared against FunctionBean.getType(); any value other than 0 or
     * 1 goes to the separator branch of onCreateViewHolder.
     */
    final int TYPE_TITLE = 0;
    final int TYPE_FUNCTION = 1;

    final int TYPE_ViEW = 2;

    ItemClickListener itemClickListener;
    public FunctionMenuAdapter(Context context){
        this.mContext=context;
    }

    /**
     * Keeps the caller's list by reference, so later edits to it appear only after another notify
     * call.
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
        // The final else catches every type besides 0 and 1, so a bean with type 2, or an
        // unexpected 7, still gets a separator holder instead of failing.
        if (viewType == TYPE_TITLE) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu_title, viewGroup, false);
            return new TitleViewHolder(inflate);
        } else if (viewType == TYPE_FUNCTION) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu_function, viewGroup, false);
            return new FunctionHolder(inflate);
        }else{
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu_view, viewGroup, false);
            return new ViewHolder(inflate);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int postion) {
        View view = holder.itemView;
        FunctionBean bean = mList.get(postion);
        // Branches on the holder class rather than re-reading the bean type; the two stay matched
        // because the holder was created from getItemViewType for this same kind of row.
        if(holder instanceof TitleViewHolder){
            TitleViewHolder holder1 = (TitleViewHolder) holder;
            holder1.title.setText(bean.getName());
        }else if(holder instanceof FunctionHolder){//功能
            FunctionHolder holder1 = (FunctionHolder) holder;
            holder1.name.setText(mList.get(postion).getName());
            // INVISIBLE hides the add badge for added functions but, unlike GONE, keeps its space
            // in the cell layout.
            holder1.add.setVisibility(mList.get(postion).isAdd()?View.INVISIBLE:View.VISIBLE);
            GlideUtls.glidePics(mContext, mList.get(postion).getIconPath(), holder1.icon, R.drawable.nopic);
            holder1.all.setOnClickListener(view1->{
                if (itemClickListener != null) {
                    // The position is read when the tap happens, not captured at bind time, so a
                    // row that moved still reports its current index; NO_POSITION means the row is
                    // leaving the list and the tap is dropped.
                    int pos = holder.getAdapterPosition();
                    if(pos == RecyclerView.NO_POSITION || mList.get(pos).isAdd()){//已添加的功能禁用
                        return;
                    }
                    itemClickListener.itemClick(pos);
                }
            });
        }else{
            ViewHolder holder1 = (ViewHolder) holder;
            // Only the last row's separator is hidden: with 10 rows, index 9 compares equal to
            // size - 1 and goes GONE, while indexes 0 to 8 stay VISIBLE.
            holder1.view.setVisibility(holder.getAdapterPosition()==mList.size()-1?View.GONE:View.VISIBLE);
        }


    }

    @Override
    public int getItemViewType(int position) {
        // Returns the bean's own type code, which drives both holder creation and binding for this
        // position.
        return mList.get(position).getType();
    }


    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Receives an index into the list passed to setDataList.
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
     * Holder for function cells: all is the tap target and add is the badge whose visibility
     * tracks isAdd().
     */
    static class FunctionHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;
        RelativeLayout all;
        ImageView add;

        private View itemView;

        private FunctionHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView=itemView;
            name=(TextView)itemView.findViewById(R.id.name);

            name=(TextView)itemView.findViewById(R.id.name);
            icon=(ImageView)itemView.findViewById(R.id.icon);
            all=(RelativeLayout)itemView.findViewById(R.id.all);
            add=(ImageView)itemView.findViewById(R.id.add);
        }
    }

    /**
     * Holder for separator rows; view is the divider that is hidden on the final row.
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
