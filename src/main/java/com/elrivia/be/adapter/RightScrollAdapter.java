/*
 * Shows the right-hand timer options for one left-side entry and draws a flag on each
 * TimerBean.RightBean whose is_check is set. A tap toggles that bean's flag, redraws only that
 * row, and then reports the stored left position and the tapped index to the optional Lister. Taps
 * on several rows leave several of them flagged.
 */
package com.elrivia.be.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.di.http.model.TimerBean;

import java.util.List;

public class RightScrollAdapter extends RecyclerView.Adapter<RightScrollAdapter.ScrollViewHolder> {
    private List<TimerBean.RightBean> rightDatas ;
    private Context context;
    /**
     * Index of the left-side entry this list belongs to. It is only passed back in the callback,
     * so set it whenever the left selection changes.
     */
    private int left_pos;

    public void setLeft_pos(int left_pos) {
        this.left_pos = left_pos;
    }

    public void setLister(Lister lister) {
        this.lister = lister;
    }

    private Lister lister;

    public RightScrollAdapter(Context context) {
        this.context=context;
    }

    /**
     * Does not notify; callers must redraw after swapping the list. getItemCount treats null as
     * empty.
     */
    public void setDatas( List<TimerBean.RightBean> rightDatas) {
        this.rightDatas = rightDatas;

    }

    @Override
    public ScrollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bottom_timer, parent, false);
        return new ScrollViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ScrollViewHolder holder, final int position) {
        // Binding reads the bean at this position directly, so the list needs a non-null bean at
        // every position.
        if (rightDatas.get(position).is_check){
            holder.flag.setVisibility(View.VISIBLE);
        }else {
            holder.flag.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped in the shared bean, so the caller sees the new state.
                // Tapping row 3 twice first shows and then hides its flag, and notifyItemChanged
                // redraws only that row.
                rightDatas.get(position).is_check=!rightDatas.get(position).is_check;
                notifyItemChanged(position);
                if (lister!=null){
                    lister.OnClick(left_pos,position);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return rightDatas == null ? 0 : rightDatas.size();
    }



    class ScrollViewHolder extends RecyclerView.ViewHolder {
        ImageView flag;
        public ScrollViewHolder(View itemView) {
            super(itemView);
            flag= (ImageView) itemView.findViewById(R.id.flag);
        }
    }
    public interface Lister{
        void OnClick(int left_pos, int position);
    }
}
