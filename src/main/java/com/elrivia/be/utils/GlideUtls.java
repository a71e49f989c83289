/*
 * Every public method ends up in request(), which starts a Glide load of the URL and adds
 * placeholder drawables only for a nonzero resource id. The method then adds a crop or
 * transformation and loads the result into the ImageView. Several methods are alternate names or
 * argument orders that delegate to another one. The rounded-corner methods convert dp radii to
 * pixels with DisplayUtil.dip2px before building the transformation. loadIntoUseFitWidth also
 * attaches a listener that resizes the view once the image arrives.
 */
package com.elrivia.be.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Loads images by URL into the views the screens pass, with Glide. A placeholder, when given,
 * shows while loading and when the URL is empty or fails. Radii are in dp.
 */
public class GlideUtls {

    private static RequestBuilder<Drawable> request(Context context, String url, int placeholder) {
        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        // A resource id of 0 is never a valid Android resource, so it serves as the value for "no
        // placeholder".
        if (placeholder != 0) {
            // The same drawable is used while loading, after a failed load, and when the model is
            // null.
            builder = builder.placeholder(placeholder).error(placeholder).fallback(placeholder);
        }
        return builder;
    }

    /**
     * glidePic, glidePhotos and the three-argument glideCommonPhotos make the same call with no
     * placeholder; only their names differ.
     */
    public static void glidePic(Context context, String url, ImageView imageView) {
        request(context, url, 0).into(imageView);
    }

    public static void glidePics(Context context, String url, ImageView imageView, int placeholder) {
        request(context, url, placeholder).into(imageView);
    }

    public static void glidePhotos(Context context, String url, ImageView imageView) {
        request(context, url, 0).into(imageView);
    }

    public static void glideCommonPhotos(Context context, String url, ImageView imageView) {
        request(context, url, 0).into(imageView);
    }

    public static void glideCommonPhotos(Context context, String url, ImageView imageView, int placeholder) {
        request(context, url, placeholder).into(imageView);
    }

    /**
     * Cropped to a circle (head pictures, logos).
     */
    public static void glideCirclePic(Context context, String url, ImageView imageView) {
        // Passes 0, so no placeholder is set.
        glideCirclePic(context, url, imageView, 0);
    }

    public static void glideCirclePic(Context context, String url, ImageView imageView, int placeholder) {
        request(context, url, placeholder).circleCrop().into(imageView);
    }

    /**
     * Cropped to fill the view, with corners rounded by radius dp.
     */
    public static void glideCirclePic(Context context, String url, ImageView imageView, int placeholder, int radius) {
        // Shares the circle-crop name, but this overload rounds the corners of a center-cropped
        // image instead of cutting a circle.
        loadRoundedCorners(context, url, imageView, placeholder, radius);
    }

    public static void loadRoundedCorners(Context context, String url, ImageView imageView, int placeholder, int radius) {
        // CenterCrop runs first, so the corners are rounded on the final cropped shape. Math.max
        // keeps the pixel radius at least 1, because Glide's RoundedCorners rejects 0 or less; a
        // radius of 0 dp gives a 1-pixel rounding.
        request(context, url, placeholder)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(DisplayUtil.dip2px(context, radius), 1)))
                .into(imageView);
    }

    /**
     * Same as loadRoundedCorners with the placeholder before the URL; it only reorders the
     * arguments.
     */
    public static void loadRoundedCorners(Context context, int placeholder, String url, ImageView imageView, int radius) {
        loadRoundedCorners(context, url, imageView, placeholder, radius);
    }

    /**
     * Each corner rounded by its own radius in dp (top-left, top-right, bottom-right,
     * bottom-left).
     */
    public static void glideFourRadiusPic(Context context, String url, ImageView imageView, int placeholder,
                                          int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // Unlike loadRoundedCorners, there is no minimum here: each converted radius goes straight
        // to GranularRoundedCorners.
        request(context, url, placeholder)
                .transform(new CenterCrop(), new GranularRoundedCorners(
                        DisplayUtil.dip2px(context, topLeft), DisplayUtil.dip2px(context, topRight),
                        DisplayUtil.dip2px(context, bottomRight), DisplayUtil.dip2px(context, bottomLeft)))
                .into(imageView);
    }

    /**
     * Shows the whole image at the view's width; the view's height follows the image's shape.
     */
    public static void loadIntoUseFitWidth(Context context, String url, ImageView imageView, int placeholder) {
        request(context, url, placeholder).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide go on and show the error drawable as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Content width without horizontal padding; it is 0 or less before the view is
                // laid out, and the check below then leaves the height unchanged.
                int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                if (width > 0 && resource.getIntrinsicWidth() > 0) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    if (params != null) {
                        // Height follows the image's aspect ratio: a content width of 300 with a
                        // 600x400 image gives 200, plus top and bottom padding.
                        params.height = Math.round(width * (float) resource.getIntrinsicHeight() / resource.getIntrinsicWidth())
                                + imageView.getPaddingTop() + imageView.getPaddingBottom();
                        imageView.setLayoutParams(params);
                    }
                }
                // Returning false lets Glide still put the drawable into the view after the
                // resize.
                return false;
            }
        }).into(imageView);
    }

    /**
     * Another name for loadIntoUseFitWidth with the same arguments.
     */
    public static void loadPicsFitWidth(Context context, String url, ImageView imageView, int placeholder) {
        loadIntoUseFitWidth(context, url, imageView, placeholder);
    }
}
