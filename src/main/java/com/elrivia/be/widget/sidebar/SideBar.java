/*
 * Draws 27 labels in equal-height cells down the view and turns touches into a selected cell.
 * onTouchEvent maps the finger's y to a cell index and stores it in selectedIndex, which onDraw
 * reads to colour that label. Lifting the finger or cancelling the gesture clears the selection.
 */
package com.elrivia.be.widget.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index on the side of a contact list (A to Z, then #). Touching or sliding over it
 * reports the letter under the finger, with its index.
 */
public class SideBar extends View {

    public interface ISideBarSelectCallBack {
        void onSelectStr(int index, String selectStr);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ISideBarSelectCallBack callBack;
    /**
     * -1 means no cell is selected, so onDraw colours no label as selected.
     */
    private int selectedIndex = -1;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 12 is multiplied by scaledDensity to turn it into pixels that follow the user's font
        // scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnStrSelectCallBack(ISideBarSelectCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selectedIndex ? Color.parseColor("#3A7BF7") : Color.parseColor("#666666"));
            // The baseline sits at the cell's middle plus a third of the text size, which roughly
            // centres each letter in its cell. For example, with a height of 540 each cell is 20,
            // so "A" is drawn at 10 + textSize/3.
            float y = cellHeight * i + cellHeight / 2 + paint.getTextSize() / 3;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            selectedIndex = -1;
            invalidate();
            return true;
        }
        // Before layout the height is 0, and the division below would have nothing to divide by.
        if (getHeight() <= 0) {
            return true;
        }
        // For example, with a height of 540 and y = 100, the result is 100/540*27 = 5.0, so index
        // 5 is "F".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // A finger dragged above or below the view gives a negative index or one of 27 or more, so
        // the index is clamped to A or #.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // The callback fires only when the cell changes, so sliding within one letter reports it
        // once.
        if (index != selectedIndex) {
            selectedIndex = index;
            invalidate();
            if (callBack != null) {
                callBack.onSelectStr(index, LETTERS[index]);
            }
        }
        return true;
    }
}
