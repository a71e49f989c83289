/*
 * Shows a paged, searchable list of check items fetched from the network and lets the user collect
 * items into the app-wide BWApplication.sheetMap by tapping them. onCreate binds the views, and
 * setViews wires the listeners and loads page 1. Pull-to-refresh, the search button and load-more
 * each set page and isRefresh before calling getSheet. Its subscriber then either replaces or
 * extends sheetList and hands that list to the adapter. The back arrow clears sheetMap before
 * finishing, while tapping the cart bar finishes with RESULT_OK and leaves the map as it is.
 */
package com.elrivia.be.act.followup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.followup.adapter.SheetAdapter;
import com.elrivia.be.act.followup.model.SheetBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SelectSheetAty extends BaseActivity implements View.OnClickListener {
    EditText et_search;
    TextView tv_search;
    ImageView clear;
    RelativeLayout sheetCar;
    TextView sheetNum;
    SheetAdapter sheetAdapter;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    View empty;
    /**
     * One-based page number. Refresh and search reset it to 1, and load-more increments it before
     * the request. onError decrements it after a failed load-more, so the next load-more asks for
     * the same page again.
     */
    int page=1;
    /**
     * Page size, sent to the API as a string; each request asks for at most this many items.
     */
    int size=20;
    /**
     * Must be set before getSheet is called: true makes the response replace sheetList and re-read
     * the search box, false appends to it.
     */
    boolean isRefresh = true;
    /**
     * The keyword of the list shown; load-more pages reuse it.
     */
    String searchKeyword = "";
    /**
     * Backing list handed to the adapter; item-click positions index into it, so it must stay in
     * step with what the adapter shows.
     */
    List<SheetBean> sheetList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_followup_seltips);
        findViews();
        setViews();
    }
    private void findViews(){
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(view -> {
            // The map is held statically on BWApplication, so clearing it drops every stored
            // selection, not only those made on this screen.
            BWApplication.sheetMap.clear();
            finish();
        });
        ((TextView)findViewById(R.id.title_tv)).setText("选择检查内容");

        et_search = findViewById(R.id.et_search);
        tv_search = findViewById(R.id.tv_search);
        clear = findViewById(R.id.clear);
        sheetCar = findViewById(R.id.sheetCar);
        sheetNum = findViewById(R.id.sheetNum);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        empty = findViewById(R.id.empty);
        // The count shows items already selected when the screen opens; the visibility of sheetCar
        // is not changed here.
        if (!ListUtils.isEmpty(BWApplication.sheetMap)){
            sheetNum.setText(String.valueOf(BWApplication.sheetMap.size()));
        }
    }
    private void setViews(){
        sheetCar.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        clear.setOnClickListener(clearClick -> et_search.setText(""));
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));//指定为经典Header
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));//指定为经典Footer
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefresh = true;
                page = 1;
                getSheet();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isRefresh = false;
                page++;
                getSheet();
            }
        });
        sheetAdapter = new SheetAdapter(XHThis);
        sheetAdapter.setItemClickListener(position -> {
            // Items are keyed by check id, so tapping an item that is already present leaves the
            // map unchanged; there is no way to remove an item on this screen.
            if (!BWApplication.sheetMap.containsKey(sheetList.get(position).getCheckId())){//未添加到购物车
                BWApplication.sheetMap.put(sheetList.get(position).getCheckId(),sheetList.get(position));
            }
            sheetAdapter.notifyItemChanged(position);
            changeSheetCarUI();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(XHThis));
        recyclerView.setAdapter(sheetAdapter);
        // Initial load: same state as a pull-to-refresh, so the list is cleared and filled with
        // page 1.
        isRefresh=true;
        page=1;
        getSheet();
    }

    private void backFinish(){
        Intent intent = new Intent();
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * The cart bar is shown with the current count when the map has entries, and hidden when it is
     * empty.
     */
    private void changeSheetCarUI(){
        if (!ListUtils.isEmpty(BWApplication.sheetMap)){
            sheetNum.setText(String.valueOf(BWApplication.sheetMap.size()));
            sheetCar.setVisibility(View.VISIBLE);
        }else{
            sheetCar.setVisibility(View.GONE);
        }
    }
    /**
     * 获取检查项列表
     */
    public void getSheet() {
        // The keyword is read and trimmed on a search or refresh; load-more keeps the keyword of
        // the list already shown.
        if (isRefresh) {
            searchKeyword = et_search.getText().toString().trim();
        }
        // Snapshot taken now, because onGo may run later; a keyword typed after this call does not
        // change the request already made.
        String keyword = searchKeyword;
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    //网络请求
                    addSubscribe(HttpManager.getInstance().getPinHuoNetCacheApi(TAG).CheckItemList(String.valueOf(page),String.valueOf(size),keyword)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<List<SheetBean>>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(List<SheetBean> data) {
                                    super.onNext(data);
                                    // A refresh clears the old pages before adding the data.
                                    // Example: page 1 returns 20 items and load-more page 2
                                    // returns 5, giving 25 rows; a refresh then leaves only the
                                    // new page 1.
                                    if (isRefresh) {
                                        refreshLayout.finishRefresh();
                                        sheetList.clear();
                                    } else {
                                        refreshLayout.finishLoadMore();
                                    }
                                    if(!ListUtils.isEmpty(data)){
                                        sheetList.addAll(data);
                                    }
                                    // The empty view and the list are toggled as a pair, based on
                                    // the whole accumulated list rather than on this response
                                    // alone.
                                    empty.setVisibility(ListUtils.isEmpty(sheetList)?View.VISIBLE:View.GONE);
                                    recyclerView.setVisibility(ListUtils.isEmpty(sheetList)?View.GONE:View.VISIBLE);
                                    sheetAdapter.setNewData(sheetList);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (isRefresh){
                                        refreshLayout.finishRefresh();
                                    }else{
                                        refreshLayout.finishLoadMore();
                                        page--;
                                    }
                                    empty.setVisibility(ListUtils.isEmpty(sheetList)?View.VISIBLE:View.GONE);
                                    recyclerView.setVisibility(ListUtils.isEmpty(sheetList)?View.GONE:View.VISIBLE);
                                    // Only ApiException messages are shown as a toast; other
                                    // errors get no message here beyond what super.onError does.
                                    if (e instanceof ApiException){
                                        String msg = ((ApiException)e).getErrorMessage();
                                        Toast.makeText(XHThis,msg,Toast.LENGTH_SHORT).show();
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

    @Override
    public void onClick(View view) {
        // A search is a refresh from page 1, so getSheet re-reads and trims the search box.
        if (view.getId()==R.id.tv_search){
            isRefresh = true;
            page = 1;
            getSheet();
        }else if (view.getId() == R.id.sheetCar) {
            // Returns with sheetMap kept, so the calling screen can read the selected items.
            backFinish();
        }
    }
}
