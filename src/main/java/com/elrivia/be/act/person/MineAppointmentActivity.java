/*
 * Shows the user's appointments in three tabs (phone, offline, video), each a paged list that can
 * be filtered by status (success, pending, failed). Each tab keeps its own cached list, committed
 * and tentative page numbers, status filter and three status counts, all chosen by currentFlag.
 * Clicks and pull gestures change that state and start DataGetAsyncTask for a page of orders or
 * DataNumGetAsyncTask for the counts, both on the application's executor. Their onPostExecute
 * callbacks merge results into the tab that asked and then redraw the list or the counters.
 * onResume reloads page 1 and the counts of the current tab, so the first load also happens there.
 */
package com.elrivia.be.act.person;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.index.ScheduleDetailActivity;
import com.elrivia.be.act.person.adapter.MineAppointmentAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.PatientOrderApi;
import com.elrivia.be.presenter.data.PreOrderData;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的预约
 */
public class MineAppointmentActivity extends BaseActivity {

    /**
     * Underlines for the three tabs; refreshRadioUI keeps exactly one visible, the one under
     * currentFlag's tab.
     */
    private View line1, line2, line3;
    private ImageView mTopLeftIv;
    /**
     * Tab labels: mRadioLeftTv is tab 0 (phone), mRadioRightTv is tab 1 (offline),
     * appoint_video_tv is tab 2 (video).
     */
    private TextView mRadioLeftTv, mRadioRightTv, appoint_video_tv;
    /**
     * Clickable status filter areas; a click sets the current tab's position to 1, 2 or 3 and
     * reloads its list.
     */
    private RelativeLayout mSuccessRL, mDoingRL, mFailedRL;
    private TextView mSuccessTv, mDoingTv, mFailedTv;
    /**
     * Only one of these is visible at a time: mEmptyRL with mEmptyTipTv's message when the current
     * tab's list is empty, otherwise mDataRL holding the list.
     */
    private RelativeLayout mEmptyRL, mDataRL;
    private TextView mEmptyTipTv;
    private ListView dataLv;
    private TextView mSuccessTopTv, mDoingTopTv, mFailedTopTv;
    /**
     * One adapter per tab, each replaced with a new instance on every refreshDataAdapter call.
     */
    MineAppointmentAdapter dataLeftAdapter;
    MineAppointmentAdapter dataRightAdapter;
    MineAppointmentAdapter dataVideoAdapter;
    /**
     * Per-tab cached rows; pages are appended here and the list is cleared only by a result whose
     * refreshType is 0 or 1.
     */
    List<PreOrderData> mData4ShowLeft = new ArrayList<>();
    List<PreOrderData> mData4ShowRight = new ArrayList<>();
    List<PreOrderData> mData4ShowVideo = new ArrayList<>();
    /**
     * Each tab has a committed page (pageNum*) and a requested page (pageTmpNum*); the request
     * only becomes committed in DataGetAsyncTask.onPostExecute on success, e.g. committed 3, load
     * more requests 4, and a failure leaves 3 so the next load more asks for 4 again.
     */
    private int pageNumLeft = 1, pageTmpNumLeft = 1;
    private int pageNumRight = 1, pageTmpNumRight = 1;
    private int pageNumVideo = 1, pageTmpNumVideo = 1;
    /**
     * Status counts per tab, filled by DataNumGetAsyncTask and shown by refreshNumUI; they stay 0
     * until a count request succeeds.
     */
    private int leftSuccessNum = 0;
    private int leftDoingNum = 0;
    private int leftFailedNum = 0;
    private int rightSuccessNum = 0;
    private int rightDoingNum = 0;
    private int rightFailedNum = 0;
    private int videoSuccessNum = 0;
    private int videoDoingNum = 0;
    private int videoFailedNum = 0;
    private SmartRefreshLayout refreshLayout;
    /**
     * currentFlag is the visible tab (0 phone, 1 offline, 2 video); each *Pos is that tab's status
     * filter, 0 for none and 1/2/3 for success/pending/failed, sent as-is to orderAppsGet.
     */
    private int currentFlag = 0, currentLeftPos = 0, currentRightPos = 0, currentVideoPos = 0;
    /**
     * Chooses finishRefresh or finishLoadMore when a list request ends; only the pull and
     * load-more listeners change it, so other requests reuse the last value.
     */
    private boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_mine_appoint);
        ((TextView) findViewById(R.id.title_tv)).setText("我的预约");
        // The three *TopTv views are the labels above the counters; refreshNumUI recolours them along with
        // the numbers.
        mSuccessTopTv = (TextView) findViewById(R.id.success_top_tv);
        mDoingTopTv = (TextView) findViewById(R.id.doing_top_tv);
        mFailedTopTv = (TextView) findViewById(R.id.failed_top_tv);
        // findViews must run before setViews and refreshRadioUI, which use the views it looks up.
        findViews();
        setViews();
        // Nothing is fetched here and refreshNumUI is not called; onResume, which follows
        // onCreate, starts the first loads.
        refreshRadioUI();
    }

    private void findViews() {
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        mRadioLeftTv = (TextView) findViewById(R.id.appoint_phone_tv);
        mRadioRightTv = (TextView) findViewById(R.id.appoint_offline_tv);
        appoint_video_tv = (TextView) findViewById(R.id.appoint_video_tv);
        mSuccessRL = (RelativeLayout) findViewById(R.id.appoint_success_rl);
        mDoingRL = (RelativeLayout) findViewById(R.id.appoint_doing_rl);
        mFailedRL = (RelativeLayout) findViewById(R.id.appoint_failed_rl);
        mSuccessTv = (TextView) findViewById(R.id.success_num_tv);
        mDoingTv = (TextView) findViewById(R.id.doing_num_tv);
        mFailedTv = (TextView) findViewById(R.id.failed_num_tv);
        mEmptyRL = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        mDataRL = (RelativeLayout) findViewById(R.id.rl_empty_none);
        mEmptyTipTv = (TextView) findViewById(R.id.tv_empty_tip);
        dataLv = (ListView) findViewById(R.id.data_xlv);
        refreshLayout = findViewById(R.id.refreshLayout);
        // The refresh layout supplies both gestures: pull down reloads page 1, pull up loads the
        // next page of the current tab.
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setEnableLoadMore(true);
        // Pull-to-refresh asks for page 1 of the current tab with refreshType "0", so the tab's
        // list is cleared before the new page is added.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            isRefresh = true;
            if (currentFlag == 0) {
                pageTmpNumLeft = 1;
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
            } else if (currentFlag == 1) {
                pageTmpNumRight = 1;
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
            } else {
                pageTmpNumVideo = 1;
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
            }
        });
        // Load more requests one past the committed page, e.g. pageNumLeft 2 gives pageTmpNumLeft
        // 3, and passes "2" so the rows are appended instead of replacing the list.
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            isRefresh = false;
            if (currentFlag == 0) {
                pageTmpNumLeft = pageNumLeft + 1;
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "2");
            } else if (currentFlag == 1) {
                pageTmpNumRight = pageNumRight + 1;
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "2");
            } else {
                pageTmpNumVideo = pageNumVideo + 1;
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "2");
            }
        });
    }

    /**
     * Every click target goes through the single onClick listener, which switches on the view id.
     */
    private void setViews() {
        mRadioLeftTv.setOnClickListener(onClick);
        mRadioRightTv.setOnClickListener(onClick);
        appoint_video_tv.setOnClickListener(onClick);
        mSuccessRL.setOnClickListener(onClick);
        mDoingRL.setOnClickListener(onClick);
        mFailedRL.setOnClickListener(onClick);
    }

    /**
     * Rebinds dataLv to the current tab's cached list with a fresh adapter whose type argument (2,
     * 3, 4) matches the type code that tab sends to the API, then toggles the empty and data
     * views.
     */
    private void refreshDataAdapter() {
        if (currentFlag == 0) {
            int size = mData4ShowLeft.size();
            dataLeftAdapter = new MineAppointmentAdapter(XHThis, mData4ShowLeft, 2);
            dataLv.setAdapter(dataLeftAdapter);
            dataLeftAdapter.notifyDataSetChanged();
        } else if (currentFlag == 1) {
            int size = mData4ShowRight.size();
            dataRightAdapter = new MineAppointmentAdapter(XHThis, mData4ShowRight, 3);
            dataLv.setAdapter(dataRightAdapter);
            dataRightAdapter.notifyDataSetChanged();
        } else {
            int size = mData4ShowVideo.size();
            dataVideoAdapter = new MineAppointmentAdapter(XHThis, mData4ShowVideo, 4);
            dataLv.setAdapter(dataVideoAdapter);
            dataVideoAdapter.notifyDataSetChanged();
        }
        // The empty message names the current tab; the list stays hidden whenever its cached rows
        // are empty.
        if (currentFlag == 0) {
            if (mData4ShowLeft.size() == 0) {
                mEmptyRL.setVisibility(View.VISIBLE);
                mDataRL.setVisibility(View.GONE);
                mEmptyTipTv.setText("暂无电话预约");
            } else {
                mEmptyRL.setVisibility(View.GONE);
                mDataRL.setVisibility(View.VISIBLE);
            }
        } else if (currentFlag == 1) {
            if (mData4ShowRight.size() == 0) {
                mEmptyRL.setVisibility(View.VISIBLE);
                mDataRL.setVisibility(View.GONE);
                mEmptyTipTv.setText("暂无线下预约");
            } else {
                mEmptyRL.setVisibility(View.GONE);
                mDataRL.setVisibility(View.VISIBLE);
            }
        } else if (currentFlag == 2) {
            if (mData4ShowVideo.size() == 0) {
                mEmptyRL.setVisibility(View.VISIBLE);
                mDataRL.setVisibility(View.GONE);
                mEmptyTipTv.setText("暂无视频预约");
            } else {
                mEmptyRL.setVisibility(View.GONE);
                mDataRL.setVisibility(View.VISIBLE);
            }
        }
        // Reinstalled on every rebind; pos indexes the current tab's list, which is the list the
        // adapter was just built from, so the row and the data stay aligned.
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                PreOrderData preOrderData = null;
                if (currentFlag == 0) {
                    preOrderData = mData4ShowLeft.get(pos);
                } else if (currentFlag == 1) {
                    preOrderData = mData4ShowRight.get(pos);
                } else {
                    preOrderData = mData4ShowVideo.get(pos);
                }
                if (preOrderData != null) {
                    Intent intent = new Intent(XHThis, ScheduleDetailActivity.class);
                    // The detail screen gets the order's pkid as a string extra under "itemId".
                    intent.putExtra("itemId", preOrderData.getPkid() + "");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Dispatches all clicks: back closes the screen, tab labels switch tabs, status areas change
     * the current tab's filter.
     */
    private View.OnClickListener onClick = view -> {
        switch (view.getId()) {
            case R.id.left_iv: {//返回
                finish();
                break;
            }
            // Re-clicking the current tab does nothing; otherwise the tab styling and counters
            // switch first, using the counts cached for this tab.
            case R.id.appoint_phone_tv: {
                if (currentFlag == 0) return;
                currentFlag = 0;
                refreshRadioUI();
                refreshNumUI();
                // An empty cached list triggers a fresh page 1 and a count request; a non-empty
                // one is only rebound, with no network call and no new counts.
                if (mData4ShowLeft.size() == 0) {
                    pageTmpNumLeft = 1;
                    new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
                    new DataNumGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
                } else {
                    refreshDataAdapter();
                }
                break;
            }
            case R.id.appoint_offline_tv: {
                if (currentFlag == 1) return;
                currentFlag = 1;
                refreshRadioUI();
                refreshNumUI();
                if (mData4ShowRight.size() == 0) {
                    pageTmpNumRight = 1;
                    new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
                    new DataNumGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
                } else {
                    refreshDataAdapter();
                }
                break;
            }
            case R.id.appoint_video_tv: {
                if (currentFlag == 2) return;
                currentFlag = 2;
                refreshRadioUI();
                refreshNumUI();
                if (mData4ShowVideo.size() == 0) {
                    pageTmpNumVideo = 1;
                    new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
                    new DataNumGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
                } else {
                    refreshDataAdapter();
                }
                break;
            }
            // Status clicks act on the current tab only; clicking the active status returns early,
            // so position 0 (no filter) is only the initial state and no click restores it.
            case R.id.appoint_success_rl: {
                if (currentFlag == 0) {
                    if (currentLeftPos == 1) return;
                    currentLeftPos = 1;
                    // A new filter restarts paging at page 1 and is highlighted via refreshNumUI
                    // before the request starts.
                    pageTmpNumLeft = 1;
                } else if (currentFlag == 1) {
                    if (currentRightPos == 1) return;
                    currentRightPos = 1;
                    pageTmpNumRight = 1;
                } else if (currentFlag == 2) {
                    if (currentVideoPos == 1) return;
                    currentVideoPos = 1;
                    pageTmpNumVideo = 1;
                }
                refreshNumUI();
                // refreshType "0" makes the result replace the tab's list rather than append to
                // it.
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
                break;
            }
            case R.id.appoint_doing_rl: {
                if (currentFlag == 0) {
                    if (currentLeftPos == 2) return;
                    currentLeftPos = 2;
                    pageTmpNumLeft = 1;
                } else if (currentFlag == 1) {
                    if (currentRightPos == 2) return;
                    currentRightPos = 2;
                    pageTmpNumRight = 1;
                } else {
                    if (currentVideoPos == 2) return;
                    currentVideoPos = 2;
                    pageTmpNumVideo = 1;
                }
                refreshNumUI();
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
                break;
            }
            case R.id.appoint_failed_rl: {
                if (currentFlag == 0) {
                    if (currentLeftPos == 3) return;
                    currentLeftPos = 3;
                    pageTmpNumLeft = 1;
                } else if (currentFlag == 1) {
                    if (currentRightPos == 3) return;
                    currentRightPos = 3;
                    pageTmpNumRight = 1;
                } else {
                    if (currentVideoPos == 3) return;
                    currentVideoPos = 3;
                    pageTmpNumVideo = 1;
                }
                refreshNumUI();
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
                break;
            }
        }
    };

    /**
     * Shows the current tab's three counts and colours them: the selected status number and label
     * use blue_36f, the others black_33 numbers and txt_999 labels.
     */
    private void refreshNumUI() {
        if (currentFlag == 0) {
            mSuccessTv.setText("" + leftSuccessNum);
            mDoingTv.setText("" + leftDoingNum);
            mFailedTv.setText("" + leftFailedNum);
            // With no filter selected (position 0), all three numbers and labels use the neutral
            // colours.
            if (currentLeftPos == 0) {
                mSuccessTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mDoingTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mFailedTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mSuccessTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mDoingTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mFailedTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
            } else if (currentLeftPos == 1) {
                mSuccessTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mDoingTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mFailedTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mSuccessTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mDoingTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mFailedTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
            } else if (currentLeftPos == 2) {
                mDoingTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mSuccessTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mFailedTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mDoingTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mSuccessTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mFailedTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
            } else if (currentLeftPos == 3) {
                mFailedTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mSuccessTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mDoingTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mFailedTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mSuccessTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mDoingTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
            }
        } else if (currentFlag == 1) {
            mSuccessTv.setText("" + rightSuccessNum);
            mDoingTv.setText("" + rightDoingNum);
            mFailedTv.setText("" + rightFailedNum);
            if (currentRightPos == 0) {
                mSuccessTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mDoingTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mFailedTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mSuccessTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mDoingTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mFailedTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
            } else if (currentRightPos == 1) {
                mSuccessTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mDoingTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mFailedTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mSuccessTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mDoingTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mFailedTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
            } else if (currentRightPos == 2) {
                mDoingTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mSuccessTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mFailedTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mDoingTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mSuccessTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mFailedTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
            } else if (currentRightPos == 3) {
                mFailedTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mSuccessTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mDoingTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mFailedTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mSuccessTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mDoingTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
            }
        } else {
            mSuccessTv.setText("" + videoSuccessNum);
            mDoingTv.setText("" + videoDoingNum);
            mFailedTv.setText("" + videoFailedNum);
            if (currentVideoPos == 0) {
                mSuccessTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mDoingTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mFailedTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mSuccessTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mDoingTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mFailedTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
            } else if (currentVideoPos == 1) {
                mSuccessTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mDoingTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mFailedTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mSuccessTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mDoingTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mFailedTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
            } else if (currentVideoPos == 2) {
                mDoingTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mSuccessTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mFailedTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mDoingTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mSuccessTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mFailedTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
            } else if (currentVideoPos == 3) {
                mFailedTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mSuccessTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mDoingTv.setTextColor(ContextCompat.getColor(XHThis, R.color.black_33));
                mFailedTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
                mSuccessTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
                mDoingTopTv.setTextColor(ContextCompat.getColor(XHThis, R.color.txt_999));
            }
        }

    }

    /**
     * Highlights the current tab's label in blue_36f with its underline visible, and greys the
     * other two labels with their underlines hidden but still taking up space.
     */
    private void refreshRadioUI() {
        if (currentFlag == 0) {
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.INVISIBLE);
            line3.setVisibility(View.INVISIBLE);
            mRadioLeftTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
            mRadioRightTv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
            appoint_video_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
        } else if (currentFlag == 1) {
            line2.setVisibility(View.VISIBLE);
            line1.setVisibility(View.INVISIBLE);
            line3.setVisibility(View.INVISIBLE);
            mRadioRightTv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
            mRadioLeftTv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
            appoint_video_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
        } else if (currentFlag == 2) {
            line3.setVisibility(View.VISIBLE);
            line1.setVisibility(View.INVISIBLE);
            line2.setVisibility(View.INVISIBLE);
            appoint_video_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.blue_36f));
            mRadioLeftTv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
            mRadioRightTv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
        }
    }

    /**
     * Runs on first start and whenever the screen returns to the foreground, such as after
     * ScheduleDetailActivity, reloading page 1 of the current tab only; the other tabs keep their
     * cached rows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currentFlag == 0) {
            pageTmpNumLeft = 1;
            new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
        } else if (currentFlag == 1) {
            pageTmpNumRight = 1;
            new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
        } else {
            pageTmpNumVideo = 1;
            new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
        }
        // Counts are requested for the current tab only, since DataNumGetAsyncTask takes its tab
        // from currentFlag at construction.
        new DataNumGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads one page of appointments for one tab and merges it into that tab's cached list, then
     * redraws if needed; params[0] is the refresh type as a string.
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        PatientOrderApi restApi = new PatientOrderApi();
        /**
         * Captured when the task is created on the UI thread, so the result goes into the tab that
         * asked even if the user switches tabs before it returns.
         */
        int flag = currentFlag;
        /**
         * Only 0 and 1 clear the list before adding the page; 2 appends to it.
         */
        int refreshType = 0;//0:刷新，2:加载更多

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A blocking loading dialog covers every list request; onPostExecute stops it on
            // success and failure alike.
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            String res = null;
            // params[0] must be a numeric string, e.g. "0" or "2".
            refreshType = Integer.valueOf(params[0].toString());
            // The tab's filter and requested page are read here in the background, when the
            // request is sent, not when the task was created.
            if (flag == 0) {
                res = restApi.orderAppsGet(2, currentLeftPos, pageTmpNumLeft);
            } else if (flag == 1) {
                res = restApi.orderAppsGet(3, currentRightPos, pageTmpNumRight);
            } else if (flag == 2) {
                res = restApi.orderAppsGet(4, currentVideoPos, pageTmpNumVideo);
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            // Ends whichever gesture indicator isRefresh names before the result is checked, so a
            // failed request also stops the spinner.
            if (isRefresh) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            // Only this exact string counts as success; any other result is shown to the user as a
            // toast.
            if (result.equals("Request Success")) {
                List<PreOrderData> listCur = restApi.getPreOrderList();
                // The requested page becomes committed here even when the page has no rows, e.g.
                // committed 2, an empty page 3 sets 3, and the next load more asks for 4.
                if (flag == 0) pageNumLeft = pageTmpNumLeft;
                else if (flag == 1) pageNumRight = pageTmpNumRight;
                else pageNumVideo = pageTmpNumVideo;
                // Clears the list only after a success, so a failed refresh keeps the old rows.
                if (refreshType == 0 || refreshType == 1) {
                    //刷新和切换TAB都要清空列表
                    if (flag == 0) mData4ShowLeft.clear();
                    else if (flag == 1) mData4ShowRight.clear();
                    else mData4ShowVideo.clear();
                }
                // A null or empty page adds nothing; with a clearing refreshType this leaves the
                // tab empty.
                if (listCur != null && listCur.size() > 0) {
                    if (flag == 0) mData4ShowLeft.addAll(listCur);
                    else if (flag == 1) mData4ShowRight.addAll(listCur);
                    else mData4ShowVideo.addAll(listCur);
                }
                // Visibility follows the visible tab (currentFlag), not the tab that asked (flag),
                // so a late result for a hidden tab still redraws the visible one.
                if (currentFlag == 0) {
                    if (mData4ShowLeft.size() == 0) {
                        mEmptyRL.setVisibility(View.VISIBLE);
                        mDataRL.setVisibility(View.GONE);
                        mEmptyTipTv.setText("暂无电话预约");
                    } else {
                        mEmptyRL.setVisibility(View.GONE);
                        mDataRL.setVisibility(View.VISIBLE);
                        refreshDataAdapter();
                    }
                } else if (currentFlag == 1) {
                    if (mData4ShowRight.size() == 0) {
                        mEmptyRL.setVisibility(View.VISIBLE);
                        mDataRL.setVisibility(View.GONE);
                        mEmptyTipTv.setText("暂无线下预约");
                    } else {
                        mEmptyRL.setVisibility(View.GONE);
                        mDataRL.setVisibility(View.VISIBLE);
                        refreshDataAdapter();
                    }
                } else if (currentFlag == 2) {
                    if (mData4ShowVideo.size() == 0) {
                        mEmptyRL.setVisibility(View.VISIBLE);
                        mDataRL.setVisibility(View.GONE);
                        mEmptyTipTv.setText("暂无视频预约");
                    } else {
                        mEmptyRL.setVisibility(View.GONE);
                        mDataRL.setVisibility(View.VISIBLE);
                        refreshDataAdapter();
                    }
                }
                // Both gestures are turned back on after every successful load.
                refreshLayout.setEnableRefresh(true);
                refreshLayout.setEnableLoadMore(true);
            } else {
                // On failure the page is not committed and the list is not touched; the result
                // text itself is the toast message.
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Fetches the success, pending and failed counts for one tab and stores them in that tab's
     * count fields; no loading dialog is shown.
     */
    private class DataNumGetAsyncTask extends AsyncTask<String, String, String> {
        PatientOrderApi restApi = new PatientOrderApi();
        /**
         * Captured at creation, like DataGetAsyncTask.flag, so the counts are stored for the tab
         * that asked.
         */
        int flag = currentFlag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String res = null;
            // Type codes 2, 3 and 4 match tabs 0, 1 and 2, the same codes orderAppsGet and the
            // adapters use.
            if (flag == 0) {
                res = restApi.appCountGet(2);
            } else if (flag == 1) {
                res = restApi.appCountGet(3);
            } else {
                res = restApi.appCountGet(4);
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                try {
                    // The response body is parsed as a JSON object; optInt gives 0 for a missing
                    // or non-numeric key, and a body that fails to parse leaves the counts
                    // unchanged.
                    String resCont = restApi.getDataContent();
                    JSONObject jsonObject = new JSONObject(resCont);
                    if (flag == 0) {
                        leftSuccessNum = jsonObject.optInt("success_num");
                        leftDoingNum = jsonObject.optInt("pend_num");
                        leftFailedNum = jsonObject.optInt("fail_num");
                    } else if (flag == 1) {
                        rightSuccessNum = jsonObject.optInt("success_num");
                        rightDoingNum = jsonObject.optInt("pend_num");
                        rightFailedNum = jsonObject.optInt("fail_num");
                    } else {
                        videoSuccessNum = jsonObject.optInt("success_num");
                        videoDoingNum = jsonObject.optInt("pend_num");
                        videoFailedNum = jsonObject.optInt("fail_num");
                    }
                } catch (Exception e) {

                }
                // Runs even if parsing threw, and shows the current tab's counts, which are the
                // stored ones only when the tab has not changed.
                refreshNumUI();
            } else {
                // A failed count request keeps the previous counts and shows the result text as a
                // toast.
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

}
