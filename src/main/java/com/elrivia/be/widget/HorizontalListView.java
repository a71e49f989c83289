/*
 * Keeps one horizontal LinearLayout inside the scroll view and fills it with one view per adapter
 * item. setAdapter moves the data set observer from the old adapter to the new one. Every change
 * or invalidation clears the row and asks the adapter for all views again, so the cost grows with
 * the item count.
 */
package com.elrivia.be.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views side by side, scrolling sideways. The row is rebuilt whenever the
 * adapter reports a change.
 */
public class HorizontalListView extends HorizontalScrollView {

    private LinearLayout container;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering stops the old adapter's changes from rebuilding a row that no longer shows
        // its data.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillViews();
    }

    private void fillViews() {
        container.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so the adapter builds each view afresh and no views are
            // recycled.
            container.addView(adapter.getView(i, null, container));
        }
    }
}
