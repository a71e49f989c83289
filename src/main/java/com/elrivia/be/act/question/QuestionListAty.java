/*
 * Shows the paged list of questionnaires and appends the next page on load-more. It reloads page
 * one on every resume, after a pull-to-refresh and after an item's default flag is toggled.
 * getQuestionList is the single fetch path: callers set page and isRefresh first, and its
 * subscriber reads both when the response arrives to decide whether to clear qesList, which
 * MyQesAdapter shares by reference. Adapter callbacks either toggle the default flag through
 * setQuestionDefault or open the detail editor. The header button opens the send history, and the
 * add button opens a bottom popup offering to reuse an existing questionnaire or create a new one.
 */
package com.elrivia.be.act.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.question.adapter.MyQesAdapter;
import com.elrivia.be.act.question.bean.QuestionBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.ViewHub;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionListAty extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
     * destroying an older instance does not wipe a newer one's reference.
     */
    public static QuestionListAty mInstance;
    private ListView listview;

    private TextView add;
    private TextView right_tv,total;
    private LinearLayout view_right;
    private RelativeLayout rl_empty_tip;
    private TextView tv_empty_tip;
    //分页
    private int page = 1;
    private int size = 20;
    //刷新
    private SmartRefreshLayout refreshLayout;
    /**
     * True means the next response replaces qesList and closes the refresh header; false means it
     * is appended and closes the load-more footer. It is read only when a response arrives, so it
     * must be set before getQuestionList is called.
     */
    private boolean isRefresh = true;
    MyQesAdapter myQesAdapter;
    /**
     * Handed to the adapter by reference, so changes made here show up after notifyDataSetChanged
     * without passing a new list.
     */
    List<QuestionBean.QuestionnaireListBean> qesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_question_list);
        mInstance = this;
        findViews();
        setViews();
    }

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(view -> {
            finish();
        });
        ((TextView) findViewById(R.id.title_tv)).setText("调查问卷");

        listview =(ListView)findViewById(R.id.listview);
        myQesAdapter = new MyQesAdapter(XHThis, qesList);
        listview.setAdapter(myQesAdapter);
        myQesAdapter.setSetDefaultLisitner(new MyQesAdapter.SetDefaultLisitner() {
            @Override
            public void setDefault(int position) {
                // Sends the inverse of the item's current default flag, so each tap toggles it;
                // the list is then reloaded from page one once the server answers.
                setQuestionDefault(String.valueOf(qesList.get(position).getQuestionnaireId()),!qesList.get(position).isIsDefault());
            }

            @Override
            public void clickItem(int questionnaireId,boolean platform) {
                // The questionnaire id and platform flag reported by the adapter are passed
                // straight through as extras to the detail editor.
                startActivity(new Intent(XHThis, EditQuestionDetailAty.class).putExtra("platform",platform).putExtra("questionnaireId",questionnaireId));
            }
        });
        right_tv = (TextView) findViewById(R.id.right_tv);
        total = (TextView) findViewById(R.id.total);
        view_right = (LinearLayout) findViewById(R.id.view_right);
        right_tv.setText("发送记录");
        right_tv.setVisibility(View.VISIBLE);
        view_right.setVisibility(View.VISIBLE);
        view_right.setOnClickListener(QuestionListAty.this);
        add = (TextView) findViewById(R.id.add);
        add.setOnClickListener(this);

    }

    private void setViews() {
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("暂时还没有调查问卷哦～");
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        // Pull-down resets to page one so the response replaces the whole list.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            page = 1;
            getQuestionList();
        });
        // Load-more advances the page before fetching, for example from 2 to 3; a failed fetch
        // steps it back in onError.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isRefresh = false;
            page = page + 1;
            getQuestionList();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Loading here rather than in onCreate covers both the first load and a fresh list
            // each time the user comes back from the editor, creation or history screens.
            isRefresh = true;
            page = 1;
            getQuestionList();
        } catch (Exception e) {
            e.printStackTrace();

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
        int id = v.getId();
        if (id == R.id.view_right) {
            startActivity(new Intent(XHThis, QesSendHisAty.class));
        } else if (id == R.id.add) {
            showAddQuestionPopWindow();
        }
    }

    PopupWindow popupWindow;

    private void showAddQuestionPopWindow() {
        View view = LayoutInflater.from(XHThis).inflate(R.layout.pop_addquestion_bottom, null);
        // Full-screen and focusable; the layout's own "view" area works as the backdrop that
        // dismisses the popup when tapped.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        LinearLayout sure = (LinearLayout) view.findViewById(R.id.sure);
        LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
        sure.setOnClickListener(v -> {
            popupWindow.dismiss();
            // UseExistQuestionAty is started without the isSend extra, so tapping a questionnaire
            // there opens a copy for editing instead of sending it.
            startActivity(new Intent(XHThis, UseExistQuestionAty.class));
        });
        cancel.setOnClickListener(v -> {
            popupWindow.dismiss();
            startActivity(new Intent(XHThis,AddQuestionAty.class));
        });
        view.findViewById(R.id.view).setOnClickListener(v -> {
            popupWindow.dismiss();
        });
        //设置SelectPicPopupWindow弹出窗体可点击
        popupWindow.setOutsideTouchable(true);
        try {
            // Measures the content with unspecified size; an exception is only printed, so the
            // popup is still shown.
            view.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The .7f given to backgroundAlpha is set back to 1f by the dismiss listener below,
        // whichever way the popup closes.
        backgroundAlpha(.7f);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }



    private void getQuestionList() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("pageIndex", page);
                params.put("pageSize", size);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getQuestionList(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<QuestionBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(QuestionBean t) {
                                super.onNext(t);
                                // On refresh the header closes with a 2000 ms delay and old rows
                                // are dropped before the new page is added; on load-more only the
                                // footer closes and rows are appended.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(2000);
                                    qesList.clear();
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }
                                if (t != null) {
                                    // The total comes from the response count, not from qesList,
                                    // so it stays correct while only some pages are loaded.
                                    total.setText("问卷单共"+t.getCount()+"份");
                                    if (!ListUtils.isEmpty(t.getQuestionnaireList())) {
                                        qesList.addAll(t.getQuestionnaireList());
                                    }
                                }
                                myQesAdapter.notifyDataSetChanged();
                                // Checked after merging, so a load-more page that returns nothing
                                // keeps the tip hidden while earlier rows remain.
                                if (ListUtils.isEmpty(qesList)) {
                                    rl_empty_tip.setVisibility(View.VISIBLE);

                                } else {
                                    rl_empty_tip.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                    // Undoing the load-more increment makes the next pull ask for
                                    // the same page again: if page 3 fails, page goes back to 2
                                    // and the next pull requests 3.
                                    page = page - 1;
                                }
                            }
                        })
                );
                return null;
            }
        }, XHThis);
    }

    public void setQuestionDefault(String  questionnaireId, boolean isDefault) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                            .setQuestionDefault(questionnaireId, isDefault)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(Object t) {
                                    super.onNext(t);
                                    ViewHub.showivToast("操作成功");
                                    // The whole list is reloaded from page one so every item's
                                    // default flag matches the server, not just the toggled one.
                                    isRefresh = true;
                                    page = 1;
                                    getQuestionList();

                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof NullPointerException) {
                                        ViewHub.showivToast("操作成功");
                                        isRefresh = true;
                                        page = 1;
                                        getQuestionList();
                                    }
                                }
                            })
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }


}
