/*
 * Subclasses ScrollView only to forward each onScrollChanged call to one listener, after the
 * platform's own handling. With no listener set, it behaves like a plain ScrollView.
 */
package com.elrivia.be.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change (new x, new y, old x, old y) to its listener.
 */
public class ObserveScrollView extends ScrollView {

    public interface ScrollListener {
        /**
         * t minus oldt is positive when the scroll position moved down toward later content.
         */
        void scrollOritention(int l, int t, int oldl, int oldt);
    }

    private ScrollListener scrollListener;

    public ObserveScrollView(Context context) {
        super(context);
    }

    public ObserveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.scrollOritention(l, t, oldl, oldt);
        }
    }
}
