/*
 * Draws one dashed line along the longer side of the view, centred across the shorter side.
 * Colour, stroke width and dash lengths are fixed once in init from the screen density. onDraw
 * rebuilds the path from the current size on every draw.
 */
package com.elrivia.be.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dashed divider: drawn along the view's longer side, through its middle.
 */
public class DashLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public DashLineView(Context context) {
        super(context);
        init();
    }

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#DDDDDD"));
        // The stroke is at least one pixel wide, so the line stays visible on screens with a
        // density below 1.
        paint.setStrokeWidth(Math.max(1f, density));
        // Dash and gap scale with density: on a density-2 screen that is an 8px dash, then a 6px
        // gap.
        paint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        // A square view counts as horizontal.
        if (getWidth() >= getHeight()) {
            path.moveTo(0, getHeight() / 2f);
            path.lineTo(getWidth(), getHeight() / 2f);
        } else {
            path.moveTo(getWidth() / 2f, 0);
            path.lineTo(getWidth() / 2f, getHeight());
        }
        canvas.drawPath(path, paint);
    }
}
