/*
 * Reads a maximum height once, at construction. On every measure it caps the height spec passed to
 * RecyclerView at that value, so a short list measures to its content and a long one stops at the
 * cap.
 */
package com.elrivia.be.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that grows with its content up to a maximum height (android:maxHeight in the
 * layout, else 160dp) and scrolls beyond it.
 */
public class MaxHeightRecyclerView extends RecyclerView {

    private int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        maxHeight = (int) (160 * context.getResources().getDisplayMetrics().density);
        if (attrs != null) {
            // Reads the platform attribute android:maxHeight from the layout attributes, keeping
            // the 160dp default when it is absent.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
            maxHeight = a.getDimensionPixelSize(0, maxHeight);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int mode = MeasureSpec.getMode(heightSpec);
        // An unspecified parent, such as a ScrollView, gets the cap itself; otherwise the smaller
        // of cap and parent size applies, so a cap of 480 with a parent of 300 gives 300. An exact
        // spec stays exact.
        int limit = mode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(maxHeight, MeasureSpec.getSize(heightSpec));
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(limit,
                mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
    }
}
