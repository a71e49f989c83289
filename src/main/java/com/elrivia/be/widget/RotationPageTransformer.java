package com.elrivia.be.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page turn effect of the image viewer: a page leaving or entering is turned a little around its
 * bottom centre and shrunk slightly.
 */
public class RotationPageTransformer implements ViewPager.PageTransformer {

    private static final float MAX_ROTATION = 15f;
    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1 || position > 1) {
            page.setRotation(0);
            page.setScaleX(1);
            page.setScaleY(1);
            return;
        }
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight());
        page.setRotation(MAX_ROTATION * position);
        float scale = 1 - (1 - MIN_SCALE) * Math.abs(position);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
