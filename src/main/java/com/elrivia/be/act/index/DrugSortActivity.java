/*
 * Shows a searchable, sortable and pageable list of drugs, plus a pop-up category picker. Every
 * reload goes through DataGetAsyncTask, which calls DrugApi.searchDrugGet with the shared fields
 * classId, keywordStr, sortType, isDesc and pageTmpNum. The triggers are: creation, a refresh
 * broadcast, pull-to-refresh, load-more, the search button, a sort tab, and a category pick.
 * DeptGetAsyncTask runs once at creation and flattens the department tree into mData4ShowTmp,
 * which showDrugPopWindow lists. Callers set pageTmpNum before starting a load. pageNum is copied
 * from pageTmpNum only after a successful response.
 */
package com.elrivia.be.act.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BroadcastType;
import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.index.adapter.DrugAddSortAdapter;
import com.elrivia.be.act.index.adapter.DrugSortAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DrugApi;
import com.elrivia.be.presenter.api.MasterApi;
import com.elrivia.be.presenter.data.DeptChildData;
import com.elrivia.be.presenter.data.DeptData;
import com.elrivia.be.presenter.data.DeptItemTmp;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DrugSortActivity extends BaseActivity implements XListView.IXListViewListener {
    private ImageView mTopLeftIv, right_iv;

    private RelativeLayout rl_sort_default;
    private RelativeLayout rl_sort_price;
    private RelativeLayout rl_sort_sale;
    private TextView tv_sort_default;
    private TextView tv_sort_price;
    private TextView tv_sort_sale;

    private XListView dataLv;
    private EditText searchEt;
    private TextView searchTv;
    private RelativeLayout rl_empty_tip;
    private RelativeLayout rl_empty_none;
    private TextView tv_empty_tip;

    DrugSortAdapter dataAdapter;
    /**
     * Rows shown by dataAdapter; DataGetAsyncTask clears it before a full reload and appends to it
     * on load-more.
     */
    private List<DrugData> mData4Show = new ArrayList<>();
    /**
     * pageNum is the last page that loaded successfully; pageTmpNum is the page being requested,
     * promoted to pageNum only on success.
     */
    private int pageNum = 1;
    private int pageTmpNum = 1;
    /**
     * Kept in sync with the search box on every keystroke, so any reload, not just a search, uses
     * the text currently typed.
     */
    private String keywordStr = "";
    private String classId = "";
    private String className = "";

    /**
     * isDesc is shared by all three sort tabs, so switching tabs keeps the current direction.
     */
    private int sortType = 0;   //0:默认，1：价格，2销量
    private boolean isDesc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_drug_sort);
        classId = getIntent().getStringExtra("classId");
        className = getIntent().getStringExtra("className");
        keywordStr = getIntent().getStringExtra("keywordStr");
        // Empty extras are normalized to "" so searchDrugGet always receives a non-empty-checked
        // string for class and keyword.
        if (StringUtil.isEmpty(classId))
            classId = "";
        if (StringUtil.isEmpty(keywordStr))
            keywordStr = "";
        // The receiver is unregistered in onDestroy; a BROADCAST_REFRESH_DRUG received while the
        // activity lives reloads page 1.
        registerBoradcast();
        findViews();
        setViews();
        pageTmpNum = 1;
        // Two independent loads start here: the first drug page as a full refresh, and the
        // category tree for the pop-up.
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
        new DeptGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    private void registerBoradcast() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BroadcastType.BROADCAST_REFRESH_DRUG);
        //注册广播
        registerReceiver(broadcastReceiver, myIntentFilter);
    }

    // 功能：广播接收器
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            //判断接收的是否为自己发送的广播
            if (intent.getAction().equals(BroadcastType.BROADCAST_REFRESH_DRUG)) {
                // Reloading from page 1 with refreshType "0" replaces the whole list instead of
                // appending.
                pageTmpNum = 1;
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
            }

        }
    };

    private void findViews() {
        TextView mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText("药品目录");

        TextView mTopRightTv = (TextView) findViewById(R.id.right_tv);
        mTopRightTv.setText("分类");
        mTopRightTv.setOnClickListener(onClick);
        mTopRightTv.setVisibility(View.VISIBLE);

        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        right_iv = (ImageView) findViewById(R.id.right_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.blackback);
        mTopLeftIv.setOnClickListener(onClick);
        right_iv.setOnClickListener(onClick);
        right_iv.setImageResource(R.drawable.fenlei);
        right_iv.setVisibility(View.VISIBLE);

        rl_sort_default = (RelativeLayout) findViewById(R.id.rl_sort_default);
        rl_sort_price = (RelativeLayout) findViewById(R.id.rl_sort_price);
        rl_sort_sale = (RelativeLayout) findViewById(R.id.rl_sort_sale);

        tv_sort_default = (TextView) findViewById(R.id.tv_sort_default);
        tv_sort_price = (TextView) findViewById(R.id.tv_sort_price);
        tv_sort_sale = (TextView) findViewById(R.id.tv_sort_sale);

        dataLv = (XListView) findViewById(R.id.data_xlv);

        searchEt = (EditText) findViewById(R.id.search_et);
        searchTv = (TextView) findViewById(R.id.search_tv);

        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);

        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("暂时还没有药品哦～");
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.right_tv:
                case R.id.right_iv:
                    showDrugPopWindow();
                    break;
                case R.id.search_tv:
                    // The search passes refreshType "1"; the extra "0" argument is not read,
                    // because doInBackground looks only at params[0].
                    pageTmpNum = 1;
                    new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "1", "0");
                    break;
                // Tapping the active tab flips the direction; tapping another tab only switches
                // the field. Example: price ascending, tap price gives price descending, then tap
                // sales gives sales descending.
                case R.id.rl_sort_default:
                    if (sortType ==0)
                        isDesc = !isDesc;
                    sortType = 0;
                    refreshSortUI();
                    break;
                case R.id.rl_sort_price:
                    if (sortType ==1)
                        isDesc = !isDesc;
                    sortType = 1;
                    refreshSortUI();
                    break;
                case R.id.rl_sort_sale:
                    if (sortType ==2)
                        isDesc = !isDesc;
                    sortType = 2;
                    refreshSortUI();
                    break;
                default:
                    break;
            }
        }
    };


    private void setViews() {
        rl_sort_default.setOnClickListener(onClick);
        rl_sort_price.setOnClickListener(onClick);
        rl_sort_sale.setOnClickListener(onClick);

        searchTv.setOnClickListener(onClick);

        // Pre-fills the search box from the intent keyword; the TextWatcher added below is not
        // attached yet, so keywordStr is not rewritten here.
        if (!StringUtil.isEmpty(keywordStr))
            searchEt.setText(keywordStr);

        // A class name from the intent replaces the fixed title set in findViews.
        if (!StringUtil.isEmpty(className))
            ((TextView) findViewById(R.id.title_tv)).setText(className);

        dataAdapter = new DrugSortAdapter(this, mData4Show);
        dataLv.setAdapter(dataAdapter);

        // Load-more stays off until a page returns at least one item (see onPostExecute).
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is reduced by one to index mData4Show, so row 1 opens the first
                // drug.
                DrugData info = mData4Show.get(position-1);
                if(info != null){
                    Intent intent = new Intent(DrugSortActivity.this, DrugDetailActivity.class);
                    intent.putExtra("drugId", info.getDrugId());
                    startActivity(intent);
                }
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                keywordStr = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * Collapses both the pull-to-refresh and load-more indicators and stamps the refresh time;
     * called after every finished drug request, successful or not.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    @Override
    public void onRefresh() {
        pageTmpNum = 1;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last successful one. Example: pageNum 3 asks for page 4, and
        // if that fails pageNum stays 3, so the next load-more asks for page 4 again.
        pageTmpNum = pageNum +1;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "2");
    }

    /**
     * Runs one drug query off the main thread; params[0] selects how the result is merged into
     * mData4Show.
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        DrugApi restApi = new DrugApi();
        int refreshType = 0; // 0刷新,1按搜索刷新,2加载更多

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            refreshType = Integer.valueOf(params[0]);
            // All query fields are read at run time, not at creation, so they reflect whatever the
            // UI set just before execute.
            return restApi.searchDrugGet(classId, keywordStr, "" + sortType, isDesc, pageTmpNum);
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            // 隐藏下拉刷新的视图
            onLoad();
            // Any result other than "Request Success" is treated as an error text and shown as a
            // toast, leaving the list unchanged.
            if (result.equals("Request Success")) {
                List<DrugData> mDataS = restApi.getDrugList();
                pageNum = pageTmpNum;
                // Modes 0 and 1 both replace the list; mode 2 (load-more) falls through and
                // appends.
                if (refreshType == 0)
                    mData4Show.clear();
                else if (refreshType == 1)
                    mData4Show.clear();
                // An empty page turns load-more off, which is how the end of the data is detected.
                if (mDataS != null && mDataS.size() > 0) {
                    dataLv.setPullLoadEnable(true);
                    mData4Show.addAll(mDataS);
                } else {
                    dataLv.setPullLoadEnable(false);
                }
                // rl_empty_tip is shown only when no rows remain after the merge; otherwise
                // rl_empty_none is shown.
                if (mData4Show.size() > 0) {
                    rl_empty_tip.setVisibility(View.GONE);
                    rl_empty_none.setVisibility(View.VISIBLE);
                } else {
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    rl_empty_none.setVisibility(View.GONE);
                    tv_empty_tip.setText("这里没有数据哦～");
                }
                if (dataAdapter != null)
                    dataAdapter.notifyDataSetChanged();

            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Highlights the active sort label with text_545 and greys the other two. It then always
     * reloads page 1, so changing sort discards loaded pages.
     */
    private void refreshSortUI(){
        switch (sortType){
            case 0:
                tv_sort_default.setTextColor(ContextCompat.getColor(XHThis, R.color.text_545));
                tv_sort_price.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
                tv_sort_sale.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
                break;
            case 1:
                tv_sort_default.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
                tv_sort_price.setTextColor(ContextCompat.getColor(XHThis, R.color.text_545));
                tv_sort_sale.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
                break;
            case 2:
                tv_sort_default.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
                tv_sort_price.setTextColor(ContextCompat.getColor(XHThis, R.color.text_666));
                tv_sort_sale.setTextColor(ContextCompat.getColor(XHThis, R.color.text_545));
                break;
        }
        pageTmpNum = 1;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
    }

    //改变窗口透明度
    @Override
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the activity's whole window; showDrugPopWindow uses 0.7 to dim
        // behind the pop-up, and its dismiss listener restores 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Flattened category list: a "全部" entry first, then each department header (itemType 0)
     * followed by its children (itemType 1).
     */
    private List<DeptItemTmp> mData4ShowTmp = new ArrayList<>();
    /**
     * Index into mData4ShowTmp of the chosen category; -1 means none chosen. It persists across
     * pop-up openings so the adapter can re-mark it.
     */
    private int selectPos = -1;

    /**
     * Builds a full-screen focusable pop-up over parent_ll listing mData4ShowTmp; picking a
     * selectable row sets classId, reloads page 1 and closes the pop-up.
     */
    private void showDrugPopWindow() {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_label_right, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        ListView dataLv = (ListView) contentView.findViewById(R.id.data_xlv);
        View viewout = contentView.findViewById(R.id.view_out);
        // A tap on view_out closes the pop-up; the dim is undone by the dismiss listener set
        // further down.
        viewout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        tvTitle.setText("药品分类");
        final DrugAddSortAdapter adapter = new DrugAddSortAdapter(this, mData4ShowTmp);
        dataLv.setAdapter(adapter);
        adapter.setSelectItem(selectPos);
        // 分类选择，父级条目不可选
        dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Department headers (itemType 0) ignore taps; only "全部" and child categories
                // change the filter.
                if (mData4ShowTmp.get(i).getItemType() == 0)
                    return;
                selectPos = i;
                // Picking "全部" sets classId to "0", not back to the "" used when no class came
                // with the intent.
                classId = mData4ShowTmp.get(i).getPkid();
                pageTmpNum = 1;
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
                adapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });

        // A translucent black background is set so that setOutsideTouchable and the Back key can
        // dismiss the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        // 设置好参数之后再show
        try{
            // Measuring with 0,0 asks the content to size itself without constraints; any
            // exception is only logged and the pop-up is still shown.
            contentView.measure(0,0);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The window is dimmed before showing; only the dismiss listener below restores full
        // opacity.
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }


    /**
     * Loads the department tree once and rebuilds mData4ShowTmp from scratch; on failure the list
     * is left untouched and no error is shown.
     */
    private class DeptGetAsyncTask extends AsyncTask<String, String, String> {
        MasterApi restApi = new MasterApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.departmentGet2("");
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            if (result.equals("Request Success")) {
                List<DeptData> mDataS = restApi.getDeptList();
                mData4ShowTmp.clear();
                // The synthetic "全部" entry is added even when the department list is empty, so the
                // picker always has at least one selectable row.
                DeptItemTmp allItem = new DeptItemTmp();
                allItem.setItemType(1);
                allItem.setName("全部");
                allItem.setPkid("0");
                mData4ShowTmp.add(allItem);

                if (mDataS != null && mDataS.size() > 0) {
                    for (int i = 0; i < mDataS.size(); i++) {
                        DeptData dept = mDataS.get(i);
                        DeptItemTmp deptItem = new DeptItemTmp();
                        deptItem.setItemType(0);
                        // Concatenating with "" turns a null name or id into the text "null"
                        // instead of storing null.
                        deptItem.setName("" + dept.getName());
                        deptItem.setPkid("" + dept.getPkid());
                        mData4ShowTmp.add(deptItem);
                        if (dept.getChildList() != null && dept.getChildList().size() > 0) {
                            for (int j = 0; j < dept.getChildList().size(); j++) {
                                DeptChildData child = dept.getChildList().get(j);
                                DeptItemTmp childItem = new DeptItemTmp();
                                childItem.setItemType(1);
                                childItem.setName("" + child.getName());
                                childItem.setPkid("" + child.getPkid());
                                mData4ShowTmp.add(childItem);
                            }
                        }
                    }
                }
            }
            super.onPostExecute(result);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is swallowed so that destruction always completes.
            unregisterReceiver(broadcastReceiver);
        }catch (Exception e){}
    }
}
