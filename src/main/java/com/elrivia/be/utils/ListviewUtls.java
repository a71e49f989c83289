/*
 * Measures every adapter row, adds their heights plus the dividers, and writes the total into the
 * ListView's layout params.
 */
package com.elrivia.be.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a ListView that sits inside another scrolling list so that all its rows show.
 */
public class ListviewUtls {

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Zero specs are UNSPECIFIED, so each row reports its natural height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) return;
        // n rows have n-1 dividers: 3 rows of 100 px with 2 px dividers give 304; no rows give 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
