// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a
// layout around one content view. A downward drag while the content is at its top, released past
// the header height, starts a refresh; an upward drag while the content is at its end starts a
// load-more when that is enabled. finishRefresh/finishLoadMore end them.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int STATE_NONE = 0, STATE_REFRESHING = 1, STATE_LOADING = 2;
    /**
     * The drag follows the finger at a fixed half rate here, while the library damps it more the
     * further it is pulled.
     */
    private static final float DRAG_RATE = 0.5f;

    private ClassicsHeader mHeader;
    private ClassicsFooter mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    // Once the caller sets load-more itself, a footer or listener no longer switches it on.
    private boolean mManualLoadMore = false;

    private int mState = STATE_NONE;
    private final int mTouchSlop;
    private final int mThreshold;
    private float mDownY;
    // +1 while dragging the header down, -1 while dragging the footer up, 0 otherwise
    private int mDragDir;
    private float mOffset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The trigger distance is a fixed 60 dp here, whatever the header's height, while the
        // library takes it from the measured header height.
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public RefreshLayout setRefreshHeader(ClassicsHeader header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return this;
    }

    public RefreshLayout setRefreshFooter(ClassicsFooter footer) {
        if (mFooter != null) {
            removeView(mFooter);
        }
        mFooter = footer;
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mEnableLoadMore = mEnableLoadMore || !mManualLoadMore;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(() -> {
            if (mState == STATE_REFRESHING) {
                mState = STATE_NONE;
                if (mHeader != null) {
                    // The finish text is set and the header is hidden in the same step, so it is
                    // not seen; the library shows it briefly and animates the header closed.
                    mHeader.setText(ClassicsHeader.REFRESH_HEADER_FINISH);
                }
                resetOffset();
            }
        }, Math.max(0, delayed));
        return this;
    }

    /** Ends a refresh; the header tells whether it failed. */
    @Override
    public RefreshLayout finishRefresh(boolean success) {
        finishRefresh(0);
        // The header is already hidden when this text is set, because the reset posted just above
        // runs first, unlike the library, which shows the failed state before closing.
        if (!success && mHeader != null) post(() -> mHeader.setText(ClassicsHeader.REFRESH_HEADER_FAILED));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        postDelayed(() -> {
            if (mState == STATE_LOADING) {
                mState = STATE_NONE;
                if (mFooter != null) {
                    mFooter.setText(ClassicsFooter.REFRESH_FOOTER_FINISH);
                }
                resetOffset();
            }
        }, Math.max(0, delayed));
        return this;
    }

    /** Ends a load-more; the footer tells whether it failed. */
    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        finishLoadMore(0);
        // As with the header, the footer is already hidden when this failure text is set.
        if (!success && mFooter != null) post(() -> mFooter.setText(ClassicsFooter.REFRESH_FOOTER_FAILED));
        return this;
    }

    /** The first child that is neither the header nor the footer. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    private boolean canStartDrag(float dy) {
        if (mState != STATE_NONE) {
            return false;
        }
        View content = getContent();
        if (dy > mTouchSlop && mEnableRefresh && (content == null || !content.canScrollVertically(-1))) {
            mDragDir = 1;
        } else if (dy < -mTouchSlop && mEnableLoadMore && (content == null || !content.canScrollVertically(1))) {
            mDragDir = -1;
        }
        return mDragDir != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDir = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDragDir != 0 || canStartDrag(ev.getY() - mDownY);
            default:
                return mDragDir != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDir = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mDragDir == 0 && !canStartDrag(dy)) {
                    return true;
                }
                moveTo(mDragDir > 0 ? Math.max(0, dy) * DRAG_RATE : Math.min(0, dy) * DRAG_RATE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(mOffset) >= mThreshold;
                if (released && mDragDir > 0) {
                    startRefresh();
                } else if (released && mDragDir < 0) {
                    startLoadMore();
                } else if (mDragDir != 0) {
                    resetOffset();
                }
                mDragDir = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void moveTo(float offset) {
        mOffset = offset;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        boolean past = Math.abs(offset) >= mThreshold;
        if (offset > 0 && mHeader != null) {
            mHeader.setVisibility(VISIBLE);
            mHeader.setText(past ? ClassicsHeader.REFRESH_HEADER_RELEASE : ClassicsHeader.REFRESH_HEADER_PULLING);
        } else if (offset < 0 && mFooter != null) {
            mFooter.setVisibility(VISIBLE);
            mFooter.setText(past ? ClassicsFooter.REFRESH_FOOTER_RELEASE : ClassicsFooter.REFRESH_FOOTER_PULLING);
        }
    }

    private void startRefresh() {
        mState = STATE_REFRESHING;
        moveTo(mThreshold);
        if (mHeader != null) {
            mHeader.setText(ClassicsHeader.REFRESH_HEADER_REFRESHING);
        }
        if (mRefreshListener != null) {
            // The listener is called at once on release here, while the library first animates the
            // header to its refresh position.
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        mState = STATE_LOADING;
        moveTo(-mThreshold);
        if (mFooter != null) {
            mFooter.setText(ClassicsFooter.REFRESH_FOOTER_LOADING);
        }
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private void resetOffset() {
        mOffset = 0;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(0);
        }
        if (mHeader != null) {
            mHeader.setVisibility(GONE);
        }
        if (mFooter != null) {
            mFooter.setVisibility(GONE);
        }
    }
}
