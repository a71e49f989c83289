/*
 * Lets the user pick drugs from a favourites tab or an all-drugs tab, with keyword search and
 * paged pull-to-refresh and load-more. Each load runs a DataGetAsyncTask on the application
 * executor; its result is applied only if it is still the latest task for the current tab, and
 * only then does pageNum take the requested page. Tapping an item's add action puts it in
 * BWApplication.drugData and opens DrugEditActivity; on return the adapter and the "完成(n)" count
 * are refreshed from BWApplication.selectDrugHm. Back, the back arrow and the right title button
 * all end with RESULT_OK.
 */
package com.elrivia.be.act.index;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.index.adapter.DrugAddAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.constant.Constant;
import com.elrivia.be.presenter.api.DrugApi;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ViewHub;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加药品：在"常用药品"（医生收藏）或"全部药品"里按关键字查找，点加号进入用法用量页，确定后
 * 药品进入 BWApplication.selectDrugHm。离开时以 RESULT_OK 返回，调用方从该表重建药品列表。
 */
public class DrugAddActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches for the return from DrugEditActivity.
     */
    private static final int EDIT_RESULT = 2002;

    /**
     * From the Exta_MyRoomType_Type extra, -1 when absent; forwarded unchanged to the adapter and
     * to DrugEditActivity.
     */
    private int type = -1;
    /**
     * false：常用药品；true：全部药品
     */
    private boolean isAll = false;

    private LinearLayout tab1, tab2;
    private TextView tab1_tv, tab2_tv;
    private View tab1_view, tab2_view;
    private EditText searchEt;
    private SmartRefreshLayout refreshLayout;
    private ListView dataLv;
    private RelativeLayout rl_empty_tip;
    private TextView right_tv;

    private DrugAddAdapter dataAdapter;
    /**
     * The adapter is built around this same list, so it is cleared and appended in place and never
     * reassigned.
     */
    private List<DrugData> mData4Show = new ArrayList<>();
    /**
     * Last submitted search text, trimmed; each task copies it when created.
     */
    private String keywordStr = "";
    /**
     * Last page loaded successfully; advanced only in onPostExecute on success.
     */
    private int pageNum = 1;
    /**
     * Page being requested. Example: with pageNum 2, load-more asks for 3; if that fails pageNum
     * stays 2, so the next load-more asks for 3 again, while any refresh asks for 1.
     */
    private int pageTmpNum = 1;
    /**
     * Most recent task started; results of any older task are dropped in onPostExecute.
     */
    private DataGetAsyncTask lastTask;

    /**
     * Views must be found before listeners are attached in setViews; the first load is page 1 of
     * the favourites tab because isAll starts false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.drug_add_activity);
        type = getIntent().getIntExtra(Constant.Exta_MyRoomType_Type, -1);
        findViews();
        setViews();
        changeTabUI();
        loadData(true);
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("添加药品");
        ImageView left_iv = (ImageView) findViewById(R.id.left_iv);
        left_iv.setVisibility(View.VISIBLE);
        left_iv.setImageResource(R.drawable.topbar_back);
        // The back arrow and the 完成 button both go through backFinish, so leaving always returns
        // RESULT_OK.
        left_iv.setOnClickListener(v -> backFinish());
        right_tv = (TextView) findViewById(R.id.right_tv);
        right_tv.setVisibility(View.VISIBLE);
        right_tv.setOnClickListener(v -> backFinish());
        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab1_tv = findViewById(R.id.tab1_tv);
        tab2_tv = findViewById(R.id.tab2_tv);
        tab1_view = findViewById(R.id.tab1_view);
        tab2_view = findViewById(R.id.tab2_view);
        searchEt = findViewById(R.id.searchEt);
        refreshLayout = findViewById(R.id.refreshLayout);
        dataLv = findViewById(R.id.data_lv);
        rl_empty_tip = findViewById(R.id.rl_empty_tip);
    }

    private void setViews() {
        // A click on the tab already shown is ignored; switching reloads from page 1 and keeps the
        // current keywordStr.
        tab1.setOnClickListener(v -> {
            if (!isAll)
                return;
            isAll = false;
            changeTabUI();
            loadData(true);
        });
        tab2.setOnClickListener(v -> {
            if (isAll)
                return;
            isAll = true;
            changeTabUI();
            loadData(true);
        });
        findViewById(R.id.searchTv).setOnClickListener(v -> search());
        // Only the IME search action triggers a search; returning false for other actions lets the
        // default handling continue.
        searchEt.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });

        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));
        // Pull-to-refresh reloads page 1, load-more asks for pageNum + 1.
        refreshLayout.setOnRefreshListener(refreshLayout -> loadData(true));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadData(false));

        dataAdapter = new DrugAddAdapter(XHThis, mData4Show);
        dataAdapter.setType(type);
        dataAdapter.setItemClickListener(new DrugAddAdapter.ItemClickListener() {
            @Override
            public void showNull(String msg) {
                ViewHub.showToast(XHThis, msg);
            }

            @Override
            public void editDrug(int pos) {
                // Guards against opening the edit page twice from rapid taps.
                if (FunctionHelper.isFastClick())
                    return;
                // 先填用法用量，确定后才算加入
                BWApplication.drugData = mData4Show.get(pos);
                Intent intent = new Intent(XHThis, DrugEditActivity.class);
                intent.putExtra("roomType", 0);
                // With isEdit false the edit page hides its delete button and, on save, puts the
                // drug into BWApplication.selectDrugHm.
                intent.putExtra("isEdit", false);
                intent.putExtra(Constant.Exta_MyRoomType_Type, type);
                startActivityForResult(intent, EDIT_RESULT);
            }
        });
        dataLv.setAdapter(dataAdapter);
        // Shows the count of selections already present in selectDrugHm before anything is added
        // on this page.
        refreshCountUI();
    }

    /**
     * The keyword changes only on an explicit search, not while typing; tab switches reuse the
     * last submitted value.
     */
    private void search() {
        keywordStr = searchEt.getText().toString().trim();
        FunctionHelper.hideSoftInput(this);
        loadData(true);
    }

    private void changeTabUI() {
        int blue = ContextCompat.getColor(XHThis, R.color.text_mainblue);
        int black = ContextCompat.getColor(XHThis, R.color.text_black);
        // The active tab gets blue text and a visible underline; the other gets black text and an
        // INVISIBLE underline, which keeps its layout space.
        tab1_tv.setTextColor(isAll ? black : blue);
        tab2_tv.setTextColor(isAll ? blue : black);
        tab1_view.setVisibility(isAll ? View.INVISIBLE : View.VISIBLE);
        tab2_view.setVisibility(isAll ? View.VISIBLE : View.INVISIBLE);
    }

    private void refreshCountUI() {
        int size = BWApplication.selectDrugHm.size();
        // e.g. three entries in selectDrugHm show "完成(3)", none shows plain "完成".
        right_tv.setText(size > 0 ? "完成(" + size + ")" : "完成");
    }

    private void loadData(boolean refresh) {
        // Refresh always requests page 1; load-more requests the page after the last successful
        // one.
        pageTmpNum = refresh ? 1 : pageNum + 1;
        // The new task copies pageTmpNum and keywordStr in its field initializers, so later
        // changes to either do not affect a request already running.
        lastTask = new DataGetAsyncTask(refresh, isAll);
        lastTask.executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs on any return from the edit page, saved or not, since the edit page's back arrow
        // finishes without setting a result.
        if (requestCode == EDIT_RESULT) {
            dataAdapter.notifyDataSetChanged();
            refreshCountUI();
        }
    }

    @Override
    public void onBackPressed() {
        backFinish();
    }

    /**
     * 选择都已写进 BWApplication.selectDrugHm，返回 RESULT_OK 让调用方重建列表。
     */
    private void backFinish() {
        // The empty intent carries no data; the caller reads the selections from
        // BWApplication.selectDrugHm.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * 常用药品 Drug/DrFavDrugs，全部药品 Drug/searchDrug
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * A fresh DrugApi per task; after the request it holds the parsed list and next-page flag
         * read in onPostExecute.
         */
        DrugApi restApi = new DrugApi();
        boolean refresh;
        boolean all;
        /**
         * Field initializers run on the UI thread during construction, capturing the outer page
         * and keyword at that moment.
         */
        int page = pageTmpNum;
        String keyword = keywordStr;

        DataGetAsyncTask(boolean refresh, boolean all) {
            this.refresh = refresh;
            this.all = all;
        }

        @Override
        protected String doInBackground(String... params) {
            // The all-drugs tab uses searchDrugGet, the favourites tab DrFavDrugsGet, both with
            // the captured keyword and page.
            if (all)
                return restApi.searchDrugGet("", keyword, "0", false, page);
            return restApi.DrFavDrugsGet("", keyword, page);
        }

        @Override
        protected void onPostExecute(String result) {
            // The refresh or load-more spinner is stopped even for a stale task so the indicator
            // never hangs.
            if (refresh)
                refreshLayout.finishRefresh();
            else
                refreshLayout.finishLoadMore();
            // 切换了标签或已有更新请求的旧请求不再显示
            if (all != isAll || this != lastTask)
                return;
            // "Request Success" is the success sentinel; any other string is treated as an error
            // message and toasted.
            if (result.equals("Request Success")) {
                pageNum = page;
                // A refresh replaces the list; load-more appends to it.
                if (refresh)
                    mData4Show.clear();
                mData4Show.addAll(restApi.getDrugList());
                // Load-more is disabled once the API reports no next page.
                refreshLayout.setEnableLoadMore(restApi.hasNextPage());
                dataAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            // Also runs after a failure, so a failed first load with an empty list shows the empty
            // tip.
            rl_empty_tip.setVisibility(mData4Show.size() == 0 ? View.VISIBLE : View.GONE);
            super.onPostExecute(result);
        }
    }
}
