// Stand-in for LoopView of the cn.lib.common library module (cn.lib.common.loopview.LoopView): a
// wheel of text items. Dragging turns it; on release it settles on the nearest item and reports
// that index to the OnItemSelectedListener.
package cn.lib.common.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {

    private static final int VISIBLE_COUNT = 7;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final float mItemHeight;

    private List<String> mItems = new ArrayList<>();
    private boolean mLoop = true;
    private int mInitPosition;
    private int mSelected;
    private float mScrollY;
    private float mLastY;
    private OnItemSelectedListener mListener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(0xFFAFAFAF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterPaint.setTextSize(textSize);
        mCenterPaint.setColor(0xFF313131);
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.LTGRAY);
        mItemHeight = textSize * 2.4f;
    }

    public void setItems(List<String> items) {
        mItems = items == null ? new ArrayList<String>() : items;
        mSelected = clamp(mInitPosition);
        mScrollY = 0;
        invalidate();
    }

    public void setNotLoop() {
        mLoop = false;
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setInitPosition(int initPosition) {
        mInitPosition = initPosition;
        mSelected = clamp(initPosition);
        invalidate();
    }

    /** Moves the wheel to position without reporting it. */
    public void setCurrentPosition(int position) {
        if (mItems.isEmpty() || position < 0 || position >= mItems.size()) {
            return;
        }
        mSelected = position;
        mScrollY = 0;
        invalidate();
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(index, mItems.size() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (mItemHeight * VISIBLE_COUNT), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
        int steps = (int) Math.floor(mScrollY / mItemHeight);
        float rest = mScrollY - steps * mItemHeight;
        int size = mItems.size();
        for (int i = -VISIBLE_COUNT / 2 - 1; i <= VISIBLE_COUNT / 2 + 1; i++) {
            int index = mSelected + steps + i;
            if (mLoop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + i * mItemHeight - rest;
            Paint paint = Math.abs(y - centerY) < mItemHeight / 2 ? mCenterPaint : mTextPaint;
            canvas.drawText(mItems.get(index), x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                mScrollY += mLastY - event.getY();
                mLastY = event.getY();
                if (!mLoop) {
                    float min = -mSelected * mItemHeight;
                    float max = (mItems.size() - 1 - mSelected) * mItemHeight;
                    mScrollY = Math.max(min, Math.min(max, mScrollY));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int index = mSelected + Math.round(mScrollY / mItemHeight);
                int size = mItems.size();
                mSelected = mLoop ? ((index % size) + size) % size : clamp(index);
                mScrollY = 0;
                invalidate();
                if (mListener != null) {
                    mListener.onItemSelected(mSelected);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
