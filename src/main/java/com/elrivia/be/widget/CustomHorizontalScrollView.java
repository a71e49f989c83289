/*
 * Subclasses HorizontalScrollView only to pass each scroll position change to one listener,
 * together with the view itself. A listener shared by several of these views can therefore tell
 * which one moved and scroll the others to match.
 */
package com.elrivia.be.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports its scroll changes, so other rows can follow it.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    public interface OnCustomScrollChangeListener {
        void onCustomScrollChange(CustomHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private OnCustomScrollChangeListener onCustomScrollChangeListener;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCustomScrollChangeListener(OnCustomScrollChangeListener listener) {
        this.onCustomScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The platform handling runs first, so it is finished before the listener reacts, which
        // may include scrolling other views.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onCustomScrollChangeListener != null) {
            onCustomScrollChangeListener.onCustomScrollChange(this, l, t, oldl, oldt);
        }
    }
}
