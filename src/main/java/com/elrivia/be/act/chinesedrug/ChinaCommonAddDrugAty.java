/*
 * Lets the user pick Chinese medicine materials from a paged, searchable server list, set a
 * quantity for each, and hand the chosen set back to the caller. Picks passed in under "dataList"
 * seed selDrugMaps, keyed by medicine id. getMedicineList loads pages into allList, and
 * initAllList marks a row selected when its id is in that map. The row add action opens a quantity
 * popup whose confirm button writes into the map, and next returns the map's values as "resList"
 * with RESULT_OK. The fields page, isRefresh and searchKey are shared by refresh, load-more,
 * search and the response callbacks.
 */
package com.elrivia.be.act.chinesedrug;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.adapter.AllChineseDrugAdapter;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChinaCommonAddDrugAty extends BaseActivity implements View.OnClickListener {
    private ListView listview;
    private TextView next, tvsearch;
    private RelativeLayout nodate;
    private TextView tv_empty_tip;
    private EditText input;
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based page index sent as pageIndex. Refresh and search reset it to 1, load-more
     * increments it, and a failed load-more decrements it again.
     */
    private int page = 1;
    private int size = 20;
    /**
     * True for refresh or search and false for load-more; decides whether a response replaces
     * allList or appends to it, and whether the search text is re-read.
     */
    private boolean isRefresh = true;
    /**
     * Query of the last refresh or search; load-more reuses it so later pages follow the same
     * query even if the input box has changed since.
     */
    private String searchKey = "";
    private List<ChinaMedicineBean> dataList = new ArrayList<>();
    /**
     * Rows shown by the adapter, which was built on this instance, so it is only cleared and
     * refilled in place.
     */
    List<ChinaMedicineBean> allList = new ArrayList<>();
    /**
     * Current picks keyed by medicine id; picking the same id again replaces the earlier entry, so
     * the result holds at most one bean per id. It is not cleared by searches, so picks survive a
     * new query.
     */
    Map<Integer, ChinaMedicineBean> selDrugMaps = new HashMap<>();
    AllChineseDrugAdapter allAdapter;
    /**
     * Static handle to the live screen, cleared in onDestroy only if it still points to this
     * instance.
     */
    public static ChinaCommonAddDrugAty mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_cncommon_adddrug);
        mInstance = this;
        dataList.clear();
        // Precondition: the launching intent carries a serializable list of beans under
        // "dataList".
        dataList.addAll((List<ChinaMedicineBean>) getIntent().getSerializableExtra("dataList"));
        selDrugMaps.clear();
        // Seeding the map keeps earlier picks in the result even if they never appear in a loaded
        // page, and lets loaded rows show them as selected.
        for (ChinaMedicineBean entity : dataList){
            selDrugMaps.put(entity.getMedicineId(), entity);
        }
        findViews();
        setViews();
        // First load runs with isRefresh true and page 1.
        getMedicineList();
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer instance's reference from being cleared when an older
        // one is destroyed later.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    private void findViews(){
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText("添加药材");
        input = findViewById(R.id.input);
        next = findViewById(R.id.next);
        tvsearch = findViewById(R.id.tvsearch);
        listview = findViewById(R.id.listview);
        nodate = findViewById(R.id.nodate);
        tv_empty_tip = findViewById(R.id.tv_empty_tip);


        findViewById(R.id.clear).setOnClickListener(v -> input.setText(""));
        allAdapter = new AllChineseDrugAdapter(XHThis, allList);
        // The position is an index into allList, which the popup uses to find the bean to update.
        allAdapter.setAddListner(new AllChineseDrugAdapter.AddListner() {
            @Override
            public void add(int position) {
                showEditNumPopWindow(position);
            }

            @Override
            public void replace(int position, List<ChinaMedicineBean> replaceList) {

            }
        });
        listview.setAdapter(allAdapter);
    }

    private void setViews(){
        findViewById(R.id.clear).setOnClickListener(v -> input.setText(""));
        tv_empty_tip.setText("暂时还没有数据哦～");
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefresh = true;
                page = 1;
                getMedicineList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isRefresh = false;
                page++;
                getMedicineList();
            }
        });
        next.setOnClickListener(this);
        tvsearch.setOnClickListener(this);
    }



    //药库列表
    private void getMedicineList() {
        // The search text is read when a refresh or search builds the request, and load-more
        // reuses that same text.
        if (isRefresh) {
            // Only a refresh or search re-reads the box; load-more keeps the stored query.
            searchKey = input.getText().toString();
        }
        // Copied into a final local so the request built in the callback uses the value read at
        // call time.
        final String key = searchKey;
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> map = new HashMap<>();
                map.put("key", key);
                map.put("pageIndex", page);
                map.put("pageSize", size);
                // The type is sent as the string "0", while page and size go in as integers.
                map.put("type", String.valueOf(0));
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .getMedicineList(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<ChinaMedicineBean>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<ChinaMedicineBean> resultEntity) {
                                super.onNext(resultEntity);
                                // A refresh drops old rows before appending, so a new search
                                // replaces the list. For example, page 1 returning 20 rows and
                                // then load-more on page 2 returning 20 rows leaves 40 rows.
                                if (isRefresh) {
                                    allList.clear();
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }
                                // A null or empty page leaves the list as it was, but the refresh
                                // or load-more indicator is still finished above.
                                if(!ListUtils.isEmpty(resultEntity)) {
                                    allList.addAll(resultEntity);
                                }
                                allAdapter.notifyDataSetChanged();
                                // The placeholder replaces the list whenever no rows are held, for
                                // example when a search matches nothing.
                                if (ListUtils.isEmpty(allList)){
                                    nodate.setVisibility(View.VISIBLE);
                                    listview.setVisibility(View.GONE);
                                }else{
                                    nodate.setVisibility(View.GONE);
                                    listview.setVisibility(View.VISIBLE);
                                }
                                // Recomputes every row's selected flag from the map after each
                                // load.
                                if(!ListUtils.isEmpty(allList)) {
                                    initAllList();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    // Rolling the page back means the next load-more asks for the
                                    // same page again: a failure on page 3 sets page to 2, and the
                                    // next attempt requests 3.
                                    page--;
                                    refreshLayout.finishLoadMore(2000);
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Sets the flag both ways, so a row whose id is not in selDrugMaps is shown unselected even if
     * it arrived flagged.
     */
    private void initAllList(){
        for (ChinaMedicineBean entity : allList){
            if (selDrugMaps.containsKey(entity.getMedicineId())){
                entity.setSelect(true);
            }else{
                entity.setSelect(false);
            }
        }
    }

    /**
     * Opens a full-screen, focusable quantity dialog for the row at pos in allList.
     */
    private void showEditNumPopWindow(final int pos) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_editnum, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView title = contentView.findViewById(R.id.title);
        TextView sure = contentView.findViewById(R.id.sure);
        TextView cancel = contentView.findViewById(R.id.cancel);
        LinearLayout add = contentView.findViewById(R.id.add);
        LinearLayout reduce = contentView.findViewById(R.id.reduce);
        final EditText inputPop = contentView.findViewById(R.id.input);
        // Six digits cap the typed value at 999999, which keeps Integer.parseInt within int range.
        inputPop.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        title.setText(allList.get(pos).getMedicineName());

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = inputPop.getText().toString();
                // Empty or zero input is rejected with a toast and the popup stays open.
                if (StringUtil.isEmpty(num) || Integer.parseInt(num) <= 0) {
                    ViewHub.showToast(XHThis, "请输入药材的数量");
                    return;
                }

                // The quantity is stored on the bean in allList, and that same object goes into
                // the map, replacing any earlier bean with the same id, such as one seeded from
                // dataList.
                allList.get(pos).setQuantity(Integer.parseInt(num));
                allList.get(pos).setSelect(true);
                selDrugMaps.put(allList.get(pos).getMedicineId(), allList.get(pos));
                popupWindow.dismiss();
                allAdapter.notifyDataSetChanged();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                FunctionHelper.hideSoftInputKey(XHThis);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = inputPop.getText().toString();
                // An empty box counts as 0, so the first tap shows 5, and the next shows 10.
                int n = StringUtil.isEmpty(num) ? 0 : Integer.parseInt(num);
                n += 5;
                inputPop.setText(String.valueOf(n));
                FunctionHelper.hideSoftInputKey(XHThis);
            }
        });
        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = inputPop.getText().toString();
                int n = StringUtil.isEmpty(num) ? 0 : Integer.parseInt(num);
                // Values under 5 are left unchanged, so the count never goes negative: 12 becomes
                // 7, while 3 stays 3.
                if (n < 5){
                    return;
                }
                n -= 5;
                inputPop.setText(String.valueOf(n));
            }
        });

        // 设置SelectPicPopupWindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        //点击弹窗外部可关闭
        popupWindow.setOutsideTouchable(true);
        try {
            // Any exception from measuring is swallowed so the popup is still shown.
            contentView.measure(0, 0);
        } catch (Exception e) {
        }
        //弹窗显示时调暗背景
        backgroundAlpha(0.7f);
        // 设置SelectPicPopupWindow弹出窗体显示的位置
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        // Restores full opacity however the popup closes, whether by confirm, cancel or an outside
        // touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                // At least one pick, including those passed in, is required before returning.
                if (ListUtils.isEmpty(selDrugMaps)){
                    ViewHub.showToast(XHThis, "请添加药材");
                    return;
                }
                // The result is built from the map's values, so its order follows HashMap
                // iteration rather than list order, and it includes seeded picks never shown on
                // screen.
                List<ChinaMedicineBean> resList = new ArrayList<>();
                resList.clear();
                for (Map.Entry<Integer, ChinaMedicineBean> entry : selDrugMaps.entrySet()){
                    resList.add(entry.getValue());
                }
                Intent intent = new Intent();
                intent.putExtra("resList", (Serializable) resList);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tvsearch:
                // Search behaves like pull-to-refresh: it re-reads the input and reloads from page
                // 1.
                isRefresh = true;
                page = 1;
                getMedicineList();
                break;
        }
    }
}
