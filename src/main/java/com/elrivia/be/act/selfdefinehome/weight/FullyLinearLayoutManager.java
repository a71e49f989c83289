package com.elrivia.be.act.selfdefinehome.weight;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for a list inside a scrolling page: the list wraps all its rows, so the
 * page shows every row and does the scrolling.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        // LinearLayoutManager measures wrap_content lists by laying out every row (auto-measure).
        super(context);
    }
}
