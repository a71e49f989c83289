/*
 * Shows one of two paged lists, switched by two tabs: tab 0 holds MedicalCheckPlanBean rows from
 * getMedicalCheckPlanList, and tab 1 holds FollowItemBean rows from getMedicalCheckList. Both tabs
 * share the page, size and isRefresh fields. A pull-down, a tab switch, onResume or a sent
 * reminder resets them to page 1 and calls getData, which picks the request by curTabPos, while a
 * pull-up advances page. Each request snapshots the tab, refresh mode and page, so a reply that
 * comes back after the tab changed only stops its spinner. Row callbacks open PlanDetailActivity
 * or ChatActivity, or call sendRemind.
 */
package com.elrivia.be.act.followup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.followup.adapter.FollowPlanAdapter;
import com.elrivia.be.act.followup.adapter.MedicalPlanAdapter;
import com.elrivia.be.act.followup.bean.FollowItemBean;
import com.elrivia.be.act.followup.bean.FollowUpHomeBean;
import com.elrivia.be.act.followup.bean.MedicalCheckPlanBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.chatui.ui.ChatActivity;
import com.elrivia.be.utils.ListUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 随访计划: tab 0 lists the doctor's follow-up plans (Patient/MedicalCheckPlanList), tab 1 the
 * patients' next follow-ups with their check state (Patient/MedicalCheckList), where a reminder
 * can be sent or a chat opened. The "curTabPos" extra (int) picks the first tab shown; check
 * notices open tab 1. 新增 starts a new plan.
 */
public class FollowPlanListActivity extends BaseActivity implements View.OnClickListener {

    private TextView tab0_tv, tab1_tv;
    private View tab0_line, tab1_line;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Shown instead of recyclerView when the current tab's list is empty; refreshEmpty toggles
     * both.
     */
    private View empty;
    /**
     * Both adapters are built once in setViews, and changeTabUI attaches the one that matches
     * curTabPos.
     */
    private MedicalPlanAdapter planAdapter;
    private FollowPlanAdapter followAdapter;
    /**
     * Backing list of tab 0, kept while tab 1 shows, so switching back shows the old rows until
     * the page-1 reply clears them.
     */
    private List<MedicalCheckPlanBean> planList = new ArrayList<>();
    private List<FollowItemBean> followList = new ArrayList<>();
    /**
     * Any value but 0 makes getData load tab 1's list, and changeTabUI then attaches
     * followAdapter.
     */
    private int curTabPos = 0;
    /**
     * A 1-based page number sent as pageindex; both tabs share it, which is why every tab switch
     * resets it to 1.
     */
    private int page = 1;
    /**
     * Sent as pagesize on every list request.
     */
    private int size = 20;
    /**
     * True when the next reply replaces the list, false when it appends; each request reads it
     * once when it starts.
     */
    private boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.follow_plan_list_activity);
        // Read before setViews so that changeTabUI attaches the right adapter and highlight for
        // the starting tab; it defaults to 0.
        curTabPos = getIntent().getIntExtra("curTabPos", 0);
        findViews();
        setViews();
    }

    private void findViews() {
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("随访计划");
        TextView right_tv = findViewById(R.id.right_tv);
        right_tv.setText("新增");
        // The 新增 button and both tabs share onClick, which dispatches on the view id.
        right_tv.setOnClickListener(this);
        findViewById(R.id.tab0).setOnClickListener(this);
        findViewById(R.id.tab1).setOnClickListener(this);
        tab0_tv = findViewById(R.id.tab0_tv);
        tab1_tv = findViewById(R.id.tab1_tv);
        tab0_line = findViewById(R.id.tab0_line);
        tab1_line = findViewById(R.id.tab1_line);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        empty = findViewById(R.id.empty);
    }

    private void setViews() {
        planAdapter = new MedicalPlanAdapter(XHThis);
        // Tab 0 rows open the plan detail; tab 1's seeDetail reaches the same screen with that
        // row's own planId.
        planAdapter.setItemClickListener(pos -> goPlanDetail(planList.get(pos).getPlanId()));
        followAdapter = new FollowPlanAdapter(XHThis);
        // Each callback checks pos against followList, so a position from a row that is gone after
        // a reload does nothing.
        followAdapter.setSendLister(new FollowPlanAdapter.SendLister() {
            @Override
            public void sendNotice(int pos) {
                if (pos >= 0 && pos < followList.size()) {
                    sendRemind(followList.get(pos));
                }
            }

            @Override
            public void goChat(int pos) {
                if (pos >= 0 && pos < followList.size()) {
                    // The chat screen loads the conversation of this patient itself.
                    Intent intent = new Intent(XHThis, ChatActivity.class);
                    // getMid returns an int, so the extra is stored as an int.
                    intent.putExtra("hz_mid", followList.get(pos).getMid());
                    intent.putExtra("chatType", 1);
                    intent.putExtra("EXTRA_Chat_Get", true);
                    startActivity(intent);
                }
            }

            @Override
            public void seeDetail(int pos) {
                if (pos >= 0 && pos < followList.size()) {
                    goPlanDetail(followList.get(pos).getPlanId());
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(XHThis));
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        // A pull-down restarts at page 1 and replaces the list.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            page = 1;
            getData();
        });
        // A pull-up asks for the next page and appends to the list; if it fails, onError moves
        // page back.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isRefresh = false;
            page++;
            getData();
        });
        // Only sets the adapter and highlight here; the first load comes from onResume, which runs
        // after onCreate.
        changeTabUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plans may have been added or edited on the screens opened from here.
        isRefresh = true;
        page = 1;
        getData();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.right_tv) {
            startActivity(new Intent(XHThis, AddFollowPlanActivity.class));
        } else if (id == R.id.tab0 || id == R.id.tab1) {
            int pos = id == R.id.tab0 ? 0 : 1;
            // Tapping the tab already shown neither swaps adapters nor reloads.
            if (pos == curTabPos) {
                return;
            }
            curTabPos = pos;
            // The adapter is swapped before the request, so the new tab shows its rows from the
            // last load, or the empty view, until the reply arrives.
            changeTabUI();
            isRefresh = true;
            page = 1;
            getData();
        }
    }

    private void changeTabUI() {
        tab0_tv.setTextColor(ContextCompat.getColor(XHThis, curTabPos == 0 ? R.color.color_main : R.color.text_black));
        tab1_tv.setTextColor(ContextCompat.getColor(XHThis, curTabPos == 1 ? R.color.color_main : R.color.text_black));
        // INVISIBLE rather than GONE keeps the underline's space, so the tab row does not shift
        // when the selection moves.
        tab0_line.setVisibility(curTabPos == 0 ? View.VISIBLE : View.INVISIBLE);
        tab1_line.setVisibility(curTabPos == 1 ? View.VISIBLE : View.INVISIBLE);
        recyclerView.setAdapter(curTabPos == 0 ? planAdapter : followAdapter);
        refreshEmpty();
    }

    private void goPlanDetail(String planId) {
        startActivity(new Intent(XHThis, PlanDetailActivity.class).putExtra("planId", planId));
    }

    private void getData() {
        if (curTabPos == 0) {
            getMedicalCheckPlanList();
        } else {
            getMedicalCheckList();
        }
    }

    /**
     * Stops the indicator that the request started, the header for a refresh and the footer for a
     * load-more; both callbacks call it before the tab check, so a dropped reply still stops its
     * spinner.
     */
    private void finishLoading(boolean refresh) {
        if (refresh) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Checks only the current tab's list; e.g. on tab 1 with followList empty and planList full,
     * the empty view shows and the list hides.
     */
    private void refreshEmpty() {
        boolean isEmpty = curTabPos == 0 ? ListUtils.isEmpty(planList) : ListUtils.isEmpty(followList);
        empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds the query for a list request; e.g. requestPage 3 gives pageindex=3 and pagesize=20.
     */
    private Map<String, Object> pageParams(int pageIndex) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageindex", pageIndex);
        params.put("pagesize", size);
        return params;
    }

    // 随访计划列表
    private void getMedicalCheckPlanList() {
        // Snapshot of the state at request time, because the callbacks run later, when a pull, a
        // tab switch or onResume may have changed these fields.
        final int tab = curTabPos;
        final boolean refresh = isRefresh;
        final int requestPage = page;
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getMedicalCheckPlanList(pageParams(requestPage))
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<MedicalCheckPlanBean>>(XHThis, false, "加载中") {
                            @Override
                            public void onNext(List<MedicalCheckPlanBean> data) {
                                super.onNext(data);
                                finishLoading(refresh);
                                // The tab changed while the request ran, and the switch already
                                // started a page-1 load for the new tab, so these rows are
                                // dropped.
                                if (tab != curTabPos) {
                                    return;
                                }
                                // A refresh replaces the list and a load-more appends to it; e.g.
                                // 20 rows plus a page-2 reply of 5 rows gives 25.
                                if (refresh) {
                                    planList.clear();
                                }
                                // A null or empty page adds nothing, and page keeps its advanced
                                // value.
                                if (!ListUtils.isEmpty(data)) {
                                    planList.addAll(data);
                                }
                                refreshEmpty();
                                planAdapter.setNewData(planList);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                finishLoading(refresh);
                                // Undoes the load-more advance so the next pull-up asks for the
                                // same page, but only if no later request moved page; e.g. a
                                // failing page 3 sets page back to 2.
                                if (!refresh && page == requestPage) {
                                    page--;
                                }
                                refreshEmpty();
                                // This method toasts only an ApiException's message; other errors
                                // get no toast here.
                                if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    // 离院随访
    private void getMedicalCheckList() {
        // Same snapshot and reply handling as getMedicalCheckPlanList, applied to tab 1's
        // followList.
        final int tab = curTabPos;
        final boolean refresh = isRefresh;
        final int requestPage = page;
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .MedicalCheckList(pageParams(requestPage))
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<FollowUpHomeBean>(XHThis, false, "加载中") {
                            @Override
                            public void onNext(FollowUpHomeBean bean) {
                                super.onNext(bean);
                                finishLoading(refresh);
                                if (tab != curTabPos) {
                                    return;
                                }
                                if (refresh) {
                                    followList.clear();
                                }
                                // The rows sit inside bean.getList(); a null bean or a null or
                                // empty list adds nothing.
                                if (bean != null && !ListUtils.isEmpty(bean.getList())) {
                                    followList.addAll(bean.getList());
                                }
                                refreshEmpty();
                                followAdapter.setNewData(followList);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                finishLoading(refresh);
                                if (!refresh && page == requestPage) {
                                    page--;
                                }
                                refreshEmpty();
                                if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    // 发送提醒
    private void sendRemind(FollowItemBean item) {
        // The body carries the row's planId and scheduleId and is built before authorization, so
        // onGo only wraps it in a request.
        JSONObject json = new JSONObject();
        try {
            json.put("planId", item.getPlanId());
            json.put("scheduleId", item.getScheduleId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // Sent as a JSON request body with the UTF-8 charset.
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString());
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).SendRemid(body)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "发送中") {
                            @Override
                            public void onNext(Object o) {
                                super.onNext(o);
                                remindSent();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // A NullPointerException is handled the same way as a successful
                                // reply.
                                if (e instanceof NullPointerException) {
                                    remindSent();
                                } else if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Toasts, then reloads the current tab from page 1 so the rows show the server's state after
     * the reminder.
     */
    private void remindSent() {
        Toast.makeText(XHThis, "提醒已发送", Toast.LENGTH_SHORT).show();
        isRefresh = true;
        page = 1;
        getData();
    }
}
