/*
 * Supplies banner pages that each show one image loaded with Glide from a URL string. The scale
 * type given to the constructor is read in both steps: at holder creation it picks how the
 * ImageView fits its image, and at binding it picks the corner radius. Each holder wraps a bare
 * ImageView that fills its parent. Binding loads the string into that view, using the same nopic
 * drawable while loading, on failure and for a null source.
 */
package com.elrivia.be.act.banner;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.elrivia.be.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class MyBannerImageAdapter extends BannerAdapter<String, MyBannerImageAdapter.BannerViewHolder> {

    /**
     * A value of 1 selects CENTER_INSIDE with a 4 px radius. Any other value selects FIT_XY, and
     * only 2 also drops the radius to 1 px. For example, 3 gives FIT_XY with 4 px.
     */
    private int  scaleType = 1;
    public MyBannerImageAdapter(List<String> mDatas,int type) {
        super(mDatas);
        this.scaleType = type;
    }

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if(scaleType==1){
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }else{
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, String data, int position, int size) {
        // Glide uses error when the load fails, placeholder while it is pending, and fallback when
        // data is null. RoundedCorners takes its radius in pixels.
        Glide.with(holder.itemView)
                .load(data)
                .error(R.drawable.nopic)
                .placeholder(R.drawable.nopic)
                .fallback(R.drawable.nopic)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners((scaleType == 2)? 1 : 4)))
                .into(holder.imageView);

    }

    /**
     * The item view is the ImageView itself, so binding needs no view lookup.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public BannerViewHolder(ImageView view) {
            super(view);
            this.imageView = view;
        }
    }
}
