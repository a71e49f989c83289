/*
 * Supplies ImageViewActivity's pager with one zoomable image page per URL in imgs. instantiateItem
 * inflates a page, links its ZooomImageView to the pager, loads the URL through GlideUtls with an
 * empty placeholder, and wires a long press to the optional LongClickListener with a bitmap
 * captured from the view. Each page is keyed by its own root view, which destroyItem removes from
 * the container.
 */
package com.elrivia.be.act.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elrivia.be.R;
import com.elrivia.be.hyphenate.easeui.widget.NoViewPage;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ImageUtil;
import com.elrivia.be.widget.ZooomImageView;

public class ImageViewAdapter extends PagerAdapter {
    private Context context;
    private String[] imgs;
    /**
     * Optional; while it is null, a long press on a page does nothing.
     */
    LongClickListener longClickListener;
    private NoViewPage viewPager;
    interface LongClickListener{
        void longClick(Bitmap bitmap);
    }
    public ImageViewAdapter(Context context,String[]imgs,NoViewPage viewPager) {
        this.context = context;
        this.imgs=imgs;
        this.viewPager=viewPager;
    }
    public void setLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
    @Override
    public int getCount() {
        // One page per URL, so imgs must be non-null; an empty array gives an empty pager.
        return imgs.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough here.
        return view == object;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Called for pages that move beyond the offscreen limit; the view is added back by the
        // next instantiateItem call for that position.
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_imageview, container, false);
        ZooomImageView imageView=view.findViewById(R.id.image);
        imageView.setViewPager(viewPager);
        GlideUtls.loadIntoUseFitWidth(
                context,
                imgs[position],
                imageView,
                R.drawable.empty_rect);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    // The bitmap is read from the view at press time, so it shows the loaded image
                    // or, if loading has not finished, the placeholder.
                    longClickListener.longClick(ImageUtil.getViewBitmap(imageView));
                }
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
        container.addView(view);
        return view;
    }

    private Bitmap getBitmap(Context mContext, String url, int res) {
        final Bitmap[] resultBitmap = {null};
        RequestOptions options = new RequestOptions()
                .placeholder(res)
                .error(res)
                .fallback(res)
                .diskCacheStrategy(DiskCacheStrategy.ALL); //缓存全部图片，比如缓存一个网络图片，既缓存原图，又缓存修改后的图
        Glide.with(mContext)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap,
                                                Transition<? super Bitmap> transition) {
                        resultBitmap[0] = bitmap;
                    }
                });
        return resultBitmap[0];
    }
}
