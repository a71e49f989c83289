/*
 * Shows the doctor's medication records as a paged, pull-to-refresh list. The list is filtered by
 * a typed keyword and by one of four tabs, and is fetched in the background through DoctorApi.
 * Every reload path follows the same order: set pageNum to 1, then start a DataGetAsyncTask with
 * the current curTab. Each task captures pageNum when it is created, so a stale response is
 * dropped. Taps route each record by its type and status to an editor or detail screen. Deletes go
 * through a confirmation popup and an authorized HTTP call, and then the list reloads. Re-opening
 * a record first checks that signing is enabled.
 */
package com.elrivia.be.act.index;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BroadcastType;
import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.OpenChineseDrugAty;
import com.elrivia.be.act.chineseorder.ChineseDrugLogisticsDetailActivity;
import com.elrivia.be.act.chineseorder.ChineseNoOrderDetailAty;
import com.elrivia.be.act.genetest.SendBuyHistoryAty;
import com.elrivia.be.act.index.adapter.RoomRecordsAdapter;
import com.elrivia.be.act.sign.OpenSignAty;
import com.elrivia.be.act.sign.moudle.SignBean;
import com.elrivia.be.act.tmprecipel.TmpRecipelListAty;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.MedicalRecordData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomRecordsActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

    /**
     * Rows shown by the list and handed to RoomRecordsAdapter. The click, delete, re-open and
     * event handlers all treat their positions as indices into this list, so any change to it must
     * be followed by notifyDataSetChanged.
     */
    List<MedicalRecordData> mData4Show = new ArrayList<>();
    /**
     * Page sent with the next request. Every reload path resets it to 1, and only onLoadMore
     * increments it. Each DataGetAsyncTask compares its captured page with this value to detect
     * stale results.
     */
    int pageNum = 1;
    /**
     * Updated on every keystroke but never sent by itself. doInBackground reads it when the next
     * request runs, whether that request comes from the search button, a tab switch, a pull or a
     * resume.
     */
    String keywordStr = "";
    boolean isEditFlag = false;

    RoomRecordsAdapter dataAdapter;

    private ImageView mTopLeftIv;

    private XListView dataLv;
    private TextView searchTv;
    private EditText searchEt;
    private RelativeLayout rl_empty_tip,rl_empty_none;
    private ImageView right_tv_iv;
    TextView mRightTv;

    private TextView tv_empty_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.act_roomrecords);

        // findViews must run before setViews, because setViews attaches listeners and the adapter
        // to the views it looks up. No data is requested here; the first load comes from onResume,
        // which follows onCreate.
        findViews();
        setViews();
        registerBoradcast();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so a refresh broadcast reloads the
     * list for the whole lifetime of the activity, even while it is in the background.
     */
    private void registerBoradcast() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BroadcastType.BROADCAST_REFRESH_RECORD);
        registerReceiver(broadcastReceiver, myIntentFilter);
    }

    LinearLayout tab1,tab2,tab3,tab4;
    TextView tv1,tv2,tv3,tv4;
    View view1,view2,view3,view4;
    /**
     * Looks up the title bar, list, search box, four tabs and empty-state views. It sets the fixed
     * texts and wires the click listeners. The back, more and search controls use the onClick
     * field, while the tabs use the activity's own onClick.
     */
    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("处方记录");
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        // onClick is a field initializer, so it is already assigned when onCreate calls findViews
        // and is never null here.
        mTopLeftIv.setOnClickListener(onClick);
        mRightTv = (TextView) findViewById(R.id.right_tv);
        mRightTv.setText("更多");
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setOnClickListener(onClick);

        dataLv = (XListView) findViewById(R.id.data_xlv);
        searchEt = (EditText) findViewById(R.id.search_et);
        searchTv = (TextView) findViewById(R.id.search_tv);

        tab1 = (LinearLayout) findViewById(R.id.tab1);
        tab2 = (LinearLayout) findViewById(R.id.tab2);
        tab3 = (LinearLayout) findViewById(R.id.tab3);
        tab4 = (LinearLayout) findViewById(R.id.tab4);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);

        // Tab clicks reach the activity's onClick, which records curTab before calling selTab so
        // that the reload selTab starts sends the new tab.
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);

        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);

        tv_empty_tip = (TextView)findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText("您暂时还没有用药记录哦～");
    }

    /**
     * Creates the adapter over mData4Show and connects the delete and re-open callbacks. It also
     * sets up pull-to-refresh, load-more, item routing and keyword tracking.
     */
    private void setViews() {

        searchTv.setOnClickListener(onClick);

        dataAdapter = new RoomRecordsAdapter(XHThis,mData4Show);
        dataAdapter.setDelLister(new RoomRecordsAdapter.DelLister() {
            @Override
            public void del(int id) {
                // id is an index into mData4Show. Only the row's type and recipe id are passed on,
                // so the popup decides which delete request to send from the type.
                showTipPopWindow("您确定要删除此条用药记录吗？",mData4Show.get(id).getType(),mData4Show.get(id).getRecipe_id());
            }

            @Override
            public void reOpenOrder(String recipe_id, boolean isSubmited,int pos) {
                // A record whose patient is marked deleted shows a toast and stops before any
                // signature request is made.
                if(mData4Show.get(pos).isPatient_is_deleted()){
                    Toast.makeText(XHThis, "该用户已注销", Toast.LENGTH_SHORT).show();
                    return;
                }
                getSignatureInfo(recipe_id,isSubmited,pos);
            }
        });
        dataLv.setAdapter(dataAdapter);
        dataLv.setPullLoadEnable(true);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);
        dataLv.setOnItemClickListener((parent, view, position, id) -> {
            // List positions run one ahead of mData4Show indices, so position 1 maps to the first
            // record. A null row is ignored.
            MedicalRecordData data = mData4Show.get(position - 1);
            if (data == null) {
                return;
            }

            if (data.isPatient_is_deleted()) {
                Toast.makeText(XHThis, "该用户已注销", Toast.LENGTH_SHORT).show();
                return;
            }

            String type = data.getType();
            boolean isChina = false;
            // Only type "z", compared without case, selects the Chinese-drug screens. Every other
            // type, including an empty one, falls through to the non-Chinese screens.
            if (!StringUtil.isEmpty(type) && type.equalsIgnoreCase("z")) {
                isChina = true;
            } else {
                if (!StringUtil.isEmpty(type)) {
                    if (type.equalsIgnoreCase("x")) ;
                }
            }
            Intent intent = null;
            String status = data.getStatus();
            // Status "0" opens the editor for the record. Statuses "1" and "2" open the detail
            // screen without an order, and "3" opens the logistics or usage detail. Any other
            // status does nothing. The Chinese screens read "recipeId", while the others read
            // "recipe_id" or "id".
            switch (status) {
                case "0":
                    if (isChina) {
                        intent = new Intent(XHThis, OpenChineseDrugAty.class);
                        intent.putExtra("recipeId", "" + data.getRecipe_id());
                        intent.putExtra("status", data.getStatus());
                    }else {
                        intent = new Intent(XHThis, RoomRecommendActivity.class);
                        intent.putExtra("recipe_id", data.getRecipe_id() + "");
                        intent.putExtra("status", data.getStatus());
                        intent.putExtra("isOthers", true);
                        // The row index goes with the record so the opened screen can refer back
                        // to this row in the list.
                        intent.putExtra("pos", position - 1);
                    }
                    startActivity(intent);
                    break;
                case "1":
                case "2":
                    // Runtime permissions only exist from API 23, so older devices skip the check
                    // and open the screen directly.
                    if (Build.VERSION.SDK_INT >= 23){
                        if(ContextCompat.checkSelfPermission(XHThis, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // The request uses code 111. Nothing here waits for the answer: the
                            // tap ends with a toast, and the user must tap the row again after
                            // granting.
                            ActivityCompat.requestPermissions(XHThis, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                            Toast.makeText(XHThis, "请授予权限后重试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    if(isChina){
                        intent = new Intent(XHThis, ChineseNoOrderDetailAty.class);
                        intent.putExtra("status", data.getStatus());
                        intent.putExtra("recipeId", "" + data.getRecipe_id());
                    }else {
                        intent = new Intent(XHThis, RoomNoRecommendActivity.class);
                        intent.putExtra("status", data.getStatus());
                        intent.putExtra("url", data.getEfileUrl());
                        intent.putExtra("recipe_id", "" + data.getRecipe_id());
                    }
                    startActivity(intent);
                    break;
                case "3":
                    if (isChina) {
                        intent = new Intent(XHThis, ChineseDrugLogisticsDetailActivity.class);
                        intent.putExtra("recipeId", data.getRecipe_id());
                    }else {
                        intent = new Intent(XHThis, DrugUseDetailActivity.class);
                        intent.putExtra("id", data.getRecipe_id());
                        intent.putExtra("status", data.getStatus());
                        intent.putExtra("payStatus", data.getPayStatus());
                    }
                    startActivity(intent);
                    break;
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the stored keyword changes; the list is not reloaded until one of the
                // reload paths runs.
                keywordStr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        if(event == null) return;
        try {
            // DEL_RECIPE_ID carries a list index to drop locally without reloading. data must be an
            // Integer for the cast, and any failure here is caught and logged.
            if (event.id == EventBusId.DEL_RECIPE_ID){
                if(event.data != null){
                    int id = (int) event.data;
                    if(!ListUtils.isEmpty(mData4Show)){
                        for (int i = 0; i < mData4Show.size();i++){
                            if(i == id){
                                mData4Show.remove(i);
                            }
                        }
                        if (dataAdapter != null) {
                            dataAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops both the pull-refresh and load-more indicators and stamps the refresh time. It runs
     * for every response, including stale and failed ones, so neither spinner is left running.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0",String.valueOf(curTab));
    }

    @Override
    public void onLoadMore() {
        // Pull-up paging: with page 1 shown, pageNum becomes 2 and the new task captures 2, so its
        // rows are appended to the existing ones.
        pageNum++;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0",String.valueOf(curTab));
    }

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.left_iv) {
                finish();
            } else if (id == R.id.search_tv) {
                pageNum = 1;
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0",String.valueOf(curTab));
            }else if (id == R.id.right_tv) {
                // Taps within 300 of the previous one are ignored, so the popup does not open
                // twice.
                if (FunctionHelper.isFastClick(300)) {
                    return;
                }
                showMoreRecordPopWindow();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, including right after onCreate. This covers
        // changes made on the screens opened from here. The list is reloaded from page 1.
        pageNum = 1;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0",String.valueOf(curTab));
    }

    /**
     * Selected tab, from 0 to 3. It is sent as a string to the records request and compared again
     * when the response arrives.
     */
    private int curTab = 0;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab1) {
            curTab = 0;
            selTab(0);
        } else if (id == R.id.tab2) {
            curTab = 1;
            selTab(1);
        } else if (id == R.id.tab3) {
            curTab = 2;
            selTab(2);
        } else if (id == R.id.tab4) {
            curTab = 3;
            selTab(3);
        }
    }

    /**
     * Puts all four tabs into the unselected look: black 12sp text, default typeface and a hidden
     * indicator. selTab then restyles one tab on top of this.
     */
    private void reSetTab(){
        int color = ContextCompat.getColor(XHThis, R.color.text_black);
        tv1.setTextColor(color);
        tv2.setTextColor(color);
        tv3.setTextColor(color);
        tv4.setTextColor(color);

        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
        view4.setVisibility(View.INVISIBLE);

        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        tv1.setTypeface(Typeface.DEFAULT);
        tv2.setTypeface(Typeface.DEFAULT);
        tv3.setTypeface(Typeface.DEFAULT);
        tv4.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Highlights tab num in blue, 14sp and bold, and shows its indicator, then reloads from page
     * 1. A num outside 0 to 3 leaves every tab unselected but still reloads.
     */
    private void selTab(int num){
        int color = ContextCompat.getColor(XHThis, R.color.text_mainblue);

        reSetTab();
        switch (num){
            case 0:
                tv1.setTextColor(color);
                view1.setVisibility(View.VISIBLE);
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv1.setTypeface(Typeface.DEFAULT_BOLD);

                break;
            case 1:
                tv2.setTextColor(color);
                view2.setVisibility(View.VISIBLE);
                tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv2.setTypeface(Typeface.DEFAULT_BOLD);

                break;
            case 2:
                tv3.setTextColor(color);
                view3.setVisibility(View.VISIBLE);
                tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv3.setTypeface(Typeface.DEFAULT_BOLD);

                break;
            case 3:
                tv4.setTextColor(color);
                view4.setVisibility(View.VISIBLE);
                tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv4.setTypeface(Typeface.DEFAULT_BOLD);

                break;
        }

        pageNum = 1;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0",String.valueOf(curTab));
    }

    /**
     * Fetches one page of records off the main thread and applies it on the main thread. Each
     * instance runs once, on the application's executor, with params of a mode string and the tab
     * as a string.
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {

        DoctorApi restApi = new DoctorApi();
        int refreshType = 0;
        /**
         * Field initializers run when the task is constructed on the calling thread, so reqPage
         * captures pageNum as it was just set by the reload or load-more path.
         */
        int reqPage = pageNum;
        String reqTab;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            refreshType = Integer.valueOf(params[0]);
            reqTab = params[1];
            // Reads keywordStr at run time and passes the tab string as given. The returned status
            // string is checked in onPostExecute, while the rows themselves are read back from
            // restApi.
            return restApi.medicationRecordsGet(keywordStr,reqPage,params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoad();
            // A response is discarded if a newer request has moved pageNum or curTab since this
            // task started. For example, a load-more task for page 2 is dropped after a tab switch
            // resets pageNum to 1.
            if (reqPage != pageNum || !String.valueOf(curTab).equals(reqTab)) {
                super.onPostExecute(result);
                return;
            }
            // Only the exact text "Request Success" counts as success. Any other string is shown
            // as a toast, and the current rows stay as they were.
            if(result.equals("Request Success")){
                List<MedicalRecordData> pageRecords = restApi.getRecordList();
                // The requested page decides the action. When it is 1 the list is replaced;
                // otherwise rows are appended. An empty or null page changes nothing.
                if(reqPage==1){
                    mData4Show.clear();
                }
                if(!ListUtils.isEmpty(pageRecords)){
                    mData4Show.addAll(pageRecords);
                }

                tv_empty_tip.setText("您暂时还没有用药记录哦～");
                // Exactly one of the two containers is visible: rl_empty_tip when no rows remain,
                // rl_empty_none when there is at least one.
                rl_empty_tip.setVisibility(ListUtils.isEmpty(mData4Show)?View.VISIBLE:View.GONE);
                rl_empty_none.setVisibility(ListUtils.isEmpty(mData4Show)?View.GONE:View.VISIBLE);

                if (dataAdapter != null) {
                    dataAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Any broadcast carrying BROADCAST_REFRESH_RECORD reloads the current tab from page 1. Because
     * the action is compared first, other actions do nothing.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {// 创建广播接收器
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastType.BROADCAST_REFRESH_RECORD)) {
                pageNum = 1;
                new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0",String.valueOf(curTab));
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is caught and printed, so teardown still finishes.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the doctor's signature settings with an empty parameter map, through
     * BaseHttpUtils.goAuthorization. If signing is off, the settings popup is shown. Otherwise the
     * record's editor opens, with isReedit passed through as an extra.
     */
    private void getSignatureInfo(String recipe_id,boolean isReedit,int pos) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                HashMap<String, Object> params = new HashMap<>();
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getSignatureInfo(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<SignBean>(XHThis, true, "加载中") {

                            @Override
                            public void onNext(SignBean bean) {
                                super.onNext(bean);

                                if (bean != null) {
                                    if (!bean.isIsOpen()) {

                                        showSignPopWindow(ConstData.SIGN_TIPS);

                                    } else {
                                        // pos is read against mData4Show only when the response
                                        // arrives, so it must still point at the same record at
                                        // that time. Type "z" chooses the Chinese editor; any
                                        // other type chooses RoomRecommendActivity.
                                        String type = mData4Show.get(pos).getType();
                                        boolean isChina = false;
                                        if (!StringUtil.isEmpty(type) && type.equalsIgnoreCase("z")) {
                                            isChina = true;
                                        } else {
                                            if (!StringUtil.isEmpty(type)) {
                                                if (type.equalsIgnoreCase("x")) ;
                                            }
                                        }
                                        if(isChina){
                                            Intent intent = new Intent(XHThis, OpenChineseDrugAty.class);
                                            intent.putExtra("recipeId", recipe_id);
                                            intent.putExtra("isReedit", isReedit);
                                            startActivity(intent);
                                        }else {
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

    /**
     * Drops a small menu below the right-hand text button. Its two rows each close the menu and
     * open a history screen.
     */
    private void showMoreRecordPopWindow() {
        View mLayout = LayoutInflater.from(this).inflate(R.layout.layout_more_record, null);
        final PopupWindow popupWindow = new PopupWindow(mLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        LinearLayout line1 = (LinearLayout) mLayout.findViewById(R.id.line1);
        LinearLayout line2 = (LinearLayout) mLayout.findViewById(R.id.line2);
        line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                startActivity(new Intent(XHThis, TmpRecipelListAty.class));
            }
        });
        line2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                startActivity(new Intent(XHThis, SendBuyHistoryAty.class));
            }
        });
        // The fixed size of 380 by 300 and the offset of -280, -45 are in pixels. They replace the
        // WRAP_CONTENT sizes given to the constructor and place the menu left of and slightly over
        // the button.
        popupWindow.setWidth(380);
        popupWindow.setHeight(300);
        popupWindow.setOutsideTouchable(true);
        try {
            mLayout.measure(0, 0);
        } catch (Exception e) {
        }
        popupWindow.showAsDropDown(mRightTv, -280, -45);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The window alpha is reset to 1 on dismiss, even though this menu does not dim
                // the window when it opens.
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 显示进入签名界面控件
     */
    private void showSignPopWindow(String text) {
        // Full-screen confirm dialog. Its confirm button opens OpenSignAty, and cancel only closes
        // it.
        View mLayout = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
        final PopupWindow popupWindow = new PopupWindow(mLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView item_ok = mLayout.findViewById(R.id.tv_item_ok);
        TextView item_cancel = mLayout.findViewById(R.id.tv_item_cancel);

        TextView textView = mLayout.findViewById(R.id.tv_content);
        textView.setText(text);
        item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        item_ok.setText("去设置");
        item_cancel.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));

        item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                Intent intent = new Intent(XHThis, OpenSignAty.class);
                startActivity(intent);
            }
        });
        item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // A background drawable is set together with outside-touchable, so a touch outside the
        // content dismisses the popup. The translucent black fills the full-screen popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        try {
            mLayout.measure(0, 0);
        } catch (Exception e) {
        }
        // The window is dimmed to 0.7 before the popup is shown. The dismiss listener restores
        // alpha 1 on every close path: confirm, cancel and outside touch.
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Asks for confirmation before a delete. reciped is the record's recipe id, and type chooses
     * which delete request runs when the user confirms.
     */
    private void showTipPopWindow(String text,String type,String reciped) {
        View mLayout = LayoutInflater.from(XHThis).inflate(R.layout.pop_content_sureandcancel, null);
        final PopupWindow popupWindow = new PopupWindow(mLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView item_ok = mLayout.findViewById(R.id.tv_item_ok);
        TextView item_cancel = mLayout.findViewById(R.id.tv_item_cancel);

        TextView textView = mLayout.findViewById(R.id.tv_content);
        textView.setText(text);
        item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        item_cancel.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));

        item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Type "x" sends the JSON delete and type "z" sends the Chinese-recipe delete,
                // both compared without case. Any other type closes the popup without sending a
                // request.
                if (!StringUtil.isEmpty(type) && type.equalsIgnoreCase("x")){
                    delWestCHufang(reciped);

                } else if (!StringUtil.isEmpty(type) && type.equalsIgnoreCase("z")){
                    deleteChinaRecipe(reciped);
                }

            }
        });
        item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        try {
            mLayout.measure(0, 0);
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

    /**
     * Deletes a record of type "x" by posting a JSON body that holds only recipe_id. Success
     * resets to page 1 and reloads the current tab.
     */
    private void delWestCHufang(String reciped) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject params = new JSONObject();
                try {
                    params.put("recipe_id",reciped);
                    // If putting the id into the JSON throws, the exception is printed and no
                    // request is sent.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi("DelPrescription").delPrescription(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, false, "加载中") {

                                @Override
                                public void onNext(Object str) {
                                    super.onNext(str);

                                    pageNum = 1;
                                    new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0",String.valueOf(curTab));
                                    ViewHub.showivToast("删除成功");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // A NullPointerException reaching onError is handled as a
                                    // completed delete, with the same reload and success toast.
                                    // Any other error shows the failure toast.
                                    if (e instanceof NullPointerException){
                                        pageNum = 1;
                                        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0",String.valueOf(curTab));
                                        ViewHub.showivToast("删除成功");
                                    } else{
                                        ViewHub.showErrorToast("删除失败");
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
     * Deletes a record of type "z" by passing the recipe id directly to deleteChinaRecipe. Any
     * exception while building or subscribing the call is printed, and no reload follows.
     */
    public void deleteChinaRecipe(String reciped) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).deleteChinaRecipe(reciped)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, false, "加载中") {

                                @Override
                                public void onNext(Object str) {
                                    super.onNext(str);
                                    pageNum = 1;
                                    new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0", String.valueOf(curTab));
                                    ViewHub.showivToast("删除成功");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // As in delWestCHufang, a NullPointerException leads to a
                                    // reload and a success toast. Other errors get nothing beyond
                                    // what CommonSubscriber.onError does.
                                    if (e instanceof NullPointerException){
                                        pageNum = 1;
                                        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0", String.valueOf(curTab));
                                        ViewHub.showivToast("删除成功");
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
