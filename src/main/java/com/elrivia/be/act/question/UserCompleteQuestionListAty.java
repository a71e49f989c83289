/*
 * Lists the survey records a member has completed, page by page, for the "memberId" passed in the
 * Intent. Pull-to-refresh resets to page 1 and replaces the list, while load-more moves to the
 * next page and appends to it. Both build the request inside the callback handed to
 * BaseHttpUtils.goAuthorization. The response handler fills qesList, which sendHisAdapter renders,
 * and tapping a row opens CompletedQuestionDetailAty with that SendUserBean under "obj".
 */
package com.elrivia.be.act.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.question.adapter.UserSendHisAdapter;
import com.elrivia.be.act.question.bean.SendUserBean;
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

/**
 * 用户完成的问卷列表
 */
public class UserCompleteQuestionListAty extends BaseActivity implements View.OnClickListener {
    /**
     * Static pointer to the most recently created instance. onDestroy clears it only while it
     * still points at this one, so a newer instance keeps its entry.
     */
    public static UserCompleteQuestionListAty mInstance;
    /**
     * page is the 1-based pageIndex sent to the server and size is the fixed pageSize of 20.
     * Refresh resets page to 1 and load-more advances it.
     */
    private int page = 1, size = 20;
    /**
     * Set by the refresh or load-more listener just before a request. The response handler reads
     * it to choose between replacing and appending, and between finishing the header and the
     * footer.
     */
    private boolean isRefresh = true;
    private SmartRefreshLayout refreshLayout;
    /**
     * Handed to sendHisAdapter at creation. The response handler changes it in place and then
     * calls notifyDataSetChanged, so it is never reassigned.
     */
    List<SendUserBean> qesList = new ArrayList<>();
    UserSendHisAdapter sendHisAdapter;
    private ListView listview;
    private RelativeLayout rl_empty_tip;
    private TextView tv_empty_tip;
    private int memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_user_conplete_qeslist);
        mInstance = this;
        // -1 marks a missing extra, and setViews then skips the automatic first load.
        memberId=getIntent().getIntExtra("memberId",-1);
        // findViews must run first because it creates sendHisAdapter, which the load started from
        // setViews notifies.
        findViews();
        setViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }


    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("调查问卷");
        listview = findViewById(R.id.listview);
        sendHisAdapter = new UserSendHisAdapter(XHThis, qesList);
        sendHisAdapter.setSetDefaultLisitner(new UserSendHisAdapter.SetDefaultLisitner() {
            @Override
            public void clickItem(int pos) {
                startActivity(new Intent(XHThis, CompletedQuestionDetailAty.class).putExtra("obj", qesList.get(pos)));
            }
        });
        listview.setAdapter(sendHisAdapter);
    }

    @Override
    public void onClick(View view) {

    }



    private void setViews() {
        rl_empty_tip = findViewById(R.id.rl_empty_tip);
        tv_empty_tip = findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("患者暂时还没有填写过调查问卷哦～");
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefresh = true;
                page = 1;
                getSendRecords();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isRefresh = false;
                // Advances before the request so that onGo sends the next page. onError undoes it:
                // a failed load of page 3 puts page back to 2, so the next pull retries page 3.
                page++;
                getSendRecords();
            }
        });
        if(memberId!=-1){
            getSendRecords();
        }
    }

    /**
     * 发送记录
     */
    private void getSendRecords() {
        // The map is built inside onGo, so page, size and memberId are read when onGo runs, not
        // when getSendRecords is called.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("pageIndex", page);
                map.put("pageSize", size);
                map.put("memberId", memberId);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getSendRecords(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<SendUserBean>>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(List<SendUserBean> beans) {
                                super.onNext(beans);
                                // Old rows are cleared only once a successful response arrives, so
                                // a failed refresh keeps the current list. The 2000 argument
                                // delays ending the header or footer animation by 2000 ms.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(2000);
                                    qesList.clear();
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }
                                // A null page adds nothing, but the empty check below still runs.
                                if (beans != null) {
                                    qesList.addAll(beans);
                                }
                                // Checked on the merged list. An empty load-more page after
                                // earlier pages keeps the tip hidden, while an empty first page
                                // shows it.
                                if (ListUtils.isEmpty(qesList)) {
                                    rl_empty_tip.setVisibility(View.VISIBLE);
                                } else {
                                    rl_empty_tip.setVisibility(View.GONE);
                                }
                                sendHisAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                // Only load-more changed page, so only that branch rolls it back;
                                // a refresh had already set page to 1.
                                if (isRefresh) {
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
}
