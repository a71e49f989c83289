// Stand-in for SlideAndDragListView (com.yydcdut.sdlv.SlideAndDragListView): a ListView whose rows
// can be dragged into a new order while an OnDragDropListener is set. A long press picks a row up
// (onDragViewStart), each row it is dragged over moves it there (onDragDropViewMoved, then the
// adapter is told), and releasing drops it (onDragViewDown).
package com.yydcdut.sdlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SlideAndDragListView extends ListView {

    public interface OnDragDropListener {
        void onDragViewStart(int beginPosition);

        void onDragDropViewMoved(int fromPosition, int toPosition);

        void onDragViewDown(int finalPosition);
    }

    private Menu mMenu;
    private OnDragDropListener mOnDragDropListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mDragPosition = INVALID_POSITION;
    private boolean mDragging;
    private final Runnable mStartDrag = this::startDrag;

    public SlideAndDragListView(Context context) {
        this(context, null);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(Menu menu) {
        mMenu = menu;
    }

    public void setOnDragDropListener(OnDragDropListener listener) {
        mOnDragDropListener = listener;
    }

    private void startDrag() {
        if (mOnDragDropListener == null || mDragPosition == INVALID_POSITION) {
            return;
        }
        mDragging = true;
        mOnDragDropListener.onDragViewStart(mDragPosition);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mDragPosition = pointToPosition((int) mDownX, (int) mDownY);
                if (mOnDragDropListener != null && mDragPosition != INVALID_POSITION) {
                    postDelayed(mStartDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (to != INVALID_POSITION && to != mDragPosition) {
                        mOnDragDropListener.onDragDropViewMoved(mDragPosition, to);
                        mDragPosition = to;
                        notifyAdapter();
                    }
                    return true;
                }
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    removeCallbacks(mStartDrag);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mStartDrag);
                if (mDragging) {
                    mDragging = false;
                    if (mOnDragDropListener != null) {
                        mOnDragDropListener.onDragViewDown(mDragPosition);
                    }
                    notifyAdapter();
                    // The press became a drag, so the row gets no click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void notifyAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}
