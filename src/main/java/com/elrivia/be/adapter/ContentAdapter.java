package com.elrivia.be.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.di.http.model.TimerBean;
import com.elrivia.be.widget.CustomHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the service-time grid: the hour on the left and that hour's day cells (RightScrollAdapter)
 * in a sideways scroller. All rows scroll together: a row's scroll is kept as the common offset
 * and reported to the listener, and every row bound later starts at that offset.
 */
public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ItemViewHolder> {

    public interface OnContentScrollListener {
        void onScroll(int offset);
    }

    private Context context;
    private List<TimerBean> datas;
    private RightScrollAdapter.Lister lister;
    private OnContentScrollListener onContentScrollListener;
    private final List<ItemViewHolder> viewHolderCacheList = new ArrayList<>();
    private int offestX;

    public ContentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not notify. The caller refreshes after setting new data.
     */
    public void setDatas(List<TimerBean> datas) {
        this.datas = datas;
    }

    public void setLister(RightScrollAdapter.Lister lister) {
        this.lister = lister;
    }

    public void setOnContentScrollListener(OnContentScrollListener listener) {
        this.onContentScrollListener = listener;
    }

    /**
     * Every row holder made so far, for the screen to scroll them together.
     */
    public List<ItemViewHolder> getViewHolderCacheList() {
        return viewHolderCacheList;
    }

    public int getOffestX() {
        return offestX;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_content_row, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        viewHolderCacheList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        TimerBean bean = datas.get(position);
        holder.tvLeftTime.setText(bean.getName());
        holder.rightAdapter.setLeft_pos(position);
        holder.rightAdapter.setLister(lister);
        holder.rightAdapter.setDatas(bean.getRightDatas());
        holder.rightAdapter.notifyDataSetChanged();
        holder.horItemScrollview.post(() -> holder.horItemScrollview.scrollTo(offestX, 0));
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLeftTime;
        public CustomHorizontalScrollView horItemScrollview;
        public RecyclerView rvItemRight;
        RightScrollAdapter rightAdapter;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvLeftTime = itemView.findViewById(R.id.tv_left_time);
            horItemScrollview = itemView.findViewById(R.id.hor_item_scrollview);
            rvItemRight = itemView.findViewById(R.id.rv_item_right);
            rvItemRight.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            rightAdapter = new RightScrollAdapter(context);
            rvItemRight.setAdapter(rightAdapter);
            horItemScrollview.setOnCustomScrollChangeListener((scrollView, x, y, oldx, oldy) -> {
                // The screen moves the header and the other rows to x; a scroll to where a view
                // already is reports nothing, so this settles after one round.
                offestX = x;
                if (onContentScrollListener != null) {
                    onContentScrollListener.onScroll(x);
                }
            });
        }
    }
}
