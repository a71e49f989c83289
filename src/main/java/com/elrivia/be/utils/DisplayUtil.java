/*
 * Converts dp to whole pixels by the context's display density, rounding half up: 9 dp at 1.5
 * gives 14.
 */
package com.elrivia.be.utils;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
