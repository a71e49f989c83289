package com.elrivia.be.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the picture viewer; the zoomable pictures inside it are given this pager.
 */
public class NoViewPage extends ViewPager {

    public NoViewPage(Context context) {
        super(context);
    }

    public NoViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
