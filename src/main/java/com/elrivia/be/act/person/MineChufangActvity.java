/*
 * Shows a doctor's prescription statistics: six summary counters for a chosen date range, above a
 * paged, pull-to-refresh list of prescription records. Each onResume starts DataGetAsyncTask for
 * page one and DataNumInfoGetAsyncTask for the counters, and pulling up fetches the next page and
 * appends it. Tapping a row opens a detail, editing or logistics screen chosen from the record's
 * type, pay type and status. Adapter callbacks lead either to a confirm-and-delete popup or to a
 * signature check before re-editing. Successful deletes reload page one, and a DEL_RECIPE_ID bus
 * event drops one row by index from mData4Show, the list the adapter displays.
 */
package com.elrivia.be.act.person;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.lib.common.xlistview.XListView;

import com.bigkoo.pickerview.view.TimePickerView;
import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.OpenChineseDrugAty;
import com.elrivia.be.act.chineseorder.ChineseDrugLogisticsDetailActivity;
import com.elrivia.be.act.chineseorder.ChineseNoOrderDetailAty;
import com.elrivia.be.act.index.DrugUseDetailActivity;
import com.elrivia.be.act.index.RoomNoRecommendActivity;
import com.elrivia.be.act.index.RoomRecommendActivity;
import com.elrivia.be.act.index.adapter.RoomRecordsAdapter;
import com.elrivia.be.act.sign.OpenSignAty;
import com.elrivia.be.act.sign.moudle.SignBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.MedicalRecordData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.SelTimeUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so that the list's pull-down calls onRefresh and its pull-up calls
 * onLoadMore.
 */
public class MineChufangActvity extends BaseActivity implements XListView.IXListViewListener {
    private ImageView mTopLeftIv;
    
    /**
     * Adapter over mData4Show; it also reports delete and re-open taps back to the activity
     * through DelLister.
     */
    RoomRecordsAdapter dataAdapter;
    
    /**
     * Rows shown in the list; the adapter was given this same list instance, so the activity
     * changes it in place and then calls notifyDataSetChanged.
     */
    private List<MedicalRecordData> mData4Show = new ArrayList<>();
    
    private XListView dataLv;
    
    /**
     * Last page number that loaded successfully; only DataGetAsyncTask.onPostExecute updates it.
     */
    private int pageNum = 1;
    
    /**
     * Page number the next DataGetAsyncTask will request; it is set before each load and copied
     * into pageNum only when the load succeeds, so a failed load-more leaves pageNum unchanged and
     * the next pull-up asks for the same page again.
     */
    private int pageTmpNum = 1;
    
    /**
     * Shown when the list has no rows after a successful load; rl_empty_none is shown instead when
     * it has some.
     */
    private RelativeLayout rl_empty_tip;
    
    private RelativeLayout rl_empty_none;
    
    private TextView tv_empty_tip;
    
    private TextView tv_start;
    
    private TextView tv_end;
    
    private TextView tv_ok, tv_reset;
    
    /**
     * Counter labels filled in this order by DataNumInfoGetAsyncTask: total, nopurchase_count,
     * purchased_count, received_count, then the amounts kfAmount and gmAmount.
     */
    private TextView tv_num_1, tv_num_2, tv_num_3, tv_num_4, tv_num_5, tv_num_6;
    
    private String key = "";
    
    private TextView right_tv;
    
    /**
     * Start of the counters' date range, as text from DateUtil; it defaults to the first day of
     * the current month and is read by DataNumInfoGetAsyncTask at the moment that task runs.
     */
    private String startDate = "";
    
    /**
     * End of the counters' date range; it defaults to today's date.
     */
    private String endDate = "";
    
    /**
     * Side drawer holding the date-range filter; drawer_content is the panel that the 筛选 button
     * opens and closes.
     */
    private DrawerLayout mDrawerLayout;
    
    private View drawer_content;
    
    /**
     * Only the back arrow is routed here; any other view id does nothing.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 返回
                case R.id.left_iv:
                    MineChufangActvity.this.finish();
                    break;
            }
            
        }
    };
    
    TimePickerView pvTime;
    
    SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日");
    
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Views are looked up before setViews wires listeners to them. The first data load is not
     * started here; onResume, which follows onCreate, starts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_mine_chufang);
        findViews();
        setViews();
        pageTmpNum = 1;
        
    }
    
    /**
     * Besides finding views, this seeds startDate and endDate with the default range before any
     * listener reads them.
     */
    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("处方统计");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        right_tv = (TextView) findViewById(R.id.right_tv);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer_content = findViewById(R.id.drawer_content);
        // Making the drawer panel clickable lets it consume taps itself.
        drawer_content.setClickable(true);
        endDate = DateUtil.getCurrentDate();
        startDate = DateUtil.getCurMonthFirstDay();
        right_tv.setText("筛选");
        right_tv.setVisibility(View.VISIBLE);
        
        tv_num_1 = (TextView) findViewById(R.id.tv_num_1);
        tv_num_2 = (TextView) findViewById(R.id.tv_num_2);
        tv_num_3 = (TextView) findViewById(R.id.tv_num_3);
        tv_num_4 = (TextView) findViewById(R.id.tv_num_4);
        tv_num_5 = (TextView) findViewById(R.id.tv_num_5);
        tv_num_6 = (TextView) findViewById(R.id.tv_num_6);
        dataLv = (XListView) findViewById(R.id.data_xlv);
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("您暂时还没有开具处方哦～");
        
    }
    
    /**
     * Pull-to-load-more starts disabled and is turned on only after a load reports that another
     * page exists.
     */
    private void setViews() {
        dataAdapter = new RoomRecordsAdapter(XHThis, mData4Show);
        dataLv.setAdapter(dataAdapter);
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);
        // The list counts its header row as position 0, so position p maps to mData4Show index p -
        // 1; tapping the first record (position 1) reads index 0.
        dataLv.setOnItemClickListener((parent, view, position, id) -> {
            MedicalRecordData data = mData4Show.get(position - 1);
            if (data != null) {
                // Type "z" marks a Chinese-medicine record; any other value, including empty,
                // leaves isChine false and takes the Western-medicine branches.
                String is_chinese_recipe = data.getType();
                boolean isChine = false;
                if (!StringUtil.isEmpty(is_chinese_recipe) && is_chinese_recipe.equalsIgnoreCase("z")) {
                    isChine = true;
                } else if (!StringUtil.isEmpty(is_chinese_recipe) && is_chinese_recipe.equalsIgnoreCase("x")) {
                    isChine = false;
                }
                // A pay type of "-1" takes priority over status: such records go straight to the
                // logistics detail (Chinese) or the drug-use detail (Western).
                if (!StringUtil.isEmpty(data.getPayType()) && data.getPayType().equals("-1")) {
                    Intent intent;
                    if (isChine) {// 中药 物流详情
                        intent = new Intent(XHThis, ChineseDrugLogisticsDetailActivity.class);
                        intent.putExtra("recipeId", data.getRecipe_id());
                    } else {// 西药 用药详情
                        intent = new Intent(XHThis, DrugUseDetailActivity.class);
                        intent.putExtra("id", data.getRecipe_id());
                        intent.putExtra("status", data.getStatus());
                        intent.putExtra("url", data.getEfileUrl());
                        intent.putExtra("payStatus", data.getPayStatus());
                    }
                    startActivity(intent);
                    
                } else if (!StringUtil.isEmpty(data.getStatus())) {
                    Intent intent;
                    switch (data.getStatus()) {
                        // Status 0 reopens the prescription in its editor, unless the patient
                        // account is flagged as deleted, in which case only a toast is shown. The
                        // Western editor also receives isOthers and the row index.
                        case "0":
                            if (data.isPatient_is_deleted()) {// 已注销,不允许查看
                                Toast.makeText(XHThis, "该用户已注销", Toast.LENGTH_SHORT).show();
                            } else {
                                if (isChine) {
                                    intent = new Intent(XHThis, OpenChineseDrugAty.class);
                                    intent.putExtra("recipeId", "" + data.getRecipe_id());
                                    intent.putExtra("status", data.getStatus());
                                } else {
                                    intent = new Intent(XHThis, RoomRecommendActivity.class);
                                    intent.putExtra("recipe_id", "" + data.getRecipe_id());
                                    intent.putExtra("status", data.getStatus());
                                    intent.putExtra("isOthers", true);
                                    intent.putExtra("pos", position - 1);
                                }
                                startActivity(intent);
                            }
                            break;
                        // Status 3 opens the same detail screens as pay type -1, but the Western
                        // one gets no url extra here.
                        case "3":
                            if (isChine) {
                                intent = new Intent(XHThis, ChineseDrugLogisticsDetailActivity.class);
                                intent.putExtra("recipeId", data.getRecipe_id());
                            } else {
                                intent = new Intent(XHThis, DrugUseDetailActivity.class);
                                intent.putExtra("id", data.getRecipe_id());
                                intent.putExtra("status", data.getStatus());
                                intent.putExtra("payStatus", data.getPayStatus());
                            }
                            startActivity(intent);
                            
                            break;
                        // Statuses 1 and 2 share the not-ordered detail screens, one for Chinese
                        // and one for Western records.
                        case "1":
                        case "2":
                            if (isChine) {// 中药
                                intent = new Intent(XHThis, ChineseNoOrderDetailAty.class);
                                intent.putExtra("status", data.getStatus());
                                intent.putExtra("recipeId", "" + data.getRecipe_id());
                                
                            } else {// 西药
                                intent = new Intent(XHThis, RoomNoRecommendActivity.class);
                                intent.putExtra("status", data.getStatus());
                                intent.putExtra("url", data.getEfileUrl());
                                intent.putExtra("recipe_id", "" + data.getRecipe_id());
                            }
                            startActivity(intent);
                            break;
                    }
                }
            }
        });
        
        // The del callback asks for confirmation, passing the row's type and recipe id. The
        // reOpenOrder callback checks the deleted-patient flag and then the signature setting
        // before any editor opens.
        dataAdapter.setDelLister(new RoomRecordsAdapter.DelLister() {
            
            @Override
            public void del(int pos) {
                showTipPopWindow("您确定要删除此条用药记录吗？", mData4Show.get(pos).getType(),
                        mData4Show.get(pos).getRecipe_id());
            }
            
            @Override
            public void reOpenOrder(String recipe_id, boolean isReedit, int pos) {
                if (mData4Show.get(pos).isPatient_is_deleted()) {// 已注销,不允许查看
                    Toast.makeText(MineChufangActvity.this.XHThis, "该用户已注销", Toast.LENGTH_SHORT).show();
                } else {
                    getSignatureInfo(recipe_id, isReedit, pos);
                }
            }
            
        });
        // Toggles the filter drawer; when opening it, the two date labels are refreshed from
        // startDate and endDate so they show the range currently in force.
        right_tv.setOnClickListener(view -> {
            if (mDrawerLayout.isDrawerOpen(drawer_content)) {
                mDrawerLayout.closeDrawers();
            } else {
                tv_start.setText(startDate);
                tv_end.setText(endDate);
                mDrawerLayout.openDrawer(drawer_content);
            }
        });
        // FunctionHelper.isFastClick keeps a double tap from opening two pickers. The picker is
        // bounded from DateUtil.getCommonStartTime up to today and starts at startDate, which
        // falls back to this month's first day if it is empty. The chosen string replaces both
        // startDate and the label.
        tv_start.setOnClickListener(view -> {
            if (!FunctionHelper.isFastClick()) {
                if (StringUtil.isEmpty(startDate))
                    startDate = DateUtil.getCurMonthFirstDay();
                
                SelTimeUtils.selectTime(XHThis, "请选择时间", DateUtil.getCommonStartTime(), DateUtil.getRealTimeStr(DateUtil.getCurrentDate()),
                        DateUtil.getRealTimeStr(startDate), (str) -> {
                            startDate = str;
                            tv_start.setText(str);
                        });
            }
        });
        // Same picker for the end date; it starts at endDate, or at today if endDate is empty.
        tv_end.setOnClickListener(view -> {
            if (!FunctionHelper.isFastClick()) {
                if (StringUtil.isEmpty(endDate))
                    endDate = DateUtil.getCurrentDate();
                
                SelTimeUtils.selectTime(XHThis, "请选择时间", DateUtil.getCommonStartTime(), DateUtil.getRealTimeStr(DateUtil.getCurrentDate()),
                        DateUtil.getRealTimeStr(endDate), (str) -> {
                            endDate = str;
                            tv_end.setText(str);
                        });
            }
        });
        
        // Applying the filter re-queries only the counters, using the current startDate and
        // endDate; the record list request takes no dates and is not reloaded.
        tv_ok.setOnClickListener(view -> {
            if (mDrawerLayout != null)
                mDrawerLayout.closeDrawers();
            new DataNumInfoGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
        });
        
        // Reset restores the default range in both the fields and the labels, but fetches nothing
        // until OK is pressed.
        tv_reset.setOnClickListener(view -> {
            endDate = DateUtil.getCurrentDate();
            startDate = DateUtil.getCurMonthFirstDay();
            tv_start.setText(startDate);
            tv_end.setText(endDate);
        });
    }
    
    // 获取电子签名信息,判断是否启用电子签名
    private void getSignatureInfo(String recipe_id, boolean isReedit, int pos) {
        // goAuthorization runs onGo to send the request, and the request body is an empty map. If
        // the response says signing is off, a popup offers to open the signature settings. If
        // signing is on, the type of the row at pos, read when the response arrives, chooses
        // between the Chinese and Western editors, each opened with isReedit. A null SignBean does
        // nothing.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                HashMap<String, Object> map = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getSignatureInfo(map)
                        .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).
                                subscribeWith(new CommonSubscriber<SignBean>(XHThis, false, "加载中") {
                                    @Override
                                    public void onNext(SignBean t) {
                                        super.onNext(t);
                                        if (t != null) {
                                            if (!t.isIsOpen()) {// 未启用
                                                showSignPopWindow(ConstData.SIGN_TIPS);
                                            } else {
                                                String is_chinese_recipe = mData4Show.get(pos).getType();
                                                boolean isChine = false;
                                                if (!StringUtil.isEmpty(is_chinese_recipe)
                                                        && is_chinese_recipe.equalsIgnoreCase("z")) {
                                                    isChine = true;
                                                } else if (!StringUtil.isEmpty(is_chinese_recipe)
                                                        && is_chinese_recipe.equalsIgnoreCase("x")) {
                                                    isChine = false;
                                                }
                                                
                                                if (isChine) {// 中药
                                                    Intent intent = new Intent(XHThis, OpenChineseDrugAty.class);
                                                    intent.putExtra("recipeId", recipe_id);
                                                    intent.putExtra("isReedit", isReedit);
                                                    startActivity(intent);
                                                } else {//西药
                                                    Intent intent = new Intent(XHThis, RoomRecommendActivity.class);
                                                    intent.putExtra("recipe_id", recipe_id);
                                                    intent.putExtra("isReedit", isReedit);
                                                    startActivity(intent);
                                                }
                                            }
                                        }
                                    }
                                    
                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                    }
                                }));
                return null;
            }
        }, XHThis);
    }
    
    // 弹出启用电子签名窗
    private void showSignPopWindow(String content) {
        // Inflates the shared confirm/cancel layout as a full-screen, focusable popup; OK
        // dismisses it and opens OpenSignAty, while cancel only dismisses it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tv_item_ok = (TextView) contentView.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) contentView.findViewById(R.id.tv_item_cancel);
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        tv_content.setText(content);
        
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        tv_item_ok.setText("去设置");
        tv_item_cancel.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tv_item_ok.setOnClickListener(v -> {
            popupWindow.dismiss();
            startActivity(new Intent(XHThis, OpenSignAty.class));
        });
        tv_item_cancel.setOnClickListener(v -> {
            popupWindow.dismiss();
        });
        // 必须设置BackgroundDrawable后setOutsideTouchable(true)才会有效
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        // The content is measured with unspecified size, and any exception from measuring is
        // ignored, so the popup is shown anyway.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        try {
            contentView.measure(w, h);
        } catch (Exception e) {
            
        }
        // The window is dimmed to 0.7 while the popup is up; the dismiss listener restores full
        // opacity whether the popup closed through a button or an outside touch.
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(() -> {
            backgroundAlpha(1f);
        });
    }
    
    /**
     * Sets the alpha of the whole activity window; 1f is fully opaque, and 0.7f dims it behind the
     * popups.
     */
    @Override
    public void backgroundAlpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }
    
    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        // DEL_RECIPE_ID carries the mData4Show index of a row to drop. At most one row is removed,
        // and an index outside the list removes nothing. For example, pos 2 in a list of 5 removes
        // the third row.
        if (event != null && event.data != null && event.id == EventBusId.DEL_RECIPE_ID) {
            // For this event id, event.data must hold an Integer, because it is cast directly.
            int pos = ((Integer) event.data).intValue();
            if (!ListUtils.isEmpty(mData4Show)) {
                for (int i = 0; i < mData4Show.size(); i++) {
                    if (i == pos) {
                        mData4Show.remove(i);
                    }
                }
                if (dataAdapter != null)
                    dataAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Ends both the pull-down and pull-up spinners and stamps the header's refresh time with
     * today's date; it runs after every list load, whether it succeeded or not.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }
    
    /**
     * Pull-down restarts at page 1 with refresh type "0", so the list is cleared before the new
     * page is added.
     */
    @Override
    public void onRefresh() {
        pageTmpNum = 1;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");

    }
    
    /**
     * Pull-up asks for the page after the last one loaded (pageNum 2 requests page 3), with type
     * "2" so the rows are appended.
     */
    @Override
    public void onLoadMore() {
        pageTmpNum = pageNum + 1;

        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "2");
    }

    /**
     * Runs on first start and on every return to this screen, so changes made in the detail or
     * editing screens show up. The list reloads from page 1 and the counters are refetched with
     * the current date range. Exceptions from starting the list task are swallowed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            pageTmpNum = 1;
            new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
        } catch (Exception e) {

        }
        new DataNumInfoGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Loads one page of records through a blocking DoctorApi call on the app executor, then merges
     * it into mData4Show on the main thread. Its single parameter is the refresh type as a numeric
     * string.
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();
        
        /**
         * Types 0 and 1 replace the list with the fetched page; any other value, such as 2 from
         * onLoadMore, appends to it.
         */
        int refreshType = 0;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A loading dialog covers the screen until onPostExecute stops it.
            LoadingDialog.getInstance(XHThis).start("加载中");
        }
        
        @Override
        protected String doInBackground(String... params) {
            refreshType = Integer.valueOf(params[0]);
            // pageTmpNum is read here, on the worker thread, at the time the task runs; the first
            // and third arguments are fixed values.
            return restApi.medicationRecordsGet("", pageTmpNum, String.valueOf(0));
        }
        
        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            onLoad();
            // Success is signalled by the exact string "Request Success"; any other result is
            // shown to the user as a toast, and the list is left as it was.
            if (result.equals("Request Success")) {
                List<MedicalRecordData> data = restApi.getRecordList();
                // Commits the requested page as the last one loaded.
                pageNum = pageTmpNum;
                if (refreshType == 0 || refreshType == 1) {
                    mData4Show.clear();
                }
                if (data != null && data.size() > 0) {
                    mData4Show.addAll(data);
                }
                // The empty state depends on the list after the merge; a refresh that returns zero
                // rows shows it, but an empty load-more page does not.
                if (mData4Show.size() > 0) {
                    rl_empty_tip.setVisibility(View.GONE);
                    rl_empty_none.setVisibility(View.VISIBLE);
                } else {
                    rl_empty_tip.setVisibility(View.VISIBLE);
                    rl_empty_none.setVisibility(View.GONE);
                    tv_empty_tip.setText("暂无记录数据");
                    
                }
                // Pull-up stays enabled only while the API reports another page.
                if (restApi.hasNextPage()) {
                    dataLv.setPullLoadEnable(true);
                } else {
                    dataLv.setPullLoadEnable(false);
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
     * Fetches the six counters for the range startDate to endDate; it shows no loading dialog, and
     * a failed request leaves the counters unchanged.
     */
    private class DataNumInfoGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi userApi = new DoctorApi();
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected String doInBackground(String... params) {
            // startDate and endDate are read when the task runs on the worker thread, so it uses
            // the values held at that moment.
            return userApi.chufangNumGet(startDate, endDate);
        }
        
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                String content = userApi.getDataContent();
                if (!StringUtil.isEmpty(content)) {
                    try {
                        // Counts use optInt, so a missing key shows 0. Amounts use optDouble,
                        // which gives NaN for a missing key, and are formatted to two decimals in
                        // the default locale (12.5 becomes "12.50").
                        JSONObject jsonObject = new JSONObject(content);
                        int total = jsonObject.optInt("total");
                        int nopurchase_count = jsonObject.optInt("nopurchase_count");
                        int purchased_count = jsonObject.optInt("purchased_count");
                        int received_count = jsonObject.optInt("received_count");
                        double kfAmount = jsonObject.optDouble("kfAmount");
                        double gmAmount = jsonObject.optDouble("gmAmount");
                        tv_num_1.setText(total + "");
                        tv_num_2.setText(nopurchase_count + "");
                        tv_num_3.setText(purchased_count + "");
                        tv_num_4.setText(received_count + "");
                        tv_num_5.setText(String.format("%.2f", kfAmount));
                        tv_num_6.setText(String.format("%.2f", gmAmount));
                        
                    } catch (JSONException e) {
                        // A malformed body is only logged, and the counters keep their earlier
                        // text.
                        e.printStackTrace();
                    }
                    
                }
            }
            super.onPostExecute(result);
        }
    }
    
    // 删除西药处方
    private void delWestCHufang(String recipeId) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The request body is the JSON object {"recipe_id": recipeId}, sent as
                // application/json with UTF-8.
                JSONObject requestJson_1 = new JSONObject();
                try {
                    requestJson_1.put("recipe_id", recipeId);
                    RequestBody requestBody_1 = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), requestJson_1.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("DelPrescription").delPrescription(requestBody_1)
                            .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).
                                    subscribeWith(new CommonSubscriber<Object>(XHThis, false, "加载中") {
                                        @Override
                                        public void onNext(Object t) {
                                            // After a delete, the list reloads from page 1 and a
                                            // success toast is shown.
                                            super.onNext(t);
                                            pageTmpNum = 1;
                                            new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
                                            ViewHub.showivToast("删除成功");
                                        }
                                        
                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            // A NullPointerException from the response chain is
                                            // handled exactly like a success: the list reloads and
                                            // the success toast is shown. Any other error gets
                                            // only the superclass handling.
                                            boolean isNullPointer = e instanceof NullPointerException;
                                            if (isNullPointer) {// 正常
                                                if (isNullPointer) {
                                                    pageTmpNum = 1;
                                                    new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
                                                    ViewHub.showivToast("删除成功");
                                                } else {
                                                    ViewHub.showErrorToast("删除失败");
                                                }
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
     * Confirmation popup for deleting a record. OK sends type "x" to the Western delete and type
     * "z" to the Chinese delete; any other type just closes the popup. Dimming and measuring work
     * as in showSignPopWindow.
     */
    private void showTipPopWindow(String content, String type, String recipeId) {
        View contentView = LayoutInflater.from(XHThis).inflate(R.layout.pop_content_sureandcancel, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView tv_item_ok = (TextView) contentView.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) contentView.findViewById(R.id.tv_item_cancel);
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        tv_content.setText(content);
        
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tv_item_cancel.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                if (!StringUtil.isEmpty(type) && type.equalsIgnoreCase("x")) {//西药处方
                    delWestCHufang(recipeId);
                } else if (!StringUtil.isEmpty(type) && type.equalsIgnoreCase("z")) {//中药处方
                    deleteChinaRecipe(recipeId);
                }
            }
        });
        tv_item_cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 必须设置BackgroundDrawable后setOutsideTouchable(true)才会有效
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        try {
            contentView.measure(w, h);
        } catch (Exception e) {
            
        }
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }
    
    //删除中药处方
    public void deleteChinaRecipe(String reciped) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    // The recipe id is passed straight to the API call rather than in a JSON body.
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).deleteChinaRecipe(reciped)
                            .compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.handleResult()).
                                    subscribeWith(new CommonSubscriber<Object>(XHThis, false, "加载中") {
                                        @Override
                                        public void onNext(Object t) {
                                            // Success reloads page 1 and shows the success toast,
                                            // the same as the Western delete.
                                            super.onNext(t);
                                            pageTmpNum = 1;
                                            new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
                                            ViewHub.showivToast("删除成功");
                                            
                                        }
                                        
                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            // As in the Western delete, a NullPointerException is
                                            // treated as success; other errors get only the
                                            // superclass handling.
                                            if (e instanceof NullPointerException) {
                                                pageTmpNum = 1;
                                                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
                                                ViewHub.showivToast("删除成功");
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
