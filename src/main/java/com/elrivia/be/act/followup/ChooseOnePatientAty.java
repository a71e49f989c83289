/*
 * Lets the user pick one patient from a paged, searchable list and returns that patient to the
 * caller. getDrPatientList is the single loader for the first load, a search, a pull-to-refresh
 * and a load-more. The isRefresh and page fields choose which of these runs, and searchKeyword
 * holds the keyword of the list on screen. Each request captures these values at send time, so its
 * callback applies the result to the right mode. Tapping a row packs the patient into a
 * UserBriefBean and finishes with RESULT_OK.
 */
package com.elrivia.be.act.followup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.R;
import com.elrivia.be.act.followup.adapter.ChooseOnePatientAdapter;
import com.elrivia.be.act.followup.bean.UserBriefBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.PatientNewData;
import com.elrivia.be.utils.ListUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择单个用户
 */
public class ChooseOnePatientAty extends BaseActivity implements View.OnClickListener {
    EditText input;
    TextView search;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    ChooseOnePatientAdapter adapter;
    View empty;
    /**
     * True for a first load, a search or a refresh, which replace the list; false for load-more,
     * which appends to it.
     */
    boolean isRefresh = true;
    /**
     * One-based page number of the next request; size is the fixed page length of 20.
     */
    int page = 1;
    int size = 20;
    String searchKeyword = "";
    List<PatientNewData> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_selpeople);
        findViews();
        setViews();
        // The first load runs with isRefresh true and page 1, so it reads the keyword from the
        // empty input box.
        getDrPatientList();
    }

    private void findViews() {
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("选择患者");

        input = findViewById(R.id.input);
        search = (TextView) findViewById(R.id.tvsearch);
        search.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        empty = findViewById(R.id.empty);
    }

    private void setViews() {
        // Only empties the box; the list is not reloaded until search or refresh is used.
        findViewById(R.id.clear).setOnClickListener(v -> input.setText(""));
        adapter = new ChooseOnePatientAdapter(XHThis);
        // Builds the result from the row at pos in data, with age and mid converted to strings,
        // sets it as the "user" extra and closes this screen.
        adapter.setLister(pos -> {
            Intent intent = new Intent();
            intent.putExtra("user", new UserBriefBean(data.get(pos).getMembername(), String.valueOf(data.get(pos).getAge()), data.get(pos).getGender(), String.valueOf(data.get(pos).getMid())));
            setResult(RESULT_OK, intent);
            finish();
        });
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        // A pull resets to page 1 and rereads the keyword, so the list is rebuilt from scratch.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            page = 1;
            getDrPatientList();
        });
        // Moves to the next page and keeps the current keyword. For example, after page 2 is shown
        // this requests page 3 with the same searchKeyword.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isRefresh = false;
            page++;
            getDrPatientList();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(XHThis));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvsearch:  //搜索
                // A search behaves like a refresh, reading the keyword and starting again at page
                // 1.
                isRefresh = true;
                page = 1;
                getDrPatientList();
                break;
        }
    }

    public void getDrPatientList() {
        // The keyword is read on a search or refresh; load-more keeps the keyword of the list
        // already shown.
        if (isRefresh) {
            searchKeyword = input.getText().toString().trim();
        }
        // Copies are captured so the callback uses this request's mode and page, even if another
        // pull or search changes the fields before the response arrives.
        String keyword = searchKeyword;
        boolean refresh = isRefresh;
        int requestPage = page;
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(
                            HttpManager.getInstance().getPinHuoNetCacheApi(TAG).DrPatientList(keyword, String.valueOf(requestPage), String.valueOf(size))
                                    .compose(RxUtil.rxSchedulerHelper())
                                    .compose(RxUtil.handleResult())
                                    .subscribeWith(new CommonSubscriber<List<PatientNewData>>(XHThis, false, "加载中") {
                                        @Override
                                        public void onNext(List<PatientNewData> userList) {
                                            super.onNext(userList);
                                            // A refresh empties data before the new rows are
                                            // added; load-more keeps the existing rows and appends
                                            // to them.
                                            if (refresh) {   //刷新
                                                data.clear();
                                                refreshLayout.finishRefresh();
                                            } else {          //加载更多
                                                refreshLayout.finishLoadMore();
                                            }
                                            if (!ListUtils.isEmpty(userList)) {
                                                data.addAll(userList);
                                            }
                                            // The empty view and the list are toggled on the total
                                            // held in data, not on this page, so an empty extra
                                            // page still leaves earlier rows visible.
                                            empty.setVisibility(ListUtils.isEmpty(data) ? View.VISIBLE : View.GONE);
                                            recyclerView.setVisibility(ListUtils.isEmpty(data) ? View.GONE : View.VISIBLE);

                                            adapter.setNewData(data);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            if (refresh) {   //刷新
                                                refreshLayout.finishRefresh();
                                            } else {          //加载更多
                                                // A failed load-more steps page back so that the
                                                // next attempt asks for the same page again. For
                                                // example, if page 3 fails, page returns to 2 and
                                                // the next load-more requests 3. This only happens
                                                // if no newer request has changed page since this
                                                // one was sent.
                                                if (page == requestPage) {
                                                    page--;
                                                }
                                                refreshLayout.finishLoadMore();
                                            }
                                            empty.setVisibility(ListUtils.isEmpty(data) ? View.VISIBLE : View.GONE);
                                            recyclerView.setVisibility(ListUtils.isEmpty(data) ? View.GONE : View.VISIBLE);
                                            // Only server-side ApiException errors show their
                                            // message; other failures just end the refresh or
                                            // load-more spinner.
                                            if (e instanceof ApiException) {
                                                String errorMsg = ((ApiException) e).getErrorMessage();
                                                Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);

    }


}
