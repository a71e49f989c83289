/*
 * Shows the current account's sub-accounts in a list loaded from the server, with pull-down
 * refresh and an empty-state panel. Every load goes through getAssistList, whose subscriber
 * refills mySubBeanList, the same list the adapter reads, and then switches between the list and
 * the empty panel. Loads start from findViews during onCreate, from onResume, from a pull-down,
 * and after CreatSubAccountAty returns RESULT_OK for request code 100. The add button and a row
 * tap both open CreatSubAccountAty, either for a new account or for the tapped one.
 */
package com.elrivia.be.act.subaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.subaccount.adapter.MySubAccountAdapter;
import com.elrivia.be.act.subaccount.model.MySubBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MySubListAty extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only while it
     * still points at this instance.
     */
    public static MySubListAty mInstance;
    private ListView listview;
    private RelativeLayout rl_empty_tip;
    private TextView tv_empty_tip,addsub;
    private int page = 1;
    private int size = 20;
    /**
     * Read by both response callbacks to choose between clearing the rows and closing the refresh
     * header, or closing the load-more footer.
     */
    private boolean isRefresh = true;
    private MySubAccountAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * The adapter holds this exact list object, so it is only ever cleared and refilled in place;
     * assigning a new list would leave the adapter showing stale rows.
     */
    List<MySubBean> mySubBeanList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_mysublist);
        mInstance = this;
        mySubBeanList.clear();
        findViews();
    }

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener((View v) -> {
                finish();
        });
        ((TextView) findViewById(R.id.title_tv)).setText("子账号");
        tv_empty_tip = ((TextView) findViewById(R.id.tv_empty_tip));
        tv_empty_tip.setText("暂无账号记录");
        addsub=findViewById(R.id.addsub);
        addsub.setOnClickListener(this);
        listview = findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped row's assistId and the bean itself; request code 100 is the
                // one onActivityResult reloads on.
                startActivityForResult(new Intent(XHThis, CreatSubAccountAty.class).putExtra("assistId",mySubBeanList.get(position).getAssistId()).putExtra("obj",mySubBeanList.get(position)),100);
            }

        });
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        // Load-more is off, so a pull-down refresh is the only gesture that triggers a fetch.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-down restarts from page 1 and marks the fetch as a refresh, so onNext
                // replaces the old rows instead of appending.
                isRefresh = true;
                page=1;
                getAssistList();
            }
        });
        adapter = new MySubAccountAdapter(XHThis,mySubBeanList);
        listview.setAdapter (adapter);
        getAssistList();
    }
    private void getAssistList() {
        // The request is built inside onGo, which goAuthorization invokes; the null it returns
        // carries no data.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The assist-list request is sent with an empty parameter map.
                HashMap<String, Object> productInfo = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getAssistList(productInfo)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<MySubBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<MySubBean> list) {
                                super.onNext(list);
                                // On a refresh the old rows are dropped before the new ones are
                                // added; finishRefresh(2000) closes the header after a 2000 ms
                                // delay.
                                if (isRefresh) {
                                    mySubBeanList.clear();
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }
                                // A null or empty response adds nothing, so after a refresh the
                                // list stays empty and the empty panel appears.
                                if (!ListUtils.isEmpty(list)) {
                                    mySubBeanList.addAll(list);
                                }
                                adapter.notifyDataSetChanged();
                                // Visibility follows the whole list, not just this response: a
                                // refresh that returns zero items clears the list, hides the
                                // ListView and shows the empty tip.
                                if (!ListUtils.isEmpty(mySubBeanList)) {
                                    rl_empty_tip.setVisibility(View.GONE);
                                    listview.setVisibility(View.VISIBLE);
                                } else {
                                    rl_empty_tip.setVisibility(View.VISIBLE);
                                    listview.setVisibility(View.GONE);
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // On failure the rows already held are kept, but the list is
                                // hidden behind the empty panel until a later load succeeds.
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }
                                rl_empty_tip.setVisibility(View.VISIBLE);
                                listview.setVisibility(View.GONE);
                            }

                        }));
                return null;
            }
        }, XHThis);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 each time the screen returns to the foreground, including when
        // CreatSubAccountAty closes.
        isRefresh = true;
        page = 1;
        getAssistList();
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
        switch (v.getId()) {
            case R.id.addsub:
                // A new sub-account is opened with assistId "0" as a string, instead of an
                // existing account's id.
                startActivityForResult(new Intent(XHThis, CreatSubAccountAty.class).putExtra("assistId",String.valueOf(0)),100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 100 triggers a reload; any other result or request code is
        // ignored here.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 100:
                        isRefresh=true;
                        getAssistList();
                        break;
                }
                break;
        }
    }
}
