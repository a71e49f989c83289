/*
 * Shows a paged list of questions loaded from the server, filtered by four tabs and a search box,
 * and lets the user add or remove questions in the shared BWApplication.problemMap. Tab clicks,
 * search, pull-to-refresh and every onResume reset page to 1 and reload. Load-more raises page and
 * appends the result. Each toggle is also recorded in curProMap, so the back arrow can reverse
 * this screen's changes through reduction(), while the confirm button closes the screen and keeps
 * them. requestSeq tags each refresh so that responses from superseded requests are ignored.
 */
package com.elrivia.be.act.question;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.question.adapter.QesBankAdapter;
import com.elrivia.be.act.question.bean.QuestionBankBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionBankAty extends BaseActivity implements View.OnClickListener {
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout rl_empty_tip;
    private TextView tv_empty_tip;
    /**
     * 1-based page number sent as pageIndex; size is sent as pageSize, so each load asks for 20
     * questions.
     */
    private int page = 1;
    private int size = 20;
    /**
     * True when the next response replaces the list and false when it is appended;
     * getQuestionBankList copies it into a local when the request is made.
     */
    private boolean isRefresh = true;
    /**
     * Flipped by the select-all row; it picks the icon and which branch changeSelAll runs.
     */
    private boolean isSelAll = false;
    /**
     * Raised only by refresh requests; a response is applied only if the number it captured still
     * equals this field.
     */
    private int requestSeq = 0;
    /**
     * Keyed by question id; holds the questions whose membership in problemMap has been flipped an
     * odd number of times on this screen, so flipping each once more restores the state from
     * before the screen opened.
     */
    Map<Integer, QuestionBankBean> curProMap = new HashMap<>();
    private LinearLayout selall;
    private ImageView ivsel;
    private LinearLayout tab1, tab2, tab3, tab4;
    private TextView tab1_tv, tab2_tv, tab3_tv, tab4_tv;
    private View tab1_view, tab2_view, tab3_view, tab4_view;

    private ListView listview;
    private QesBankAdapter qesBankAdapter;
    private TextView tvsearch;
    //    0全部，1男科，2妇科，3我的
    private int selStatus = 0;
    /**
     * List handed to the adapter; responses clear and refill it, so it always holds what the
     * ListView shows.
     */
    private List<QuestionBankBean> resList = new ArrayList<>();
    /**
     * Per-tab lists, filled from resList by selStatus in onNext; within this class they are only
     * written.
     */
    private List<QuestionBankBean> allList = new ArrayList<>();
    private List<QuestionBankBean> manList = new ArrayList<>();
    private List<QuestionBankBean> womanList = new ArrayList<>();
    private List<QuestionBankBean> myList = new ArrayList<>();


    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the same instance, so
     * an older instance being destroyed cannot clear a newer one.
     */
    public static QuestionBankAty mInstance;

    private EditText input;
    private TextView sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_question_bank);
        mInstance = this;
        // Starts the undo record empty, so the back arrow reverses only toggles made on this
        // screen.
        curProMap.clear();
        findViews();
        setViews();
    }

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        // Reverting before finish() leaves problemMap as it was before the screen opened.
        findViewById(R.id.left_iv).setOnClickListener(v -> {
            reduction();
            finish();
        });
        ((TextView) findViewById(R.id.title_tv)).setText("问题库");
        selall = findViewById(R.id.selall);
        ivsel = findViewById(R.id.iv_selall);

        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab3 = findViewById(R.id.tab3);
        tab4 = findViewById(R.id.tab4);
        tab1_tv = findViewById(R.id.tab1_tv);
        tab2_tv = findViewById(R.id.tab2_tv);
        tab3_tv = findViewById(R.id.tab3_tv);
        tab4_tv = findViewById(R.id.tab4_tv);
        tab1_tv.setText("全部");
        tab2_tv.setText("男科");
        tab3_tv.setText("妇科");
        tab4_tv.setText("我的");
        tab1_view = findViewById(R.id.tab1_view);
        tab2_view = findViewById(R.id.tab2_view);
        tab3_view = findViewById(R.id.tab3_view);
        tab4_view = findViewById(R.id.tab4_view);

        tvsearch = findViewById(R.id.tvsearch);

        listview = findViewById(R.id.listview);
        qesBankAdapter = new QesBankAdapter(XHThis, resList);
        qesBankAdapter.setSetCheckLisitner(new QesBankAdapter.SetCheckLisitner() {
            @Override
            public void setCheckListner(int index) {
//                如果包含选中的话，删除
                if (BWApplication.problemMap.containsKey(resList.get(index).getQuestionId())) {
                    BWApplication.problemMap.remove(resList.get(index).getQuestionId());
                    resList.get(index).setCheck(false);
                } else {
                    BWApplication.problemMap.put(resList.get(index).getQuestionId(), resList.get(index));
                    resList.get(index).setCheck(true);
                }
                // Record every tapped question so the back arrow can undo this screen's changes to
                // the shared problemMap; tapping the same question again cancels its entry.
                recordToggle(resList.get(index));
                qesBankAdapter.notifyDataSetChanged();

            }
        });
        listview.setAdapter(qesBankAdapter);

        input = findViewById(R.id.input);
        sure = findViewById(R.id.sure);
        sure.setOnClickListener(this);

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);

        tvsearch.setOnClickListener(this);

        selall.setOnClickListener(this);
    }

    /**
     * 将改变的值，还原
     */
    private void reduction() {
        for (Map.Entry<Integer, QuestionBankBean> entry : curProMap.entrySet()) {
            QuestionBankBean value = entry.getValue();
            int key = entry.getKey();
            // Example: question 7 was absent when the screen opened and was tapped once, so it is
            // now in problemMap and in curProMap; here it is found and removed, which restores the
            // old state.
            if (!BWApplication.problemMap.containsKey(key)) {//不包含，添加
                BWApplication.problemMap.put(key, value);
            } else {//如果包含删除
                BWApplication.problemMap.remove(key);
            }
        }
    }

    /**
     * A second toggle of the same id removes the entry. Example: tapping question 5 twice puts it
     * into curProMap and then removes it, which matches problemMap ending where it began.
     */
    private void recordToggle(QuestionBankBean bean) {
        int id = bean.getQuestionId();
        if (curProMap.containsKey(id)) {
            curProMap.remove(id);
        } else {
            curProMap.put(id, bean);
        }
    }

    private void setViews() {
        findViewById(R.id.clear).setOnClickListener(v -> {
            input.setText("");
        });

        rl_empty_tip = findViewById(R.id.rl_empty_tip);
        tv_empty_tip = findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("暂时还没有问题哦～");

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh starts over at page 1 with the current tab and search text.
                isRefresh = true;
                page = 1;
                getQuestionBankList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page is raised before the request; if it fails, page is lowered again, and the
                // next load-more asks for the same page.
                isRefresh = false;
                page++;
                getQuestionBankList();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Any exception from dismissing the dialog is caught and ignored, so pausing never
            // fails on it.
            BWApplication.getInstance().dismissDialog();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            BWApplication.getInstance().dismissDialog();
            // The first load of the list also happens here, since onCreate only sets up views;
            // each return to the screen reloads page 1.
            isRefresh = true;
            page = 1;
            getQuestionBankList();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Tab ids map to selStatus 0 to 3, the value sent to the server as type.
        if (i == R.id.tab1) {
            selStatus = 0;
            changeSel();
        } else if (i == R.id.tab2) {
            selStatus = 1;
            changeSel();
        } else if (i == R.id.tab3) {
            selStatus = 2;
            changeSel();
        } else if (i == R.id.tab4) {
            selStatus = 3;
            changeSel();


        } else if (i == R.id.sure) {
//            确定
            commit();


        } else if (i == R.id.tvsearch) {
            // Search has no text of its own: getQuestionBankList reads the input box and sends it
            // as key.
            isRefresh = true;
            page = 1;
            getQuestionBankList();


        } else if (i == R.id.selall) {
            changeSelAll();
        }
    }

    /**
     * 切换全选不全选
     */
    private void changeSelAll() {
        // Only questions whose membership really changes are recorded, which keeps curProMap in
        // step. Example: resList holds ids 1, 2 and 3 with 2 already selected; selecting all
        // records 1 and 3, then puts all three. Only loaded rows in resList are affected.
        isSelAll = !isSelAll;
        if (isSelAll) {
            ivsel.setImageResource(R.drawable.oval_sel);
            for (QuestionBankBean bean : resList) {
                if (!BWApplication.problemMap.containsKey(bean.getQuestionId())) {
                    recordToggle(bean);
                }
                BWApplication.problemMap.put(bean.getQuestionId(), bean);
            }
        } else {
            ivsel.setImageResource(R.drawable.oval_unsel);

            for (QuestionBankBean bean : resList) {
                if (BWApplication.problemMap.containsKey(bean.getQuestionId())) {
                    recordToggle(bean);
                }
                BWApplication.problemMap.remove(bean.getQuestionId());
            }
        }
        qesBankAdapter.notifyDataSetChanged();

    }

    /**
     * 切换tab
     */
    private void changeSel() {
        // Clears every tab's highlight before marking the chosen one, then reloads page 1 for the
        // new type.
        reSetSel();
        switch (selStatus) {
            case 0:
                tab1_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                tab1_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab1_tv.postInvalidate();
                tab1_view.setVisibility(View.VISIBLE);
                break;
            case 1:
                tab2_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                tab2_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab2_tv.postInvalidate();
                tab2_view.setVisibility(View.VISIBLE);
                break;
            case 2:
                tab3_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                tab3_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab3_tv.postInvalidate();
                tab3_view.setVisibility(View.VISIBLE);
                break;
            case 3:
                tab4_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                tab4_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab4_tv.postInvalidate();
                tab4_view.setVisibility(View.VISIBLE);
                break;
        }
        isRefresh = true;
        page = 1;
        getQuestionBankList();
    }

    private void reSetSel() {
        int color = ContextCompat.getColor(XHThis, R.color.text_black);
        tab1_tv.setTextColor(color);
        tab2_tv.setTextColor(color);
        tab3_tv.setTextColor(color);
        tab4_tv.setTextColor(color);
        tab1_view.setVisibility(View.INVISIBLE);
        tab2_view.setVisibility(View.INVISIBLE);
        tab3_view.setVisibility(View.INVISIBLE);
        tab4_view.setVisibility(View.INVISIBLE);

        tab1_tv.setTypeface(Typeface.DEFAULT);
        tab2_tv.setTypeface(Typeface.DEFAULT);
        tab3_tv.setTypeface(Typeface.DEFAULT);
        tab4_tv.setTypeface(Typeface.DEFAULT);
        tab1_tv.postInvalidate();
        tab2_tv.postInvalidate();
        tab3_tv.postInvalidate();
        tab4_tv.postInvalidate();
    }

    /**
     * 获取问题库列表
     */
    private void getQuestionBankList() {
        // The search text is read when the request is made, so typing afterwards does not change a
        // request already sent.
        String key = this.input.getText().toString();
        // refresh and seq are frozen here because isRefresh and requestSeq can change before the
        // response arrives.
        final boolean refresh = isRefresh;
        // Load-more reuses the current number, so any later refresh makes it stale as well.
        // Example: a refresh gets 3; a tab switch raises it to 4; when the response for 3 arrives,
        // 3 is not equal to 4 and it is dropped.
        final int seq = refresh ? ++requestSeq : requestSeq;
        // The request is built inside onGo, so page, size and selStatus are read when
        // goAuthorization runs the callback, not when this method is entered.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("pageIndex", page);
                params.put("pageSize", size);
                params.put("type", selStatus);
                params.put("key", key);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(BaseActivity.TAG).getQuestionBankList(params).
                        compose(RxUtil.rxSchedulerHelper()).
                        compose(RxUtil.handleResult()).
                        subscribeWith(new CommonSubscriber<List<QuestionBankBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<QuestionBankBean> datas) {
                                super.onNext(datas);
                                // A stale load-more still closes the footer so it does not keep
                                // spinning; a stale refresh leaves the header to the newer request
                                // that replaced it.
                                if (seq != requestSeq) {
                                    if (!refresh) {
                                        refreshLayout.finishLoadMore();
                                    }
                                    return;
                                }
                                // A refresh empties the shown list and the list for the current
                                // tab before new rows are added.
                                if (refresh) {
                                    refreshLayout.finishRefresh(2000);
                                    resList.clear();
//                                    0全部，1男科，2妇科，3我的
                                    switch (selStatus) {
                                        case 0:
                                            allList.clear();
                                            break;
                                        case 1:
                                            manList.clear();
                                            break;
                                        case 2:
                                            womanList.clear();
                                            break;
                                        case 3:
                                            myList.clear();
                                            break;
                                    }

                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }
                                // When ListUtils reports no rows, nothing is added; after a
                                // refresh the list stays empty and the empty tip is shown.
                                if (!ListUtils.isEmpty(datas)) {
                                    resList.addAll(datas);
//                                    0全部，1男科，2妇科，3我的
                                    switch (selStatus) {
                                        case 0:
                                            allList.addAll(resList);
                                            break;
                                        case 1:
                                            manList.addAll(resList);
                                            break;
                                        case 2:
                                            womanList.addAll(resList);
                                            break;
                                        case 3:
                                            myList.addAll(resList);
                                            break;
                                    }
                                }
                                qesBankAdapter.notifyDataSetChanged();

                                // The empty tip depends on the whole shown list, so an empty later
                                // page does not hide rows already loaded.
                                if (ListUtils.isEmpty(resList)) {
                                    rl_empty_tip.setVisibility(View.VISIBLE);
                                } else {
                                    rl_empty_tip.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                // A stale failure is dropped the same way as a stale success: only
                                // a stale load-more closes its footer.
                                if (seq != requestSeq) {
                                    if (!refresh) {
                                        refreshLayout.finishLoadMore(false);
                                    }
                                    return;
                                }
                                // On a current failure, the header or footer is closed with the
                                // failed state.
                                if (refresh) {
                                    refreshLayout.finishRefresh(false);
                                } else {
                                    refreshLayout.finishLoadMore(false);
                                    page--;
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);


    }

    /**
     * 确定
     */
    private void commit() {

        // Closes the screen without calling reduction(), so the toggles made here stay in
        // problemMap.
        finish();
    }


}
