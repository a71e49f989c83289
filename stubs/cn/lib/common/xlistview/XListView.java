// Stand-in for XListView of the cn.lib.common library module (cn.lib.common.xlistview.XListView):
// a ListView with a pull-to-refresh header (always list position 0) and a load-more footer.
// Pulling the header down past its height and releasing calls onRefresh; pulling up at the end
// of the list, or a click on the footer, calls onLoadMore. stopRefresh/stopLoadMore end them.
package cn.lib.common.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListViewListener;

    private LinearLayout mHeaderView;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private TextView mFooterView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;

    private final int mThreshold;
    private float mLastY = -1;
    private int mHeaderHeight;
    private int mFooterPull;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText("下拉刷新");
        mHeaderTime = new TextView(context);
        mHeaderView.addView(mHeaderHint);
        mHeaderView.addView(mHeaderTime);
        mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeaderView, null, false);

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setMinHeight(mThreshold);
        mFooterView.setText("查看更多");
        mFooterView.setVisibility(GONE);
        mFooterView.setOnClickListener(v -> startLoadMore());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after the header, so it stays the last row.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooterView.setVisibility(GONE);
        } else {
            mPullLoading = false;
            mFooterView.setText("查看更多");
            mFooterView.setVisibility(VISIBLE);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setText("查看更多");
        }
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = Math.max(0, height);
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.height = mHeaderHeight;
        mHeaderView.setLayoutParams(lp);
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mFooterPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderHeight > 0 || deltaY > 0)) {
                    setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
                    mHeaderHint.setText(mHeaderHeight >= mThreshold ? "松开刷新数据" : "下拉刷新");
                    setSelection(0);
                    return true;
                } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (mFooterPull > 0 || deltaY < 0)) {
                    mFooterPull = Math.max(0, mFooterPull - (int) (deltaY / OFFSET_RADIO));
                    mFooterView.setText(mFooterPull >= mThreshold ? "松开载入更多" : "查看更多");
                }
                break;
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && mHeaderHeight > 0 && !mPullRefreshing) {
                    if (mEnablePullRefresh && mHeaderHeight >= mThreshold) {
                        mPullRefreshing = true;
                        mHeaderHint.setText("正在加载...");
                        setHeaderHeight(mThreshold);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (mFooterPull >= mThreshold) {
                    startLoadMore();
                } else if (!mPullLoading && mEnablePullLoad) {
                    mFooterView.setText("查看更多");
                }
                mFooterPull = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
