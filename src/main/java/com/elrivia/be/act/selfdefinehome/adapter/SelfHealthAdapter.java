/*
 * Lists article entries as rows with a rounded thumbnail, a title and a count taken from getClike.
 * setDatas replaces the list and redraws every row. Tapping a row calls the ItemClickListener with
 * the index that row was bound at.
 */
package com.elrivia.be.act.selfdefinehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.article.mode.NewsData;
import com.elrivia.be.utils.DisplayUtil;
import com.elrivia.be.utils.GlideUtls;

import java.util.List;

public class SelfHealthAdapter extends RecyclerView.Adapter<SelfHealthAdapter.TabViewHolder> {

    /**
     * Null until setDatas; getItemCount reports 0 then.
     */
    private List<NewsData> datas;
    private Context mContext;

    public SelfHealthAdapter(Context context){
        this.mContext=context;
    }

    public void setDatas(List<NewsData> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }


    ItemClickListener itemClickListener;

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_selfhealth, viewGroup, false);
        return new TabViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int i) {
            // String.valueOf turns the count into text; passing the raw int to setText would be
            // taken as a string resource id instead.
            holder.count.setText(String.valueOf(datas.get(i).getClike()));
            holder.desc.setText(datas.get(i).getNewsTitle());
            // The corner radius is 8 dp, converted to pixels by DisplayUtil for the current screen
            // before being passed to GlideUtls.
            GlideUtls.glideCirclePic(mContext, datas.get(i).getThumbnailPath(), holder.icon, R.drawable.nopic,
                    DisplayUtil.dip2px(mContext,8));
            // The lambda captures i, the position at bind time, so the reported index is the one
            // this row was last bound with.
            holder.all.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.itemClick(i);
                }
            });
    }




    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Receives an index into the list passed to setDatas.
     */
    public interface ItemClickListener {
        void itemClick(int postion);
    }


    /**
     * all is the row's tap target; count, desc and icon are filled on each bind.
     */
    static class TabViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView desc;
        TextView count;
        LinearLayout all;

        public TabViewHolder(@NonNull View view) {
            super(view);
            count=(TextView)view.findViewById(R.id.count);
            icon=(ImageView)view.findViewById(R.id.icon);

            all=(LinearLayout)view.findViewById(R.id.all);
            desc=(TextView)view.findViewById(R.id.desc);
        }
    }


}
