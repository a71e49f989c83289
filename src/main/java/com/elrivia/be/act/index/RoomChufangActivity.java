/*
 * Lists a doctor's common prescriptions in two tabs and lets them be added, pinned to the top or
 * deleted. The western tab loads pages through an AsyncTask calling DoctorApi, and the Chinese tab
 * loads through an Rx HTTP call. The shared flags isChinese, isRefresh and isEditFlag pick which
 * list, adapter and loader act, and whether the next result replaces or extends the list. Refresh,
 * tab switch and every successful change reset the page counters to 1 before calling
 * getCommonRecipe; load-more increments them. The bottom button adds a prescription outside edit
 * mode and deletes the selected ones inside it.
 */
package com.elrivia.be.act.index;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.EditChineseCommonChufangAty;
import com.elrivia.be.act.chinesedrug.model.ChinaRpBean;
import com.elrivia.be.act.chineseorder.adapter.ChineseXufangListAdapter;
import com.elrivia.be.act.index.adapter.XufangListAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.constant.Constant;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.ChufangData;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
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

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, whose XHThis context is passed to dialogs, toasts and adapters, and whose
 * addSubscribe receives every Rx subscription made here.
 */
public class RoomChufangActivity extends BaseActivity {
    private ImageView mTopLeftIv;
    private TextView mRightTv;
    private TextView tv_confirm;

    private RelativeLayout rl_empty_tip;
    private RelativeLayout rl_empty_none;
    private TextView tv_empty_tip;
    private SmartRefreshLayout refreshLayout;

    private ListView dataLv;
    XufangListAdapter xfListAdapter;
    ChineseXufangListAdapter chineseAdapter;
    /**
     * Resolved once in onCreate; mianColor marks the active tab and textBlack is the idle colour
     * restored by reSetSel.
     */
    private int mianColor, textBlack;
    private LinearLayout tab1, tab2, linetype;
    private TextView tab1_tv, tab2_tv;
    private View tab1_view, tab2_view;

    /**
     * False shows the western tab (tab1) and true the Chinese tab (tab2). It decides which adapter
     * is attached, which loader runs, and which list the edit, count and delete steps use.
     */
    private boolean isChinese = false;

    /**
     * Backs xfListAdapter by reference. The AsyncTask clears it only when page 1 returns; later
     * pages are appended.
     */
    private List<ChufangData> mDataXufangList = new ArrayList<>();
    /**
     * pageNum records the last western page that loaded. pageTmpNum is the page the next AsyncTask
     * requests; it is set before the task starts and read in doInBackground.
     */
    private int pageNum = 1;
    private int pageTmpNum = 1;

    private boolean isEditFlag = false; //是否是编辑模式
    /**
     * Static, so it outlives a single activity instance; it is cleared each time edit mode is
     * entered on the western tab.
     */
    public static List<Integer> delIdList = new ArrayList<Integer>();
    /**
     * Read from the launching intent, -1 when the extra is absent, and forwarded to the western
     * adapter and the add screen.
     */
    private int type = -1;
    /**
     * page and size are used only by the Chinese list request, which asks for 20 items per page.
     */
    private int page = 1;
    private int size = 20;
    /**
     * True makes the next result replace the list and close the pull-refresh header; false appends
     * it and closes the load-more footer.
     */
    private boolean isRefresh = true;

    /**
     * Backs chineseAdapter by reference, so adding or clearing items plus notifyDataSetChanged
     * updates the list view.
     */
    List<ChinaRpBean> chinaRpList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_common_chufang);
        mianColor = ContextCompat.getColor(XHThis, R.color.text_mainblue);
        textBlack = ContextCompat.getColor(XHThis, R.color.text_black);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra(Constant.Exta_MyRoomType_Type, -1);
        }
        // findViews has to run first, because setViews uses tv_confirm and dataLv, which findViews
        // looks up.
        findViews();
        setViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 every time the screen becomes visible. This covers the first show
        // after onCreate and returns from the add screens, including the Chinese add screen, which
        // is started without a result callback.
        pageTmpNum = 1;
        page = 1;
        isRefresh = true;
        getCommonRecipe();
    }

    /**
     * Sends the load to the tab now shown: the Rx request for Chinese, or the AsyncTask on the
     * application's executor service for western.
     */
    private void getCommonRecipe() {
        if (isChinese) {
            getCommonRpList();
        } else {
            new getCommonRecipeAsyn().executeOnExecutor(BWApplication.getInstance().getExecutorService());
        }
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        TextView tv = (TextView) findViewById(R.id.title_tv);
        tv.setText("常用处方");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.blackback);
        mTopLeftIv.setOnClickListener(onClick);
        mRightTv = (TextView) findViewById(R.id.right_tv);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("编辑");
        mRightTv.setOnClickListener(onClick);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        // The same text is set again in onPostExecute whenever the western list comes back empty.
        tv_empty_tip.setText("您还没有常用药品哦～");
        dataLv = (ListView) findViewById(R.id.data_xlv);

        linetype = (LinearLayout) findViewById(R.id.linetype);

        tab1 = (LinearLayout) findViewById(R.id.tab1);
        tab2 = (LinearLayout) findViewById(R.id.tab2);
        tab1_tv = (TextView) findViewById(R.id.tab1_tv);
        tab2_tv = (TextView) findViewById(R.id.tab2_tv);
        tab1_view = findViewById(R.id.tab1_view);
        tab2_view = findViewById(R.id.tab2_view);

        tab1.setOnClickListener(onClick);
        tab2.setOnClickListener(onClick);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(XHThis));
        refreshLayout.setRefreshFooter(new ClassicsFooter(XHThis));

        // Resets both page counters, so whichever tab is active restarts at page 1 and its result
        // replaces the current list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefresh = true;
                pageTmpNum = 1;
                page = 1;
                getCommonRecipe();
            }
        });
        // Increments both counters, but only the one belonging to the active tab is read. For
        // example, western at pageTmpNum 2 requests page 3 next. The other counter drifts until
        // the next refresh or tab switch resets it.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                isRefresh = false;
                page++;
                pageTmpNum++;
                getCommonRecipe();
            }
        });


        // The tab row is shown only when the stored Chinese state equals 2. Otherwise it stays
        // hidden, isChinese stays false, and only the western list can be reached.
        if (PreferenceUtils.getInstance().getChineseState()==2){
            linetype.setVisibility(View.VISIBLE);
        }else {
            linetype.setVisibility(View.GONE);
        }


    }

    /**
     * 事件设置
     */
    private void setViews() {
        tv_confirm.setOnClickListener(onClick);



        // The adapter receives the list instance itself, so the later clear and addAll calls show
        // up after notifyDataSetChanged.
        xfListAdapter = new XufangListAdapter(XHThis, mDataXufangList, type);
        xfListAdapter.setSetTopListiner(new XufangListAdapter.SetTopListiner() {
            @Override
            public void setTop(String commonRecipeId, boolean setTop) {
                // When FunctionHelper.isFastClick(300) returns true, the tap is dropped by the
                // empty branch; otherwise a confirm popup opens before the pin request is sent.
                if (FunctionHelper.isFastClick(300)) {

                } else {
                    showTopPopWindow(commonRecipeId, setTop);
                }

            }

            @Override
            public void selToDel(int position, boolean isSel) {
                if (FunctionHelper.isFastClick(300)) {

                } else {
                    // The adapter passes the current selection state, and the negation is stored,
                    // so each tap toggles it. getWestCount and deleteCommonRecipe later read these
                    // flags.
                    mDataXufangList.get(position).setSel(!isSel);
                    xfListAdapter.notifyDataSetChanged();
                }
            }
        });



        // Built over chinaRpList; it is attached to dataLv only when changeSelUI switches to the
        // Chinese tab.
        chineseAdapter = new ChineseXufangListAdapter(XHThis, chinaRpList);

        chineseAdapter.setSetTopListiner(new ChineseXufangListAdapter.SetTopListiner() {
            @Override
            public void setTop(String commonRecipeId, boolean setTop) {
                if (FunctionHelper.isFastClick(300)) {

                } else {
                    showTopPopWindow(commonRecipeId, setTop);
                }
            }

            @Override
            public void selToDel(int position, boolean isSel) {
                if (FunctionHelper.isFastClick(300)) {

                } else {
                    // Toggles the Chinese item's selection the same way; getChinaCount and
                    // deleteChinacommonRecipeIds read it.
                    chinaRpList.get(position).setSelect(!isSel);
                    chineseAdapter.notifyDataSetChanged();
                }
            }
        });



        // The western adapter is attached first to match the initial isChinese value of false.
        dataLv.setAdapter(xfListAdapter);
        // Pushes the initial isEditFlag value (false) to both adapters and sets the button labels
        // for add mode.
        refreshEditUI();
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.right_tv:
                    // Edit mode can be neither entered nor left while the active tab's list is
                    // empty: a toast is shown and the flag is left unchanged.
                    if (isChinese) {
                        if (ListUtils.isEmpty(chinaRpList)) {
                            ViewHub.showToast(XHThis, "暂无常用处方，无法编辑");
                            return;
                        }
                    } else {
                        if (ListUtils.isEmpty(mDataXufangList)) {
                            ViewHub.showToast(XHThis, "暂无常用处方，无法编辑");
                            return;
                        }
                    }


                    if (isEditFlag) {
                        if (!isChinese) {
                            if (delIdList.size() > 0) {
                                JSONArray deljson = new JSONArray();
                                for (int i = 0; i < delIdList.size(); i++) {
                                    deljson.put(delIdList.get(i));
                                }
                            }
                        }
                    } else {
                        // Entering edit mode on the western tab clears the static delIdList.
                        if (!isChinese) {
                            delIdList.clear();
                        }
                    }
                    // The flag is flipped before refreshEditUI, so the labels and the adapters'
                    // edit state follow the new mode.
                    isEditFlag = !isEditFlag;
                    refreshEditUI();
                    break;
                // The bottom button has two roles: it deletes in edit mode and adds otherwise,
                // with the label set by refreshEditUI.
                case R.id.tv_confirm:
                    if (isEditFlag) {

                        // Counts the selected items of the active tab only. If none are selected,
                        // a toast is shown and no confirm popup opens, so the delete calls are
                        // reached only with at least one selection.
                        int count = isChinese ? getChinaCount() : getWestCount();
                        if (count == 0) {
                            ViewHub.showToast(XHThis, "请选择要删除的处方");
                            return;
                        }

                        showTipPopWindow("是否要删除常用处方？");

                    } else {
                        // The Chinese add screen opens with isEdit false and plain startActivity,
                        // relying on onResume to reload. The western add screen opens for result
                        // 999, and onActivityResult reloads on RESULT_OK.
                        if (isChinese) {
                            Intent intent = new Intent(XHThis, EditChineseCommonChufangAty.class).putExtra("isEdit",false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(XHThis, ChufangAddActivity.class);
                            intent.putExtra(Constant.Exta_MyRoomType_Type, type);
                            startActivityForResult(intent, 999);
                        }
                    }
                    break;

                // Ignored when the western tab is already active. Otherwise it switches tab and
                // adapter, resets paging and reloads page 1.
                case R.id.tab1:
                    if (!isChinese) {
                        return;
                    }
                    isChinese = false;
                    changeSelUI();
                    pageTmpNum = 1;
                    page = 1;
                    isRefresh = true;
                    getCommonRecipe();
                    break;

                // Mirror of tab1 for the Chinese tab: ignored when already active, otherwise it
                // switches, resets paging and reloads.
                case R.id.tab2:
                    if (isChinese) {
                        return;
                    }
                    isChinese = true;
                    changeSelUI();
                    pageTmpNum = 1;
                    page = 1;
                    isRefresh = true;
                    getCommonRecipe();
                    break;

            }
        }
    };

    /**
     * Syncs the title-bar button, the bottom button and both adapters with isEditFlag. The null
     * checks cover adapters not yet built.
     */
    private void refreshEditUI() {
        if (isEditFlag) {
            mRightTv.setText("完成");
            tv_confirm.setText("删除");
        } else {
            mRightTv.setText("编辑");
            tv_confirm.setText("添加常用处方");
        }
        if (chineseAdapter != null) {
            chineseAdapter.setEditFlag(isEditFlag);
        }
        if (xfListAdapter != null) {
            xfListAdapter.setEditFlag(isEditFlag);
        }
    }

    /**
     * Counts western items whose selection flag is set; for example, 2 ticked out of 5 gives 2.
     */
    private int getWestCount() {
        int count = 0;
        for (ChufangData data : mDataXufangList) {
            if (data.isSel()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Same count over the Chinese list, using isSelect.
     */
    private int getChinaCount() {
        int count = 0;
        for (ChinaRpBean data : chinaRpList) {
            if (data.isSelect()) {
                count++;
            }
        }

        return count;
    }

    /**
     * reSetSel first returns both tabs to the idle look, then the active tab is highlighted and
     * its adapter swapped into dataLv.
     */
    private void changeSelUI() {
        reSetSel();
        if (isChinese) {
            tab2_tv.setTextColor(mianColor);
            tab2_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tab2_tv.postInvalidate();
            tab2_view.setVisibility(View.VISIBLE);
            dataLv.setAdapter(chineseAdapter);
        } else {
            tab1_tv.setTextColor(mianColor);
            tab1_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tab1_tv.postInvalidate();
            tab1_view.setVisibility(View.VISIBLE);
            dataLv.setAdapter(xfListAdapter);
        }
    }

    /**
     * Puts both tab labels back to black regular text and hides both underline views with
     * INVISIBLE, so the row keeps its height.
     */
    private void reSetSel() {

        tab1_tv.setTextColor(textBlack);
        tab2_tv.setTextColor(textBlack);
        tab1_view.setVisibility(View.INVISIBLE);
        tab2_view.setVisibility(View.INVISIBLE);
        tab1_tv.setTypeface(Typeface.DEFAULT);
        tab2_tv.setTypeface(Typeface.DEFAULT);
        tab1_tv.postInvalidate();
        tab2_tv.postInvalidate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    //设置常用处方置顶
    private void setCommonRecipeTop(String commonRecipeId, boolean setTop) {

        // The request is built and subscribed inside the onGo callback that
        // BaseHttpUtils.goAuthorization receives; the callback's return value is null.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("commonRecipeId", commonRecipeId);
                    jsonObject.put("setTop", setTop);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).setCommonRecipeTop(body).compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(Object object) {
                                    super.onNext(object);
                                    ViewHub.showivToast("操作成功");
                                    pageTmpNum = 1;
                                    new getCommonRecipeAsyn().executeOnExecutor(BWApplication.getInstance().getExecutorService());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // A NullPointerException is handled exactly like onNext: the
                                    // same toast is shown and the list is reloaded. Any other
                                    // error gets only the base class handling.
                                    if (e instanceof NullPointerException) {
                                        ViewHub.showivToast("操作成功");
                                        pageTmpNum = 1;
                                        new getCommonRecipeAsyn().executeOnExecutor(BWApplication.getInstance().getExecutorService());
                                    }
                                }
                            }));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                return null;
            }
        }, XHThis);


    }

    /**
     * Opens a full-screen, focusable confirm popup whose text depends on setTop. On OK it picks
     * the western or Chinese pin request by reading isChinese at the moment of the tap.
     */
    private void showTopPopWindow(String commonRecipeId, boolean setTop) {
        LayoutInflater lay = LayoutInflater.from(this);
        View v = lay.inflate(R.layout.pop_content_sureandcancel, null);
        //处方置顶
        final PopupWindow popupWindow = new PopupWindow(v,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        TextView ok = (TextView) v.findViewById(R.id.tv_item_ok);
        TextView cancel = (TextView) v.findViewById(R.id.tv_item_cancel);
        TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
        if (setTop) {
            tv_content.setText("是否置顶该处方？");
        } else {
            tv_content.setText("是否取消置顶该处方?");
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first fires the dismiss listener, which restores window brightness
                // before the request starts.
                popupWindow.dismiss();
                if (isChinese) {
                    setCommonChinaRecipeTop(commonRecipeId, setTop);
                } else {
                    setCommonRecipeTop(commonRecipeId, setTop);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 半透明黑色背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        // 点击外部可关闭（触摸popupWindow外部区域会被关闭）
        popupWindow.setOutsideTouchable(true);

        try {
            // Any exception from measuring is swallowed, so the popup is still shown.
            v.measure(0, 0);
        } catch (Exception e) {

        }
        // Dims the window to 70% before showing. The dismiss listener below brings it back to 1 on
        // every kind of dismissal, including a touch outside.
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll),
                Gravity.CENTER, 0, 0);

        // 设置消失监听,恢复屏幕亮度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    //删除常用处方
    private void deleteCommonRecipe() {
        // Collects the ids of the selected western items, reading the isSel field directly, into a
        // commonRecipeIds JSON array.
        final JSONObject jsonObject = new JSONObject();

        JSONArray jsonArray = new JSONArray();

        for (ChufangData mData : mDataXufangList) {
            if (mData.isSel) {
                jsonArray.put(mData.getId());
            }
        }
        // Repeats the empty-selection check already done by tv_confirm.
        if (jsonArray.length() <= 0) {
            ViewHub.showToast(XHThis, "请选择要删除的处方");
            return;
        }
        try {
            jsonObject.put("commonRecipeIds", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).deleteCommonRecipe(body).compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(Object object) {
                                    super.onNext(object);
                                    ViewHub.showivToast("操作成功");
                                    // On success it leaves edit mode before reloading, so the
                                    // refreshed western list appears without selection controls.
                                    isEditFlag = false;
                                    refreshEditUI();
                                    pageTmpNum = 1;
                                    new getCommonRecipeAsyn().executeOnExecutor(BWApplication.getInstance().getExecutorService());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // As with pinning, a NullPointerException runs the same
                                    // success path: toast, leave edit mode and reload.
                                    if (e instanceof NullPointerException) {
                                        ViewHub.showivToast("操作成功");
                                        isEditFlag = false;
                                        refreshEditUI();
                                        pageTmpNum = 1;
                                        new getCommonRecipeAsyn().executeOnExecutor(BWApplication.getInstance().getExecutorService());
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads, and the request code is not checked. A cancelled add screen
        // still gets the onResume reload.
        if (resultCode == RESULT_OK) {
            pageTmpNum = 1;
            new getCommonRecipeAsyn().executeOnExecutor(BWApplication.getInstance().getExecutorService());
        }
    }

    /**
     * Loads one western page from DoctorApi on a background thread and applies the outcome on the
     * UI thread. A loading dialog is shown between onPreExecute and onPostExecute.
     */
    private class getCommonRecipeAsyn extends AsyncTask<String, String, String> {
        /**
         * Each task owns its own DoctorApi, so getChufangList in onPostExecute reads what this
         * task's getCommonRecipeList call stored.
         */
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            // pageTmpNum is read when the background work runs, not when the task was created.
            return restApi.getCommonRecipeList(pageTmpNum, "");
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();

            // Closes whichever animation started this load, as chosen by isRefresh.
            if (isRefresh) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }

            // The exact text "Request Success" marks success; any other returned text is shown to
            // the user as a toast.
            if (result.equals("Request Success")) {
                List<ChufangData> list = restApi.getChufangList();
                // Page 1 replaces the list, and later pages append. An empty later page leaves the
                // list unchanged; for example, page 3 returning 0 items keeps the earlier 40.
                if (pageTmpNum == 1) {
                    mDataXufangList.clear();
                }
                pageNum = pageTmpNum;
                if (list != null && list.size() > 0) {
                    mDataXufangList.addAll(list);
                }
                // Switches between the list container and the empty-state tip, depending on
                // whether any western items are held.
                if (mDataXufangList.size() > 0) {
                    rl_empty_tip.setVisibility(View.GONE);
                    rl_empty_none.setVisibility(View.VISIBLE);



                } else {
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    rl_empty_none.setVisibility(View.GONE);
                    tv_empty_tip.setText("您还没有常用药品哦～");
                }

                if (xfListAdapter != null) {
                    xfListAdapter.notifyDataSetChanged();
                }

            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Kept as a field because the anonymous onGo callback must read a value that is rebuilt in a
     * loop; a reassigned local could not be captured.
     */
    String recipeds = "";
    /**
     * Same popup layout and dimming as the pin dialog, with custom button colours. On OK it routes
     * to the Chinese or western delete according to isChinese.
     */
    private void showTipPopWindow(String tipText) {
        LayoutInflater lay = LayoutInflater.from(this);
        View v = lay.inflate(R.layout.pop_content_sureandcancel, null);
        final PopupWindow popupWindow = new PopupWindow(v,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        TextView ok = (TextView) v.findViewById(R.id.tv_item_ok);
        TextView cancel = (TextView) v.findViewById(R.id.tv_item_cancel);
        ((TextView) v.findViewById(R.id.tv_content)).setText(tipText);

        ok.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
        cancel.setTextColor(Color.parseColor("#999999"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                if (isChinese) {
                    deleteChinacommonRecipeIds();


                } else {
                    deleteCommonRecipe();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 半透明黑色背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        // 点击外部可关闭（触摸popupWindow外部区域会被关闭）
        popupWindow.setOutsideTouchable(true);

        try {
            v.measure(0, 0);
        } catch (Exception e) {

        }
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll),
                Gravity.CENTER, 0, 0);

        // 设置消失监听,恢复屏幕亮度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }


    //获取常用中药处方列表
    private void getCommonRpList() {
        // Requests one Chinese page with an empty key, pageIndex from page and pageSize from size
        // (20). For example, the second load-more after a refresh asks for page 3.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> data = new HashMap<>();
                data.put("key", "");
                data.put("pageIndex", page);
                data.put("pageSize", size);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getCommonRpList(data).compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<ChinaRpBean>>(XHThis, true, "正在加载") {
                            @Override
                            public void onNext(List<ChinaRpBean> rpBeans) {
                                super.onNext(rpBeans);
                                // A refresh clears the list only once the reply arrives, so old
                                // rows stay visible while loading. Both finish calls are delayed
                                // by 2000 ms.
                                if (isRefresh) {
                                    chinaRpList.clear();
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }

                                // A null or empty page adds nothing, but the adapter is still
                                // notified.
                                if (!ListUtils.isEmpty(rpBeans)) {
                                    chinaRpList.addAll(rpBeans);
                                }
                                chineseAdapter.notifyDataSetChanged();

                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh(2000);
                                } else {
                                    refreshLayout.finishLoadMore(2000);
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);

    }

    //删除中药处方
    public void deleteChinacommonRecipeIds() {

        // Joins the selected ids with commas and then drops the trailing comma; for example, ids 5
        // and 8 give "5,8," and then "5,8".
        recipeds = "";
        for (ChinaRpBean chinaRPBean : chinaRpList) {
            if (chinaRPBean.isSelect()) {
                recipeds = recipeds + chinaRPBean.getCommonRecipeId() + ",";
            }
        }
        // 去掉末尾的逗号
        if (!StringUtil.isEmpty(recipeds) && recipeds.length() > 1) {
            recipeds = recipeds.substring(0, recipeds.length() - 1);
        }

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).deleteChinacommonRecipeIds(recipeds).compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, false, "加载中") {
                                @Override
                                public void onNext(Object object) {
                                    super.onNext(object);
                                    pageTmpNum = 1;
                                    page = 1;
                                    isRefresh = true;
                                    // Reloads page 1 of the active tab through getCommonRecipe and
                                    // then shows the toast.
                                    getCommonRecipe();
                                    ViewHub.showivToast("删除成功");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof NullPointerException) {
                                        ViewHub.showivToast("删除成功");
                                        pageTmpNum = 1;
                                        page = 1;
                                        isRefresh = true;
                                        getCommonRecipe();
                                    }else  if (e instanceof ApiException) {
                                        String errorMsg = ((ApiException)e).getErrorMessage();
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

    //设置中药处方置顶
    public void setCommonChinaRecipeTop(String commonRecipeId, boolean setTop) {
        // Passes the id and pin flag straight to the API call. On success, or on a
        // NullPointerException, it resets isRefresh and page and reloads the Chinese list.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
               try{
                   addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).setCommonChinaRecipeTop(commonRecipeId, setTop).compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult())
                           .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                               @Override
                               public void onNext(Object object) {
                                   super.onNext(object);
                                   ViewHub.showivToast("操作成功");
                                   isRefresh = true;
                                   page = 1;
                                   getCommonRecipe();
                               }

                               @Override
                               public void onError(Throwable e) {
                                   super.onError(e);
                                   if (e instanceof NullPointerException) {
                                       ViewHub.showivToast("操作成功");
                                       isRefresh = true;
                                       page = 1;
                                       getCommonRecipe();
                                   }
                               }
                           }));
               }catch (Exception e){
                   e.printStackTrace();
               }
                return null;
            }
        }, XHThis);
    }
}
