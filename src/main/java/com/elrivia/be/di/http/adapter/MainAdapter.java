/*
 * Binds MainGirdBean entries into grid cells. Open items get dark text and respond to clicks;
 * closed ones are greyed and ignore them. Item ids decide decorations: ids 6, 7 and 8 hide the
 * dashed divider, and only id 2 shows the new label. The red dot follows showRedMsg.
 */
package com.elrivia.be.di.http.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrivia.be.R;
import com.elrivia.be.di.http.model.MainGirdBean;
import com.elrivia.be.widget.DashLineView;

public class MainAdapter extends BaseQuickAdapter<MainGirdBean, BaseViewHolder> {


    Context context;


    public void setListener(OnGridItemClickListener listener) {
        this.listener = listener;
    }

    private OnGridItemClickListener listener;

    public MainAdapter(Context context) {
        super(R.layout.item_main);
        this.context = context;

    }

    @Override
    protected void convert(BaseViewHolder holder, final MainGirdBean item) {
        TextView textView = holder.getView(R.id.tv);
        //text is open
        if (item.isOpen()) {

            textView.setTextColor(ContextCompat.getColor(context, R.color.text_black_1a));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_ccc));

        }
        holder.setText(R.id.tv, item.getName());
        holder.setImageResource(R.id.iv, item.getRes());
        // The whole cell is clickable; isOpen and the listener are both checked at click time, so
        // a closed item or a missing listener does nothing.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isOpen() && listener != null) {
                    listener.OnClick(item);
                }
            }
        });
        DashLineView DashLineView = holder.getView(R.id.d1);
        // Ids 6, 7 and 8 use GONE, which also frees the divider's space.
        if (item.getId() == 8 || item.getId() == 7 || item.getId() == 6) {
            DashLineView.setVisibility(View.GONE);
        } else {
            DashLineView.setVisibility(View.VISIBLE);
        }
        if (item.showRedMsg) {
            // The red dot's visibility follows showRedMsg.
            holder.setGone(R.id.iv_read, true);
        } else {
            holder.setGone(R.id.iv_read, false);
        }

        TextView tv_new = holder.getView(R.id.newtv);
        // INVISIBLE keeps the label's space in every other cell, so cells stay aligned.
        if (item.getId() == 2){
            tv_new.setVisibility(View.VISIBLE);
        } else {
            tv_new.setVisibility(View.INVISIBLE);

        }


    }


    /**
     * Receives only open items; MainAdapter filters out closed ones before calling.
     */
    public interface OnGridItemClickListener {
        void OnClick(MainGirdBean item);
    }
}
