/*
 * Sets each item's offsets. A horizontal LinearLayoutManager is treated as a row of items.
 * Anything else is treated as a grid of spanCount columns; spanCount is 1 for a vertical list or
 * any other layout manager. Columns are found from the adapter position alone, so every item is
 * assumed to take one span.
 */
package com.elrivia.be.act.drughouse.bean;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the items of a list or grid: horizontalSpace between columns (or between the
 * items of a sideways list), verticalSpace between rows. includeEdge also puts the gaps on the
 * outer sides.
 */
public class MyGridDivider extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;
    private final boolean includeEdge;

    public MyGridDivider(int horizontalSpace, int verticalSpace, boolean includeEdge) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // An item that is being removed has no adapter position, so its offsets are left as they
        // are.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int spanCount = 1;
        boolean horizontalList = false;
        // GridLayoutManager is a subclass of LinearLayoutManager, so it is checked first. A
        // horizontal grid therefore takes the grid branch.
        if (manager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) manager).getSpanCount();
        } else if (manager instanceof LinearLayoutManager) {
            horizontalList = ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
        }
        if (horizontalList) {
            // Puts a gap before every item except the first. With includeEdge the first item also
            // gets one, and the last gets a trailing gap. verticalSpace is not used in this case.
            outRect.left = position > 0 || includeEdge ? horizontalSpace : 0;
            if (includeEdge && position == state.getItemCount() - 1) {
                outRect.right = horizontalSpace;
            }
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            // The item's share of the gaps shrinks by column. With span 3 and space 30, the
            // left/right offsets are 30/10, 20/20 and 10/30, so every gap is 30 and each item
            // gives up 40. Integer division can be off by a pixel when the space does not divide
            // evenly.
            outRect.left = horizontalSpace - column * horizontalSpace / spanCount;
            outRect.right = (column + 1) * horizontalSpace / spanCount;
            // With includeEdge, only the first row gets a top gap, and every row gets a bottom
            // gap.
            if (position < spanCount) {
                outRect.top = verticalSpace;
            }
            outRect.bottom = verticalSpace;
        } else {
            // With span 3 and space 30, the left/right offsets are 0/20, 10/10 and 20/0, so the
            // gaps between columns are 30 and the outer sides get none.
            outRect.left = column * horizontalSpace / spanCount;
            outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
            // Every row except the first gets a top gap, so there is no space above the first row
            // or below the last.
            if (position >= spanCount) {
                outRect.top = verticalSpace;
            }
        }
    }
}
