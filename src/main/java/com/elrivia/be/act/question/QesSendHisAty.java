/*
 * Shows a paged list of sent questionnaire records, and opens the recipient list for a record when
 * its row callback fires. onCreate wires the views, then setViews starts the first load.
 * Pull-to-refresh and load-more both go through getSendRecordsCount, which asks for page `page` of
 * `size` rows. The shared fields page and isRefresh tell the response handler whether to replace
 * or append to resList. The adapter holds that same list, so the changes appear after
 * notifyDataSetChanged.
 */
package com.elrivia.be.act.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.question.adapter.QesSendHisAdapter;
import com.elrivia.be.act.question.bean.SendBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QesSendHisAty extends BaseActivity implements View.OnClickListener {

    private ListView listview;
    QesSendHisAdapter sendHisAdapter;
    private TextView right_tv;
    private LinearLayout view_right;
    private TextView add;
    /**
     * Static handle to the live screen; set in onCreate and cleared in onDestroy only when it
     * still points to this instance.
     */
    public static QesSendHisAty mInstance = null;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout rl_empty_tip;
    private TextView tv_empty_tip;
    /**
     * 1-based page number sent as pageIndex; reset to 1 on refresh, advanced on load-more and
     * stepped back if that load-more fails.
     */
    private int page = 1;
    private int size = 20;
    /**
     * True when the pending response should replace resList, false when it should be appended; set
     * by whichever gesture started the request.
     */
    private boolean isRefresh = true;
    /**
     * Backing list shared by reference with sendHisAdapter, so it is cleared and filled in place
     * rather than reassigned.
     */
    List<SendBean> resList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_qes_sendhistory);
        mInstance = this;
        findViews();
        setViews();
    }


    private void findViews() {
        ImageView left_iv = findViewById(R.id.left_iv);
        left_iv.setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(view -> finish());
        TextView title_tv = findViewById(R.id.title_tv);
        title_tv.setText("发送记录");
        listview = (ListView) findViewById(R.id.listview);
        sendHisAdapter = new QesSendHisAdapter(XHThis, resList);
        // Row callback passes the record's name and questionnaireId as extras;
        // QesSendHisUserListAty reads them back under the same keys to set its title and build its
        // request.
        sendHisAdapter.setSetDefaultLisitner((name, questionnaireId) -> {
            startActivity(new Intent(XHThis, QesSendHisUserListAty.class)
                    .putExtra("name", name)
                    .putExtra("questionnaireId", questionnaireId));
        });
        listview.setAdapter(sendHisAdapter);
    }

    private void setViews() {
        rl_empty_tip = findViewById(R.id.rl_empty_tip);
        tv_empty_tip = findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("暂时还没有发送记录哦~");
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        // Refresh restarts from page 1 and marks the reply as a replacement, so after pages 1 to 3
        // were loaded a pull shows only the fresh first 20 rows.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            page = 1;
            getSendRecordsCount();
        });
        // Load-more asks for the next page and appends it; with page at 2 this requests pageIndex
        // 3.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isRefresh = false;
            page++;
            getSendRecordsCount();
        });
        getSendRecordsCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps an older instance's destroy from clearing a newer instance that has
        // already taken its place.
        if (mInstance == this) mInstance = null;
    }


    @Override
    public void onClick(View v) {
    }


    private void getSendRecordsCount() {
        // The request is built inside onGo, which is handed to BaseHttpUtils.goAuthorization; page
        // and size are read when onGo runs, so they reflect the latest gesture.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("pageIndex", page);
                map.put("pageSize", size);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getSendRecordsCount(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<SendBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<SendBean> obj) {
                                super.onNext(obj);
                                // Stops whichever indicator the request started; only a refresh
                                // clears the old rows before the reply is added.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                    resList.clear();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                                // A null reply adds nothing, so after a refresh the list is empty
                                // and the tip shows, while after a load-more the existing rows
                                // stay.
                                if (obj != null) {
                                    resList.addAll(obj);
                                }
                                if (ListUtils.isEmpty(resList)) {
                                    rl_empty_tip.setVisibility(View.VISIBLE);
                                } else {
                                    rl_empty_tip.setVisibility(View.GONE);
                                }
                                sendHisAdapter.notifyDataSetChanged();

                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                    // Undoes the increment from the load-more listener, so if page
                                    // 3 fails, page returns to 2 and the next load-more asks for 3
                                    // again.
                                    page--;
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }
}
