/*
 * Edits the fee settings of one consultation type, chosen by the "caseType" extra, and saves them
 * to the server. onCreate clears the application-wide BWApplication.selectUserHm patient map,
 * fills the fixed price and free-count choice lists, binds views and listeners, then getData loads
 * the current settings into fields and labels. The user changes prices, the on/off switch, uniform
 * or per-patient mode, free times and patient selection through dialogs, popups and child
 * activities, whose results land back in the same fields. Saving reads those fields and labels
 * into a JSON body, posts it through SetVisitPayInfo and closes the screen on success. Both
 * network calls run inside BaseHttpUtils.goAuthorization and are registered with addSubscribe.
 */
package com.elrivia.be.act.person;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lib.common.loopview.LoopView;
import cn.lib.common.loopview.OnItemSelectedListener;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.common.ChoosePatientActivity;
import com.elrivia.be.activity.ServiceTimeActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.model.CaseFeeInfoBean;
import com.elrivia.be.dialog.PriceDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.data.PatientData;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.KeyBoardUtil;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.wheelview.adapter.ChangeDatePopwindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener shares the field state: payMoney, individual_price, price_videoNow, freeCount,
 * is_open and check_type hold the editable settings. The save handler reads some of them directly
 * and reads others back from the labels they were written to.
 */
public class CaseFeeAddActivity extends BaseActivity {
    private ImageView mTopLeftIv;
    private TextView mRightTv;
    /**
     * Uniform price as text. It is set from the server price, a PriceDialog pick, the wheel
     * confirm or the custom input. A server value of "-1" makes the label read 未开通.
     */
    private String payMoney = "0";
    /**
     * Wheel selection waiting for tv_done to confirm it. It holds a priceList entry, or "-2" while
     * the last 自定义 item is highlighted, which tv_done takes as the cue to open the custom input
     * panel.
     */
    private String payMoneyTmp = "0";
    /**
     * Sent as "secondPrice" only when caseType is 4. It is loaded from the stored settings and
     * changed through the rl_commonvideo_now price dialog.
     */
    private String price_videoNow = "0";
    /**
     * Per-patient price picked in the rl_individual_price dialog. Save reads et_individual_price's
     * text rather than this field.
     */
    private String individual_price;
    /**
     * Choices for every PriceDialog and for the wheel. The last entry must stay 自定义, because the
     * wheel listener treats the last index as the custom item.
     */
    private List<String> priceList = new ArrayList<>();
    /**
     * Consultation type from the "caseType" extra, default 1. It picks the titles and visible
     * sections, decides which extra keys are saved, and is sent as visit_type. Type 1 is always
     * open and has free times; type 4 adds the video-time row and secondPrice.
     */
    private int caseType = 1;
    private int visit_id = 0;
    private boolean isSettime;
    private View ll_video;
    private TextView tv_video_time;
    private int check_type = 1;// 1是统一价格，2是个人价格
    /**
     * Patient count reported by the server, used only for the first et_patient label. Later
     * updates of that label use selectUserHm's size instead.
     */
    private int count;
    /**
     * Free consultations for type 1, kept as text. Save parses it with Integer.parseInt and sends
     * 0 when it is empty.
     */
    private String freeCount = "0";
    private List<String> freeList = new ArrayList<>();
    private RelativeLayout rl_freecount;
    private TextView tv_freecount;
    private TextView tv_intro;
    private TextView et_price;
    private TextView et_patient;
    private RelativeLayout rl_bottom_pop;
    private EditText et_input;
    private TextView tv_done;
    private TextView tv_cancel;
    private TextView tv_done_input;
    private LoopView loopView;
    private RelativeLayout rl_bottom_input_pop;
    private RelativeLayout rl_intro;
    /**
     * For type 1, showPics and getData force this to true.
     */
    private boolean is_open;// 是否开启
    private View rl_not_opened;
    private View rl_opened;
    private View ll_opened;
    private ImageView iv_opened;
    private ImageView iv_not_opened;
    // 全部患者，个人，
    private View rl_all_opened;
    private View rl_individual_opened;
    private ImageView iv_all_price_opened;
    private ImageView iv_individual_price_opened;
    private View rl_individual_price;
    private TextView et_individual_price;
    private TextView tv_common;
    private TextView tv_commonvideo_now;
    private RelativeLayout rl_commonvideo_now;
    private TextView tv_common22;
    private TextView explanation;
    private TextView tv_individual_price_des;
    private TextView tv_price_des;
    private View view_g_price;
    private View view_all_price;
    private TextView tv_common1;
    private TextView tv_common2;

    /**
     * Request codes that let onActivityResult tell the patient chooser's result apart from the
     * service-time screen's.
     */
    private static final int PATIENT_RESULT = 2004;
    private static final int Video_RESULT = 2006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.act_case_fee_imagetxt);
        // The selected-patient map is application-wide. Clearing it starts each visit with nothing
        // selected, so saving with per-patient pricing is refused until the user picks patients
        // again.
        BWApplication.selectUserHm.clear();
        caseType = getIntent().getIntExtra("caseType", 1);
        visit_id = getIntent().getIntExtra("visit_id", 0);
        // Order matters: the lists must exist before setViews hands priceList to the wheel.
        // findViews must bind every view before setViews, showAllIndividual and the asynchronous
        // getData callback touch them.
        initData();
        initFreeCount();
        findViews();
        setViews();
        showAllIndividual();
        getData();
    }

    /**
     * Loads the saved setting for caseType and copies it into is_open, freeCount, count, payMoney,
     * isSettime and price_videoNow, updating each matching label. CommonSubscriber receives the
     * progress text shown while loading.
     */
    private void getData() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance()
                        .getPinHuoNoCacheApi(TAG)
                        .getDrVisitSetInfo(caseType)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(
                                new CommonSubscriber<CaseFeeInfoBean>(XHThis, true, "获取数据中....") {

                                    @Override
                                    public void onNext(CaseFeeInfoBean caseFeeInfoBean) {
                                        super.onNext(caseFeeInfoBean);
                                        if (caseFeeInfoBean != null) {
                                            is_open = caseFeeInfoBean.isIsOpening();
                                            // Type 1 is forced open whatever the server says, and
                                            // it is the only type whose free-times label is
                                            // filled. Other types show a bare 次, and
                                            // showAllIndividual hides that row for them anyway.
                                            if (caseType == 1) {
                                                is_open = true;
                                                tv_freecount.setText(caseFeeInfoBean.getFreeTimes() + "次");
                                                freeCount = String.valueOf(caseFeeInfoBean.getFreeTimes());
                                            } else {
                                                tv_freecount.setText("次");
                                            }

                                            // Redraws the on/off icons and ll_opened from the
                                            // is_open value just received.
                                            setIsOpen();

                                            // When info is null, payMoney keeps its previous value
                                            // ("0" on the first load) and count stays 0, so the
                                            // labels read 0 and 已选择0位患者.
                                            if (caseFeeInfoBean.getInfo() != null) {
                                                count = caseFeeInfoBean.getInfo().getCount();
                                                payMoney = "" + caseFeeInfoBean.getInfo().getPrice();
                                                isSettime = caseFeeInfoBean.getInfo().isIsSettime();
                                                if (caseFeeInfoBean.getInfo().isIsSettime()) {
                                                    tv_video_time.setText("已设置");
                                                } else {
                                                    tv_video_time.setText("未设置");
                                                }
                                            }
                                            // "-1" marks the uniform price as not enabled. Save
                                            // later maps the 未开通 label text back to 0.
                                            if (payMoney.equals("-1")) {
                                                et_price.setText("未开通");
                                                tv_price_des.setVisibility(View.GONE);
                                            } else {
                                                et_price.setText("" + payMoney);
                                            }
                                            et_patient.setText("已选择" + count + "位患者");
                                            // secondPrice matters only for type 4. A missing or
                                            // empty value shows 0 but leaves price_videoNow
                                            // unchanged.
                                            if (caseFeeInfoBean.getInfo() != null && !StringUtil.isEmpty(caseFeeInfoBean.getInfo().getSecondPrice())) {
                                                price_videoNow = caseFeeInfoBean.getInfo().getSecondPrice();
                                                tv_commonvideo_now.setText(price_videoNow);
                                            } else {
                                                tv_commonvideo_now.setText(String.valueOf(0));
                                            }
                                        }

                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        super.onError(throwable);
                                        if (throwable instanceof NullPointerException) {

                                        }
                                    }
                                }));
                return null;
            }
        }, XHThis);

    }

    /**
     * Fixed price options. For example, wheel index 2 yields "19", and index 5, the last, is the
     * custom entry.
     */
    private void initData() {
        priceList.clear();
        priceList.add("0");
        priceList.add("9");
        priceList.add("19");
        priceList.add("29");
        priceList.add("39");
        priceList.add("自定义");

    }

    /**
     * Free-count choices for initCount's popup. Picking the last entry, 自定义, opens
     * showEditNumPopWindow.
     */
    private void initFreeCount() {
        freeList.clear();
        freeList.add("0");
        freeList.add("1");
        freeList.add("2");
        freeList.add("3");
        freeList.add("自定义");

    }

    // 初始化组件
    private void findViews() {
        // These two rows open pickers: view_et_price opens the uniform-price PriceDialog and
        // view_et_patient opens the patient chooser.
        findViewById(R.id.view_et_price).setOnClickListener(onClick);
        findViewById(R.id.view_et_patient).setOnClickListener(onClick);
        tv_individual_price_des = (TextView) findViewById(R.id.tv_individual_price_des);
        tv_individual_price_des.setVisibility(View.VISIBLE);
        tv_price_des = (TextView) findViewById(R.id.tv_price_des);
        tv_price_des.setVisibility(View.VISIBLE);


        //全部患者，个人
        rl_all_opened = findViewById(R.id.rl_all_opened);
        rl_all_opened.setOnClickListener(onClick);
        rl_individual_opened = findViewById(R.id.rl_individual_opened);
        rl_individual_opened.setOnClickListener(onClick);
        rl_individual_price = findViewById(R.id.rl_individual_price);
        rl_individual_price.setOnClickListener(onClick);
        view_g_price = findViewById(R.id.view_g_price);
        view_all_price = findViewById(R.id.view_all_price);
        iv_all_price_opened = (ImageView) findViewById(R.id.iv_all_price_opened);
        iv_individual_price_opened = (ImageView) findViewById(R.id.iv_individual_price_opened);
        et_individual_price = (TextView) findViewById(R.id.et_individual_price);

        //免费次数
        rl_freecount = (RelativeLayout) findViewById(R.id.rl_freecount);
        tv_freecount = (TextView) findViewById(R.id.tv_freecount);
        rl_freecount.setOnClickListener(onClick);
        tv_common = (TextView) findViewById(R.id.tv_common);
        tv_common1 = (TextView) findViewById(R.id.tv_common1);
        tv_common2 = (TextView) findViewById(R.id.tv_common2);
        tv_common22 = (TextView) findViewById(R.id.tv_common22);
        explanation = (TextView) findViewById(R.id.explanation);
        tv_commonvideo_now = (TextView) findViewById(R.id.tv_commonvideo_now);
        rl_commonvideo_now = (RelativeLayout) findViewById(R.id.rl_commonvideo_now);
        // These are the defaults for non-video types. Case 4 below replaces the texts and reveals
        // the video rows.
        tv_common.setText("");
        tv_common22.setText("");
        tv_common1.setText("统一收费");
        tv_common2.setText("部分收费");
        rl_commonvideo_now.setVisibility(View.GONE);
        explanation.setText(getResources().getString(R.string.explanation_common));
        ll_video = findViewById(R.id.ll_video);
        ll_video.setVisibility(View.GONE);
        ll_video.setOnClickListener(onClick);
        // caseType values 1 to 4 choose the title. Any other value leaves the title as the layout
        // has it.
        switch (caseType) {
            case 1:
                // 图文
                ((TextView) findViewById(R.id.title_tv)).setText("图文咨询");
                break;
            case 2:
                ((TextView) findViewById(R.id.title_tv)).setText("电话咨询");
                break;
            case 3:
                ((TextView) findViewById(R.id.title_tv)).setText("线下咨询");
                break;
            case 4:
                ll_video.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.title_tv)).setText("视频问诊");
                tv_common1.setText("预约视频");
                tv_common2.setText("预约视频");
                tv_common.setText("(统一收费)");
                tv_common22.setText("(部分收费)");
                explanation.setText(getResources().getString(R.string.explanation_video_now));
                rl_commonvideo_now.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The listener is attached for every type, but for types other than 4 the row stays GONE
        // and cannot be tapped.
        rl_commonvideo_now.setOnClickListener(onClick);
        tv_video_time = (TextView) findViewById(R.id.tv_video_time);
        // 开启或未开启
        rl_not_opened = findViewById(R.id.rl_not_opened);
        rl_not_opened.setOnClickListener(onClick);
        rl_opened = findViewById(R.id.rl_opened);
        rl_opened.setOnClickListener(onClick);
        ll_opened = findViewById(R.id.ll_opened);
        iv_not_opened = (ImageView) findViewById(R.id.iv_not_opened);
        iv_opened = (ImageView) findViewById(R.id.iv_opened);
        // 通用的头部信息
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        mRightTv = (TextView) findViewById(R.id.right_tv);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("保存");
        mRightTv.setOnClickListener(onClick);

        tv_intro = (TextView) findViewById(R.id.tv_intro);

        et_price = (TextView) findViewById(R.id.et_price);
        et_patient = (TextView) findViewById(R.id.et_patient);
        rl_intro = (RelativeLayout) findViewById(R.id.rl_intro);
        // 弹出的从屏幕底部出来的布局，输入收费金额用
        rl_bottom_pop = (RelativeLayout) findViewById(R.id.rl_bottom_pop);
        tv_done = (TextView) findViewById(R.id.tv_done);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        loopView = (LoopView) findViewById(R.id.loopView);
        // 弹出的从屏幕底部出来的布局，输入收费金额用 自定义
        rl_bottom_input_pop = (RelativeLayout) findViewById(R.id.rl_bottom_input_pop);
        tv_done_input = (TextView) findViewById(R.id.tv_done_input);
        et_input = (EditText) findViewById(R.id.et_input);

        // Both bottom panels start hidden. tv_done, tv_cancel and tv_done_input hide them again
        // after a choice.
        rl_bottom_pop.setVisibility(View.GONE);
        rl_bottom_input_pop.setVisibility(View.GONE);

        // Must run after rl_not_opened and rl_opened are bound, because for type 1 it hides them.
        showPics();

        switch (caseType) {
            case 1:
                tv_intro.setText("图文咨询介绍");
                break;

            case 2:
                tv_intro.setText("电话咨询介绍");
                break;

            case 3:
                tv_intro.setText("线下咨询介绍");
                break;

            case 4:
                tv_intro.setText("视频咨询介绍");
                break;

            default:
                break;
        }
    }

    // 图文咨询始终开启，隐藏开启/不开启选项
    private void showPics() {
        // setIsOpen also calls this after every redraw, so for type 1 the on/off toggles stay
        // hidden and is_open stays true.
        if (caseType == 1) {
            is_open = true;
            rl_not_opened.setVisibility(View.GONE);
            rl_opened.setVisibility(View.GONE);
        }
    }

    private void setViews() {

        // 收费标准
        rl_intro.setOnClickListener(onClick);

        // 设置价格
        tv_done.setOnClickListener(onClick);
        tv_cancel.setOnClickListener(onClick);
        tv_done_input.setOnClickListener(onClick);
        // The wheel shows priceList without wrapping around. Its listener only stages a value in
        // payMoneyTmp, which tv_done commits.
        loopView.setItems(priceList);
        loopView.setNotLoop();
        // 设置item被选中事件
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (priceList.size() == 0) {
                    return;
                }
                // Example: in the 6-item list, index 5 equals size - 1, so payMoneyTmp becomes
                // "-2"; index 1 gives "9".
                if (index == priceList.size() - 1) { // 自定义
                    payMoneyTmp = "-2";
                } else {
                    payMoneyTmp = priceList.get(index);
                }
            }
        });
        loopView.setInitPosition(0);

        // First draw of the on/off state. is_open is false here except for type 1, where showPics
        // already set it true; getData redraws once the server answers.
        setIsOpen();

    }

    // 根据是否开启刷新选中状态
    private void setIsOpen() {

        // ll_opened holds the pricing options and is shown only while the service is open.
        if (is_open) {
            iv_opened.setImageResource(R.drawable.set_iv_check);
            iv_not_opened.setImageResource(R.drawable.set_iv_check_un);
            ll_opened.setVisibility(View.VISIBLE);
        } else {
            iv_opened.setImageResource(R.drawable.set_iv_check_un);
            iv_not_opened.setImageResource(R.drawable.set_iv_check);
            ll_opened.setVisibility(View.GONE);
        }
        showPics();
    }


    /**
     * Draws the uniform versus per-patient choice from check_type and swaps view_all_price with
     * view_g_price. Type 1 uses checked/unchecked icon pairs and shows the free-count row. Other
     * types mark only the chosen row with set_gou_check and clear the other icon. A check_type
     * other than 1 or 2 changes no icons.
     */
    private void showAllIndividual() {
        if (caseType == 1) {
            rl_freecount.setVisibility(View.VISIBLE);
            if (check_type == 1) {
                iv_all_price_opened.setImageResource(R.drawable.set_iv_check);
                iv_individual_price_opened.setImageResource(R.drawable.set_iv_check_un);
                view_all_price.setVisibility(View.VISIBLE);
                view_g_price.setVisibility(View.GONE);
            } else if (check_type == 2) {
                iv_all_price_opened.setImageResource(R.drawable.set_iv_check_un);
                iv_individual_price_opened.setImageResource(R.drawable.set_iv_check);
                view_all_price.setVisibility(View.GONE);
                view_g_price.setVisibility(View.VISIBLE);
            }
        } else {
            rl_freecount.setVisibility(View.GONE);
            if (check_type == 1) {
                iv_all_price_opened.setImageResource(R.drawable.set_gou_check);
                iv_individual_price_opened.setImageDrawable(null);
                view_all_price.setVisibility(View.VISIBLE);
                view_g_price.setVisibility(View.GONE);
            } else if (check_type == 2) {
                iv_all_price_opened.setImageDrawable(null);
                iv_individual_price_opened.setImageResource(R.drawable.set_gou_check);
                view_all_price.setVisibility(View.GONE);
                view_g_price.setVisibility(View.VISIBLE);
            }
        }


    }


    /**
     * One listener serves every clickable view and dispatches on the view id. Ids it does not
     * match do nothing.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_individual_price) {//个人价格
                PriceDialog.getInstance(XHThis)
                        .setPriceList(priceList)
                        .setPriceItemSelectedListener(new PriceDialog.PriceItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position, String price) {
                                // An empty result is ignored. A trailing dot is padded, so "15."
                                // becomes "15.0".
                                if (!StringUtil.isEmpty(price)) {
                                    if (price.endsWith(".")) {
                                        individual_price = price + "0";
                                    } else {
                                        individual_price = price;
                                    }
                                    et_individual_price.setText("" + individual_price);
                                }
                            }
                        }).show();
            } else if (id == R.id.rl_freecount) {//免费咨询次数
                initCount();
            } else if (id == R.id.rl_all_opened) {//统一价格
                check_type = 1;
                showAllIndividual();
            } else if (id == R.id.rl_individual_opened) {//个人价格
                check_type = 2;
                showAllIndividual();
            } else if (id == R.id.rl_not_opened) { // 不开启
                is_open = false;
                setIsOpen();
            } else if (id == R.id.rl_opened) { // 开启
                is_open = true;
                setIsOpen();
            } else if (id == R.id.left_iv) {
                finish();
            } else if (id == R.id.right_tv) { // 设置
                // Builds the save body. Every return before goAuthorization leaves the screen open
                // with nothing sent.
                final JSONObject jsonObj = new JSONObject();
                try {
                    // freeTimes is sent only for type 1. Integer.parseInt needs freeCount to be a
                    // decimal integer string.
                    if (caseType == 1) {
                        if (StringUtil.isEmpty(freeCount)) {
                            jsonObj.put("freeTimes", 0);
                        } else {
                            jsonObj.put("freeTimes", Integer.parseInt(freeCount));
                        }
                    }
                    // secondPrice is sent only for type 4, as a string, with an empty value
                    // replaced by "0".
                    if (caseType == 4) {
                        if (StringUtil.isEmpty(price_videoNow)) {
                            jsonObj.put("secondPrice", String.valueOf(0));
                        } else {
                            jsonObj.put("secondPrice", price_videoNow);
                        }
                    }
                    jsonObj.put("visit_type", caseType);
                    jsonObj.put("is_opening", is_open);
                    // Price and patient list are computed only while open. A closed service always
                    // sends price 0.
                    if (is_open) {
                        if (check_type == 1) { //统一定价
                            // The uniform price is read back from the label text, not from
                            // payMoney; the 未开通 text (payMoney "-1") is sent as 0.
                            String tvPrice = et_price.getText().toString();
                            if ("未开通".equals(tvPrice)) {
                                tvPrice = String.valueOf(0);
                            }
                            if (!TextUtils.isEmpty(tvPrice)) {
                                jsonObj.put("price", FunctionHelper.replaceEndZero(tvPrice));
                            } else {
                                jsonObj.put("price", String.valueOf(0));
                            }
                        } else if (check_type == 2) { //个人定价
                            // Read from the label, which stays empty until the individual-price
                            // dialog sets it, in which case "0" is sent.
                            String individualPrice = et_individual_price.getText().toString();
                            if (!StringUtil.isEmpty(individualPrice)) {
                                jsonObj.put("price", individualPrice);
                            } else {
                                jsonObj.put("price", String.valueOf(0));
                            }
                        }
                        // Patient-list rules: uniform pricing sends mids as null. Per-patient
                        // pricing with selected patients sends their map keys as integers, so keys
                        // "12" and "40" give [12,40]. Per-patient pricing with no patients shows a
                        // toast and sends nothing.
                        JSONArray patientId = new JSONArray();
                        if (!ListUtils.isEmpty(BWApplication.selectUserHm)) {
                            if (check_type == 1) { //统一定价
                                // Putting a null value into a JSONObject removes the key, so
                                // "mids" is left out of the body here.
                                jsonObj.put("mids", null);
                            } else {
                                for (Map.Entry<String, PatientData> entry : BWApplication.selectUserHm.entrySet()) {
                                    // Integer.valueOf requires every selectUserHm key to be a
                                    // decimal integer string.
                                    patientId.put(Integer.valueOf(entry.getKey()));
                                }
                                jsonObj.put("mids", patientId);
                            }
                        } else if (check_type == 2) {
                            ViewHub.showShortToast(XHThis, "请选择至少一位患者");
                            return;
                        } else {
                            jsonObj.put("mids", null);
                        }
                    } else {
                        jsonObj.put("price", 0);
                        jsonObj.put("mids", null);
                    }

                    // The request is built inside goAuthorization's callback, so it is sent only
                    // when that helper calls onGo. The final jsonObj is captured as it stood when
                    // save was tapped.
                    BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
                        @Override
                        public Object onGo() {
                            // The body is the JSON text, labelled with a UTF-8 JSON content type.
                            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObj.toString());
                            addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                                    .SetVisitPayInfo(body)
                                    .compose(RxUtil.rxSchedulerHelper())
                                    .compose(RxUtil.handleResult())
                                    .subscribeWith(
                                            new CommonSubscriber<Object>(XHThis, true, "加载中") {

                                                @Override
                                                public void onNext(Object o) {
                                                    super.onNext(o);
                                                    // Success shows a toast and closes the screen, so
                                                    // the caller sees the new settings only through its
                                                    // own refresh.
                                                    ViewHub.showShortToast(XHThis, "设置成功");
                                                    finish();
                                                }

                                                @Override
                                                public void onError(Throwable throwable) {
                                                    super.onError(throwable);
                                                    // A NullPointerException from the pipeline is
                                                    // handled like success: the same toast appears and
                                                    // the screen closes. Other errors are left to
                                                    // CommonSubscriber.
                                                    if (throwable instanceof NullPointerException) {
                                                        ViewHub.showShortToast(XHThis, "设置成功");
                                                        finish();
                                                    }
                                                }
                                            }));
                            return null;
                        }
                    }, XHThis);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.view_et_price) {
                // Uniform price dialog. It sets payMoney and et_price with the same dot padding;
                // save reads the label, not payMoney.
                PriceDialog.getInstance(XHThis)
                        .setPriceList(priceList)
                        .setContent("请输入价格")
                        .setPriceItemSelectedListener(new PriceDialog.PriceItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position, String price) {
                                if (!StringUtil.isEmpty(price)) {
                                    if (price.endsWith(".")) {
                                        payMoney = price + "0";
                                    } else {
                                        payMoney = price;
                                    }
                                    et_price.setText("" + payMoney);
                                    // Closes the keyboard left open by the dialog's text entry.
                                    KeyBoardUtil.closeKeyboard(et_price);
                                }
                            }
                        }).show();

            } else if (id == R.id.rl_commonvideo_now) {
                // Price dialog for the type-4 row, which is visible only for that type. The picked
                // value goes into price_videoNow, which save sends as secondPrice.
                PriceDialog.getInstance(XHThis)
                        .setPriceList(priceList)
                        .setContent("请输入价格")
                        .setPriceItemSelectedListener(new PriceDialog.PriceItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position, String price) {
                                if (!StringUtil.isEmpty(price)) {
                                    if (price.endsWith(".")) {
                                        price_videoNow = price + "0";
                                    } else {
                                        price_videoNow = price;
                                    }
                                    tv_commonvideo_now.setText(price_videoNow);
                                }
                            }
                        }).show();
            } else if (id == R.id.ll_video) {
                // The service-time screen's result only marks the time as set; no data is read
                // back from it.
                Intent intent = new Intent(CaseFeeAddActivity.this, ServiceTimeActivity.class);
                CaseFeeAddActivity.this.startActivityForResult(intent, Video_RESULT);
            } else if (id == R.id.view_et_patient) {
                // The chosen patients are read afterwards from BWApplication.selectUserHm, not
                // from the result intent.
                Intent intent = new Intent(CaseFeeAddActivity.this, ChoosePatientActivity.class);
                intent.putExtra("showLabel", false);
                CaseFeeAddActivity.this.startActivityForResult(intent, PATIENT_RESULT);
            } else if (id == R.id.rl_intro) {
                // The intro screen receives caseType and is not expected to return a result.
                Intent intent = new Intent(CaseFeeAddActivity.this, CaseFeeIntroActivity.class);
                intent.putExtra("caseType", caseType);
                startActivity(intent);
            } else if (id == R.id.tv_done) {
                // Wheel confirm. "-2" switches to the custom input panel and leaves payMoney
                // unchanged. Any other value is committed, and "-1" is shown as "0" while payMoney
                // keeps "-1". If the wheel never moved, payMoneyTmp is still "0".
                if (payMoneyTmp.equals("-2")) {// 自定义
                    rl_bottom_input_pop.setVisibility(View.VISIBLE);
                    rl_bottom_pop.setVisibility(View.GONE);
                } else {
                    payMoney = payMoneyTmp;
                    if (payMoney.equals("-1")) {
                        et_price.setText("0");
                    } else {
                        et_price.setText("" + payMoney);
                    }
                    rl_bottom_pop.setVisibility(View.GONE);
                }
            } else if (id == R.id.tv_cancel) {
                rl_bottom_pop.setVisibility(View.GONE);
            } else if (id == R.id.tv_done_input) { // 设置金额
                rl_bottom_input_pop.setVisibility(View.GONE);
                // Empty input leaves the price unchanged. Other text is stored exactly as typed,
                // without the dot padding the dialogs apply.
                String string_price = et_input.getText().toString();
                if (StringUtil.isEmpty(string_price)) {
                    return;
                }
                payMoney = string_price;
                et_price.setText("" + payMoney);
            }
        }
    };

    // 设置免费次数
    private void initCount() {
        // A new ChangeDatePopwindow over freeList is created on every tap and shown at the bottom
        // of tv_freecount's window.
        ChangeDatePopwindow pwChange;
        pwChange = new ChangeDatePopwindow(XHThis, freeList);
        pwChange.showAtLocation(tv_freecount, Gravity.BOTTOM, 0, 0);
        pwChange
                .setBirthdayListener(new ChangeDatePopwindow.OnBirthListener() {
                    @Override
                    public void onClick(String choose) {
                        // 自定义
                        if (choose.equals("自定义")) {
                            // Any choice other than 自定义 becomes freeCount and the label, with
                            // empty text normalised to "0"; for example "2" shows 2次.
                            showEditNumPopWindow();
                        } else {
                            freeCount = choose;
                            if (StringUtil.isEmpty(freeCount)) {
                                freeCount = "0";
                            }
                            tv_freecount.setText(freeCount + "次");
                        }


                    }
                });
    }

    /**
     * Shows a full-screen focusable popup with a number field. Confirming stores the trimmed text
     * in freeCount; cancelling or tapping the backdrop discards it.
     */
    private void showEditNumPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_editcount, null);
        final PopupWindow popupWindow = new PopupWindow(view,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        final EditText input = (EditText) view.findViewById(R.id.input);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView sure = (TextView) view.findViewById(R.id.sure);
        RelativeLayout all = (RelativeLayout) view.findViewById(R.id.all);

        // A touch anywhere on the backdrop layout hides the keyboard and dismisses without saving.
        // Returning true consumes the touch.
        all.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                popupWindow.dismiss();
                return true;
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The text is trimmed and an empty value becomes "0". It is not checked for digits
                // here; the Integer.parseInt call at save time receives it as entered.
                freeCount = input.getText().toString().trim();
                if (StringUtil.isEmpty(freeCount)) {
                    freeCount = "0";
                }
                tv_freecount.setText(freeCount + "次");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                FunctionHelper.hideSoftInputKey(XHThis);
            }
        });
        // The ARGB colour with alpha 0x68 over black dims the screen behind the editor.
        ColorDrawable cd = new ColorDrawable(0x68000000);
        popupWindow.setBackgroundDrawable(cd);
        // 设置点击窗口外边窗口关闭
        popupWindow.setOutsideTouchable(true);
        try {
            // Any exception from measuring is ignored, and the popup is shown anyway.
            view.measure(0, 0);
        } catch (Exception e) {
        }
        // 设置弹出窗体显示的位置
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER,
                0, 0);
        // 设置窗口隐藏时的监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    // 回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Cancelled results leave the labels unchanged and skip the
        // super call.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PATIENT_RESULT: // 添加患者
                    // The "content" extra only gates the update, and an empty one returns before
                    // super. The count comes from selectUserHm's size, so three entries give
                    // 已选择3位患者.
                    if (StringUtil.isEmpty(data.getStringExtra("content"))) {
                        return;
                    }
                    et_patient.setText("已选择" + BWApplication.selectUserHm.size() + "位患者");
                    break;
                case Video_RESULT:
                    // Marks the video time as set, both in the field and on the label.
                    isSettime = true;
                    tv_video_time.setText("已设置");
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
