/*
 * Runs a doctor's invitation screen with three tabs: patient QR codes, the doctor invitation code,
 * and a paged list of doctors. Each resume calls getData, which fetches the current user's doctor
 * record, stores it in userData, and re-runs refreshUI and refreshTab so the name, avatar, code
 * text and QR images follow the new data. currentTag picks the tab. pos and isindividual pick
 * which patient QR code is shown (personal, studio or app download) and which link wechatShare
 * sends. The doctor list is filled by DataGetAsyncTask on the application executor, with pageNum
 * and pageTmpNum tracking the committed and requested pages.
 */
package com.elrivia.be.act.index;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.index.adapter.DoctorAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.data.DoctorData;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the XListView listener so the list's pull-to-refresh and load-more gestures call
 * onRefresh and onLoadMore.
 */
public class PatientInviteActivity extends BaseActivity implements XListView.IXListViewListener {
    private ImageView iv_code, iv_scan_code, iv_header;
    private TextView tv_name, tv_invite_code, tv_invite_mobile, tv_invite_patient, tv_invite_doctor, tv_invite_doctor2;
    private RelativeLayout rl_invite_doctor2, rl_invite_patient, rl_invite_doctor, rl_right_layout, rl_empty_tip, rl_empty_none;
    private View view_invite_patient, view_invite_doctor, view_invite_doctor2;
    private View view_right, rl_yh, ll_left_layout, ll_yh_head;
    private ImageView mTopLeftIv, mTopRightIv;

    /**
     * The adapter is built over the same mData4Show instance, so clearing or appending to that
     * list and then calling notifyDataSetChanged is enough to update the rows.
     */
    private XListView dataLv;
    private DoctorAdapter dataAdapter;

    /**
     * Rows of the doctor list. refreshTab starts a first load for tab 2 only while this list is
     * empty.
     */
    private List<DoctorData> mData4Show = new ArrayList<>();
    /**
     * Selected tab: 0 is the patient invite, 1 is the doctor invite, 2 is the doctor list. onClick
     * and refreshTab switch on these three values.
     */
    private int currentTag = 0;

    /**
     * Last page that loaded successfully. DataGetAsyncTask copies pageTmpNum into it only on
     * success, so a failed load-more from page 3 asks for page 4 again next time.
     */
    private int pageNum = 1;
    /**
     * Page number for the request in flight. It is read on the background thread by
     * doInBackground.
     */
    private int pageTmpNum = pageNum;
    private LinearLayout notopen;
    TextView tip;
    TextView tv_01, tv_02, tv_03, sufferCode;
    LinearLayout tv_invite_mobile_02;
    /**
     * Stays null until getData's first successful response. Every use in this class that
     * dereferences it is guarded or reached through a null check, except the pos 2 and studio
     * share branches.
     */
    UserData userData;
    IWXAPI wxApi = null;
    /**
     * Patient QR choice set by tv_01, tv_02 and tv_03: 0 is the personal code, 1 is the studio
     * code, 2 is the app download code.
     */
    int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_index_invite);
        // The API is created and registered here, before any share can run, because wechatShare
        // sends every request through wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // findViews must run before setViews, because setViews uses the views it assigns.
        findViews();
        setViews();
        // On first creation userData is still null, so these calls draw the default avatar and tab
        // 0 without a QR image until getData returns.
        refreshUI();
        refreshTab();
    }


    /**
     * The request is started inside goAuthorization's onGo callback. Its subscriber is added
     * through addSubscribe, and the shared loading caption is passed to the subscriber.
     */
    private void getData() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getDoctorInfo(BWApplication.getCurrentUserId()).compose(RxUtil.rxSchedulerHelper()).compose(RxUtil.<UserData>handleResult()).subscribeWith(new CommonSubscriber<UserData>(XHThis, false, "加载中") {
                    @Override
                    public void onNext(UserData data) {
                        super.onNext(data);
                        // A null payload leaves the previous userData and the screen as they were.
                        if (data != null) {
                            userData = data;
                            refreshUI();
                            refreshTab();
                            // The ID card and name are saved only when the identity type is "01"
                            // and a card number is present. wechatShare later reads the nickname
                            // from PreferenceUtils for its share text.
                            if (!StringUtil.isEmpty(userData.getIdtType()) && userData.getIdtType().equals("01") && !StringUtil.isEmpty(userData.getIdCard())) {
                                PreferenceUtils.getInstance().saveIdCardNumber(userData.getIdCard());
                                PreferenceUtils.getInstance().saveNickname(userData.getName());
                            }
                            // The app-download button is hidden when the user has no third QR
                            // code, so pos 2 can only be chosen when that image exists.
                            if (StringUtil.isEmpty(userData.getQrcode3())) {
                                tv_03.setVisibility(View.GONE);
                            } else {
                                tv_03.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // On failure the screen is redrawn from whatever userData already holds,
                        // which may still be null.
                        refreshUI();
                        refreshTab();
                    }
                }));
                return null;
            }
        }, XHThis);
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("医患邀请");
        // The back arrow finishes the activity through the shared onClick listener.
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        // Notice shown by refreshTab when the studio QR code is missing.
        notopen=findViewById(R.id.notopen);

        // Only the share icon is set here. The tap is handled on view_right, which opens the share
        // popup.
        mTopRightIv = (ImageView) findViewById(R.id.right_tv_iv);
        mTopRightIv.setVisibility(View.VISIBLE);
        mTopRightIv.setImageResource(R.drawable.iv_share);

        view_right = findViewById(R.id.view_right);
        findViewById(R.id.view_right).setOnClickListener(onClick);
        findViewById(R.id.right_tv).setVisibility(View.GONE);
        rl_yh = findViewById(R.id.rl_yh);
        ll_yh_head = findViewById(R.id.ll_yh_head);
        rl_invite_patient = (RelativeLayout) findViewById(R.id.rl_invite_patient);
        rl_invite_doctor = (RelativeLayout) findViewById(R.id.rl_invite_doctor);
        rl_invite_doctor2 = (RelativeLayout) findViewById(R.id.rl_invite_doctor2);
        tv_invite_patient = (TextView) findViewById(R.id.tv_invite_patient);
        view_invite_patient = findViewById(R.id.view_invite_patient);
        tv_invite_doctor = (TextView) findViewById(R.id.tv_invite_doctor);
        view_invite_doctor = findViewById(R.id.view_invite_doctor);
        tv_invite_doctor2 = (TextView) findViewById(R.id.tv_invite_doctor2);
        view_invite_doctor2 = findViewById(R.id.view_invite_doctor2);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        iv_scan_code = (ImageView) findViewById(R.id.iv_scan_code);
        iv_header = (ImageView) findViewById(R.id.iv_header);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_invite_code = (TextView) findViewById(R.id.tv_invite_code);
        tv_invite_mobile = (TextView) findViewById(R.id.tv_invite_mobile);

        rl_right_layout = (RelativeLayout) findViewById(R.id.rl_right_layout);
        rl_empty_tip = (RelativeLayout) findViewById(R.id.rl_empty_tip);
        rl_empty_none = (RelativeLayout) findViewById(R.id.rl_empty_none);

        ll_left_layout = findViewById(R.id.ll_left_layout);

        dataLv = (XListView) findViewById(R.id.data_xlv);
        tip = (TextView) findViewById(R.id.tip);
        tv_01 = (TextView) findViewById(R.id.tv_01);
        tv_02 = (TextView) findViewById(R.id.tv_02);
        tv_03 = (TextView) findViewById(R.id.tv_03);
        sufferCode = (TextView) findViewById(R.id.sufferCode);
        tv_invite_mobile_02 = (LinearLayout) findViewById(R.id.tv_invite_mobile_02);
        // These three buttons switch pos and redraw the QR area.
        tv_01.setOnClickListener(onClick);
        tv_02.setOnClickListener(onClick);
        tv_03.setOnClickListener(onClick);
        tv_invite_mobile_02.setOnClickListener(onClick);
    }

    /**
     * 设置控件以及监听
     */
    private void setViews() {
        rl_invite_patient.setOnClickListener(onClick);
        rl_invite_doctor.setOnClickListener(onClick);
        rl_invite_doctor2.setOnClickListener(onClick);
        tv_invite_mobile.setOnClickListener(onClick);

        dataAdapter = new DoctorAdapter(this, mData4Show);
        dataLv.setAdapter(dataAdapter);
        // Load-more starts disabled. DataGetAsyncTask enables it only when a response reports a
        // next page.
        dataLv.setPullLoadEnable(false);
        dataLv.setPullRefreshEnable(true);
        dataLv.setXListViewListener(this);
        dataLv.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(XHThis, DoctorDetailActivity.class);
            // Subtracting one accounts for the list's header row, so tapped position 1 maps to
            // index 0 of mData4Show.
            intent.putExtra("doctorId", mData4Show.get(position - 1).getdId());
            startActivity(intent);
        });

        // Highlights the button for the initial pos 0. No QR image loads yet, because userData is
        // null at this point.
        showScan();
    }

    /**
     * 点击事件
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
                case R.id.view_right:
                    showHeaderPopWindow();
                    break;

                case R.id.rl_invite_patient:
                    // Tapping the tab that is already selected returns early and skips the redraw.
                    // The same guard is used for tabs 1 and 2.
                    if (0 == currentTag) {
                        return;
                    }
                    currentTag = 0;
                    refreshTab();
                    break;
                case R.id.rl_invite_doctor:
                    if (1 == currentTag) {
                        return;
                    }
                    currentTag = 1;
                    refreshTab();
                    break;
                case R.id.rl_invite_doctor2:
                    if (2 == currentTag) {
                        return;
                    }
                    currentTag = 2;
                    refreshTab();
                    break;
                case R.id.tv_invite_mobile:
                case R.id.tv_invite_mobile_02:
                    // doctor info not loaded yet
                    if (userData == null) {
                        break;
                    }
                    // Passes the studio id as a string and the current isindividual flag to the
                    // contacts screen.
                    Intent intent = new Intent(PatientInviteActivity.this, InviteContactsActivity.class).
                            putExtra("studioId", String.valueOf(userData.getStudioId()))
                            .putExtra("isindividual", isindividual);
                    startActivity(intent);
                    break;
                case R.id.tv_01:
                    // The personal code shows the mobile-invite row and hides the invite-code
                    // text.
                    isindividual = true;
                    pos = 0;
                    tv_invite_mobile_02.setVisibility(View.VISIBLE);
                    sufferCode.setVisibility(View.GONE);
                    showScan();
                    refreshTab();

                    break;
                case R.id.tv_02:
                    isindividual = false;
                    pos = 1;
                    tv_invite_mobile_02.setVisibility(View.GONE);
                    sufferCode.setVisibility(View.GONE);
                    showScan();
                    refreshTab();
                    break;
                // The app-download choice shows the invite code. The text is filled only once
                // userData has loaded.
                case R.id.tv_03:
                    isindividual = false;
                    pos = 2;
                    tv_invite_mobile_02.setVisibility(View.GONE);
                    sufferCode.setVisibility(View.VISIBLE);
                    if (userData != null)
                        sufferCode.setText(
                                "邀请码:" + userData.getInvite_code()
                        );
                    showScan();
                    refreshTab();

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Stops both the refresh and the load-more indicators and stamps the refresh time, whichever
     * gesture started the request.
     */
    private void onLoad() {
        dataLv.stopRefresh();
        dataLv.stopLoadMore();
        dataLv.setRefreshTime(DateUtil.getCurrentDate());
    }


    @Override
    public void onRefresh() {
        // A pull-to-refresh always asks for page 1. Type "0" makes a successful result replace the
        // rows.
        pageTmpNum = 1;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
    }


    @Override
    public void onLoadMore() {
        // A load-more asks for the page after the last committed one, for example 3 becomes 4.
        // Type "2" appends to the rows.
        pageTmpNum = pageNum + 1;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "2");
    }


    /**
     * Both side layouts are hidden first, and then each case shows only what its tab needs.
     */
    private void refreshTab() {
        ll_left_layout.setVisibility(View.GONE);
        rl_right_layout.setVisibility(View.GONE);
        switch (currentTag) {
            case 0:
                rl_yh.setVisibility(View.VISIBLE);
                ll_left_layout.setVisibility(View.GONE);
                rl_right_layout.setVisibility(View.GONE);

                view_right.setVisibility(View.VISIBLE);
                tv_invite_patient.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
                view_invite_patient.setVisibility(View.VISIBLE);
                tv_invite_doctor.setTextColor(ContextCompat.getColor(XHThis, R.color.color_qing));
                view_invite_doctor.setVisibility(View.GONE);
                tv_invite_doctor2.setTextColor(ContextCompat.getColor(XHThis, R.color.color_qing));
                view_invite_doctor2.setVisibility(View.GONE);
                tv_invite_code.setVisibility(View.GONE);
                tv_invite_mobile.setVisibility(View.VISIBLE);

                if (userData != null) {

                    // The QR image is hidden and becomes visible again only when the chosen URL is
                    // non-empty. A missing code therefore shows nothing rather than a stale image.
                    iv_scan_code.setVisibility(View.GONE);
                    notopen.setVisibility(View.GONE);

                    // pos 2 is checked first. For pos 0 and 1, isindividual decides, which tv_01
                    // sets to true and tv_02 sets to false.
                    if (pos == 2) {
                        if (StringUtil.isEmpty(userData.getQrcode3())) {
                            iv_scan_code.setImageDrawable(null);
                        } else {
                            iv_scan_code.setVisibility(View.VISIBLE);
                            GlideUtls.glidePhotos(this, userData.getQrcode3(), iv_scan_code);
                        }
                    } else {

                        if (isindividual) {
                            if (StringUtil.isEmpty(userData.getQrcode())) {
                                iv_scan_code.setImageDrawable(null);
                            } else {
                                iv_scan_code.setVisibility(View.VISIBLE);
                                GlideUtls.glidePhotos(this, userData.getQrcode(), iv_scan_code);
                            }
                        } else {

                            if (StringUtil.isEmpty(userData.getStudioQrcode())) {
                                iv_scan_code.setImageDrawable(null);
                                // A missing studio code shows the notice in place of the image.
                                notopen.setVisibility(View.VISIBLE);
                            } else {
                                iv_scan_code.setVisibility(View.VISIBLE);
                                GlideUtls.glidePhotos(this, userData.getStudioQrcode(), iv_scan_code);
                            }
                        }

                    }

                }
                break;

            case 1:
                view_right.setVisibility(View.VISIBLE);
                ll_left_layout.setVisibility(View.VISIBLE);
                rl_right_layout.setVisibility(View.GONE);
                tv_invite_doctor.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
                view_invite_doctor.setVisibility(View.VISIBLE);
                tv_invite_patient.setTextColor(ContextCompat.getColor(XHThis, R.color.color_qing));
                view_invite_patient.setVisibility(View.GONE);
                tv_invite_doctor2.setTextColor(ContextCompat.getColor(XHThis, R.color.color_qing));
                view_invite_doctor2.setVisibility(View.GONE);
                tv_invite_code.setVisibility(View.VISIBLE);
                tv_invite_mobile.setVisibility(View.GONE);
                if (userData != null) {
                    // The doctor tab shows the second QR code in its own image view, separate from
                    // the patient QR image.
                    GlideUtls.glidePhotos(this, userData.getQrcode2(), iv_code);
                }
                break;

            case 2:
                rl_yh.setVisibility(View.GONE);
                ll_left_layout.setVisibility(View.GONE);
                rl_right_layout.setVisibility(View.VISIBLE);
                view_right.setVisibility(View.GONE);
                tv_invite_doctor2.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
                view_invite_doctor2.setVisibility(View.VISIBLE);
                tv_invite_patient.setTextColor(ContextCompat.getColor(XHThis, R.color.color_qing));
                view_invite_patient.setVisibility(View.GONE);
                tv_invite_doctor.setTextColor(ContextCompat.getColor(XHThis, R.color.color_qing));
                view_invite_doctor.setVisibility(View.GONE);
                tv_invite_code.setVisibility(View.VISIBLE);
                tv_invite_mobile.setVisibility(View.GONE);
                // The first page is fetched only when the list is empty, so switching back to this
                // tab keeps rows that were already loaded.
                if (mData4Show.size() == 0) {
                    new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "0");
                }
                break;
        }
    }

    /**
     * Fills the name, round avatar and invite code from userData, or falls back to the default
     * avatar while it is null.
     */
    private void refreshUI() {
        if (userData != null) {
            tv_name.setText("" + userData.getName());
            GlideUtls.glideCirclePic(this, userData.getHead(), iv_header, R.drawable.ic_header_default);
            tv_invite_code.setText("邀请码为：" + userData.getInvite_code());
        } else {
            iv_header.setImageResource(R.drawable.ic_header_default);
        }
    }


    /**
     * True only for the personal QR choice. It is also passed to InviteContactsActivity and picks
     * the patient link in wechatShare.
     */
    private boolean isindividual = true;

    /**
     * Resets all three buttons to the plain style, then highlights the one for pos and loads its
     * QR code. refreshTab usually runs right after and may hide the image again if the URL is
     * empty.
     */
    private void showScan() {
        tv_01.setBackgroundResource(R.drawable.bg_null);
        tv_02.setBackgroundResource(R.drawable.bg_null);
        tv_03.setBackgroundResource(R.drawable.bg_null);
        tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.white));
        tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.white));
        tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.white));
        switch (pos) {
            case 0:
                tip.setText("微信扫一扫，加我吧！");
                tv_01.setBackgroundResource(R.drawable.bg_btn_white240);
                tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
                if (userData != null)
                    GlideUtls.glidePhotos(this, userData.getQrcode(), iv_scan_code);
                break;
            case 1:
                tip.setText("微信扫一扫，加我吧！");
                tv_02.setBackgroundResource(R.drawable.bg_btn_white240);
                tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
                if (userData != null)
                    GlideUtls.glidePhotos(this, userData.getStudioQrcode(), iv_scan_code);
                break;
            case 2:
                tip.setText("扫描下载患者端app");
                tv_03.setBackgroundResource(R.drawable.bg_btn_white240);
                tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
                if (userData != null)
                    GlideUtls.glidePhotos(this, userData.getQrcode3(), iv_scan_code);
                break;
        }
    }


    /**
     * Loads one page of doctors in the background. The single string argument selects whether the
     * result replaces or extends mData4Show.
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();
        /**
         * Only 0 and 2 are passed in this class. 1 would also clear the list.
         */
        int refreshType = 0;//0下拉刷新 1刷新 2加载

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading dialog on the UI thread before the request starts. onPostExecute
            // stops it on both outcomes.
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... data) {
            // Parses the type argument, for example "2" becomes 2. The request then uses
            // pageTmpNum as set by the caller.
            refreshType = Integer.valueOf(data[0]);

            // Returns a status string. The parsed list and the next-page flag stay in restApi for
            // onPostExecute to read.
            return restApi.doctorListGet(1, pageTmpNum);
        }

        @Override
        protected void onPostExecute(String result) {
            // The indicators and dialog are cleared before branching, so neither a success nor a
            // failure leaves them spinning.
            onLoad();
            LoadingDialog.getInstance(XHThis).stop();
            // Only this exact string counts as success. Any other result is shown to the user as a
            // toast.
            if (result.equals("Request Success")) {
                List<DoctorData> datas = restApi.getDoctorList();
                // Commits the requested page. Later load-more calls count forward from this value.
                pageNum = pageTmpNum;
                switch (refreshType) {
                    case 0://下拉刷新
                    case 1://刷新
                        // Refresh types clear the list before adding. Load type 2 keeps the
                        // existing rows, so page 2 is appended after page 1.
                        mData4Show.clear();
                        break;
                    case 2://加载
                        break;
                }
                if (datas != null && datas.size() > 0) {
                    mData4Show.addAll(datas);
                }
                if (dataAdapter != null) {
                    dataAdapter.notifyDataSetChanged();
                }
                // Load-more is enabled only while the server reports another page, which keeps
                // onLoadMore from running past the end.
                if (restApi.hasNextPage()) {
                    dataLv.setPullLoadEnable(true);
                } else {
                    dataLv.setPullLoadEnable(false);
                }
                // An empty result shows the empty tip. Otherwise the tip is hidden and
                // rl_empty_none is shown.
                if (mData4Show.size() == 0) {
                    rl_empty_tip.setVisibility(View.VISIBLE);
                } else {
                    rl_empty_tip.setVisibility(View.GONE);
                    rl_empty_none.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Builds a full-screen, focusable popup with two share targets, a cancel item and a backdrop.
     * Each of them dismisses the popup.
     */
    private void showHeaderPopWindow() {
        View contentView = LayoutInflater.from(PatientInviteActivity.this).inflate(R.layout.pop_code_share, null);
        PopupWindow popWnd = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        View v01 = contentView.findViewById(R.id.v_01);
        View v02 = contentView.findViewById(R.id.v_02);
        TextView item4 = (TextView) contentView.findViewById(R.id.item_popupwindows_4);

        v01.setOnClickListener(v -> {
            popWnd.dismiss();
            // The first target shares to a chat session and the second to the timeline, as mapped
            // in wechatShare.
            wechatShare(0);
        });

        v02.setOnClickListener(v -> {
            popWnd.dismiss();
            wechatShare(1);
        });

        item4.setOnClickListener(v -> popWnd.dismiss());

        contentView.findViewById(R.id.view).setOnClickListener(v -> popWnd.dismiss());

        popWnd.setOutsideTouchable(true);                   //设置该PopupWindow是否外部可触摸
        // Dims the screen while the popup is open. The dismiss listener restores full opacity, so
        // every way of closing the popup also undoes the dimming.
        backgroundAlpha(0.7f);                              //设置屏幕透明度
        popWnd.setAnimationStyle(R.style.mypopwindow_anim_style1);
        popWnd.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popWnd.setOnDismissListener(() -> backgroundAlpha(1f));   //当popupwindow消失时，恢复其为原来的颜色
    }


    /**
     * Builds the title, text and link from currentTag. The popup that calls this is reachable only
     * on tabs 0 and 1, because refreshTab hides view_right on tab 2.
     */
    private void wechatShare(int shareTo) {
        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
        WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
        String text = "";
        String title = "";
        switch (currentTag) {
            case 0:
                // The shared link matches the QR chosen by pos. Pos 2 shares a registration link
                // carrying the invite code. Pos 0 (isindividual) binds to the current user id with
                // type=0. Pos 1 opens the studio page by studio id.
                // doctor info not loaded yet
                if (userData == null && !isindividual) {
                    return;
                }
                if (pos == 2) {
                    text = "咨询" + PreferenceUtils.getInstance().getNickName() + "医师，为您打造一对一的在线专业服务，点击进入注册-下载";
                    localWXWebpageObject.webpageUrl = ConstData.Host_URL + "/yy/views/register.html?type=2&invite_code=" + userData.getInvite_code();
                } else {
                    if (isindividual) {
                        text = "咨询" + PreferenceUtils.getInstance().getNickName() + "医师，为您打造一对一的在线专业服务，点击进入绑定";
                        localWXWebpageObject.webpageUrl = ConstData.Host_URL + "/yy/views/scan.html#/?drid=" + BWApplication.getCurrentUserId() + "&type=0";
                    } else {
                        text = "咨询" + PreferenceUtils.getInstance().getNickName() + "-工作室医师，为您打造一对一的在线专业服务，点击进入绑定";
                        localWXWebpageObject.webpageUrl = ConstData.Host_URL + "/yy/views/studio.html?id=" + userData.getStudioId();
                    }
                }
                title = "邀请您加入安和医生";
                break;

            case 1:
                // The doctor invite uses the same scan page as the personal patient link, but with
                // type=1 in place of type=0.
                text = "我是" + PreferenceUtils.getInstance().getNickName() + "医生，邀请您加入安和医生医疗联盟，开展“互联网+新医疗+新医药”的健康管理模式。";
                localWXWebpageObject.webpageUrl = ConstData.Host_URL + "/yy/views/scan.html#/?drid=" + BWApplication.getCurrentUserId() + "&type=1";
                title = "安和医生";
                break;
        }


        localWXMediaMessage.title = title;
        localWXMediaMessage.description = text;
        // The launcher icon is decoded on each share and used as the message thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_small_launcher);
        localWXMediaMessage.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = localWXMediaMessage;
        // shareTo 0 sends to a chat session. Any other value posts to the timeline.
        req.scene = shareTo == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The doctor record is fetched on every resume, so changes made on other screens
            // appear on return. An exception thrown while starting the request is printed and not
            // rethrown.
            getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
