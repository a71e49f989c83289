/*
 * Shows one Chinese-medicine prescription fetched from the server and lets the user void it,
 * reopen it for editing, or save it as a common prescription. onCreate reads the intent extras,
 * findViews binds the views, and getRecipeDetail requests the detail. Its success callback stores
 * recipeDetail and calls initDataAndUI, which either downloads and shows the signed PDF through
 * init or fills the form fields, and then calls refreshBottomUI. The bottom button's label set
 * there is what onClick reads to pick an action. recipeDetail, drugList, status, isPush and
 * isFromIm are the state these methods share.
 */
package com.elrivia.be.act.chineseorder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.act.chinesedrug.OpenChineseDrugAty;
import com.elrivia.be.act.chinesedrug.adapter.ChinaGvDrugAdapter;
import com.elrivia.be.act.chinesedrug.model.CalculationBean;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.act.chinesedrug.model.ChinaRecipeDetail;
import com.elrivia.be.act.sign.utils.HttpOkhUtils;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.widget.GridViewForScrollView;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen whose bottom buttons depend on the fetched recipeDetail together with the status, isPush
 * and isFromIm extras; every network call is wrapped in BaseHttpUtils.goAuthorization and
 * registered with addSubscribe.
 */
public class ChineseNoOrderDetailAty extends BaseActivity implements View.OnClickListener {

    private TextView tv_code, tv_time, et_name, et_age, et_sex, et_bed;
    TextView cancelRecipe;
    private LinearLayout all;
    PDFView pdfView;
    private TextView docter1, docter2, docter3, docter4;
    NestedScrollView sv_parent;
    private GridViewForScrollView lv_drugs;
    private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, remark, makeremark;
    /**
     * Taken from the "recipeId" extra; sent with the detail request and the void request, and
     * passed on when reopening the prescription for editing.
     */
    private String recipeId;
    /**
     * Never null after onCreate, because an empty extra is replaced by "".
     */
    String medical_id;
    /**
     * When true, refreshBottomUI hides the action buttons on the non-IM path.
     */
    private boolean isPush;
    /**
     * Chooses between the two branches of refreshBottomUI: a save-as-common button when true,
     * status-driven buttons when false.
     */
    private boolean isFromIm;
    private ImageView yizuofei;
    private TextView seal_tv1;
    private TextView seal_tv2;
    private TextView seal_tv3;
    private TextView tv_confirm;
    /**
     * Bill discount text copied from recipeDetail.getBill(); it is only read inside initDataAndUI.
     */
    private String discount;

    ChinaGvDrugAdapter adapter;
    /**
     * The same list instance is backing the adapter, so it is cleared and refilled in place rather
     * than reassigned; saveOrUpdateCommonRp also reads its medicines from it.
     */
    List<ChinaMedicineBean> drugList = new ArrayList<>();
    /**
     * Rebuilt from recipeDetail.getCheckIds() on each save request.
     */
    List<Integer> idsList = new ArrayList<>();
    /**
     * Stays null until the first non-null detail response; refreshBottomUI and
     * saveOrUpdateCommonRp both check it before use.
     */
    ChinaRecipeDetail recipeDetail;
    private String status;
    /**
     * Set only when the detail carries a non-empty URL, so a later response without one keeps the
     * earlier value.
     */
    private String efileUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_chinese_noorder);
        recipeId = getIntent().getStringExtra("recipeId");
        status = getIntent().getStringExtra("status");
        // An empty status becomes "-99", so the status.equals calls in refreshBottomUI cannot
        // throw, and that value matches neither the "1" nor the "2" branch.
        if (StringUtil.isEmpty(status)) {
            status = "-99";
        }
        isPush = getIntent().getBooleanExtra("isPush", false);
        isFromIm = getIntent().getBooleanExtra("isFromIm", false);
        medical_id = getIntent().getStringExtra("medical_id");
        if (StringUtil.isEmpty(medical_id)) {
            medical_id = "";
        }
        // Views must be bound before the request starts, because the response callback writes
        // straight into them.
        findViews();
        getRecipeDetail(recipeId, medical_id);
    }

    private void findViews() {
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText(PreferenceUtils.getInstance().getInternetHospitalName());
        all = findViewById(R.id.all);
        pdfView = findViewById(R.id.pdfView);

        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        docter1 = (TextView) findViewById(R.id.docter1);
        docter2 = (TextView) findViewById(R.id.docter2);
        docter3 = (TextView) findViewById(R.id.docter3);
        docter4 = (TextView) findViewById(R.id.docter4);
        cancelRecipe = (TextView) findViewById(R.id.cancelRecipe);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_time = (TextView) findViewById(R.id.tv_time);
        et_name = (TextView) findViewById(R.id.et_name);
        et_age = (TextView) findViewById(R.id.et_age);
        et_sex = (TextView) findViewById(R.id.et_sex);
        et_bed = (TextView) findViewById(R.id.et_bed);
        yizuofei = (ImageView) findViewById(R.id.yizuofei);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        remark = (TextView) findViewById(R.id.remark);
        makeremark = (TextView) findViewById(R.id.makeremark);
        seal_tv1 = (TextView) findViewById(R.id.seal_tv1);
        seal_tv2 = (TextView) findViewById(R.id.seal_tv2);
        seal_tv3 = (TextView) findViewById(R.id.seal_tv3);
        tv6 = (TextView) findViewById(R.id.tv6);
        tv7 = (TextView) findViewById(R.id.tv7);
        tv8 = (TextView) findViewById(R.id.tv8);
        tv9 = (TextView) findViewById(R.id.tv9);
        tv10 = (TextView) findViewById(R.id.tv10);
        sv_parent = (NestedScrollView) findViewById(R.id.sv_parent);
        lv_drugs = (GridViewForScrollView) findViewById(R.id.lv_drugs);

        // The adapter keeps a reference to drugList, so initDataAndUI updates it with clear/addAll
        // and then notifyDataSetChanged.
        adapter = new ChinaGvDrugAdapter(XHThis, drugList);
        lv_drugs.setAdapter(adapter);
        sv_parent.smoothScrollTo(0, 0);
        tv_confirm.setOnClickListener(this);
        cancelRecipe.setOnClickListener(this);
        // recipeDetail is still null at this point, so only the default visibilities are applied:
        // both buttons shown and the yizuofei image hidden.
        refreshBottomUI();
    }

    /**
     * Resets the buttons to their defaults and then applies the rules for the loaded detail.
     * Example: isFromIm false, status "1" and isPush true ends with tv_confirm and cancelRecipe
     * gone and yizuofei visible. A status other than "1" or "2" on the non-IM path hides
     * cancelRecipe and leaves tv_confirm with the text it already has.
     */
    private void refreshBottomUI() {
        tv_confirm.setVisibility(View.VISIBLE);
        cancelRecipe.setVisibility(View.VISIBLE);
        yizuofei.setVisibility(View.GONE);
        if (recipeDetail != null) {
            if (isFromIm) {
                tv_confirm.setEnabled(true);
                tv_confirm.setText("保存常用");
                tv_confirm.setVisibility(View.VISIBLE);
                tv_confirm.setBackgroundResource(R.drawable.bg_rect_addlabel);
                tv_confirm.setTextColor(Color.WHITE);
                // On the IM path, either a non-empty order status or a disused flag hides
                // cancelRecipe and shows yizuofei.
                if (!StringUtil.isEmpty(recipeDetail.getOrderStuats())) {
                    cancelRecipe.setVisibility(View.GONE);
                    yizuofei.setVisibility(View.VISIBLE);
                }
                if (recipeDetail.isDisused()) {
                    cancelRecipe.setVisibility(View.GONE);
                    yizuofei.setVisibility(View.VISIBLE);
                }
            } else {
                cancelRecipe.setVisibility(View.GONE);
                if (status.equals("2")) {
                    yizuofei.setVisibility(View.GONE);
                    tv_confirm.setEnabled(true);
                    tv_confirm.setText("作废处方");
                    tv_confirm.setTextColor(Color.parseColor("#F94336"));
                    tv_confirm.setBackgroundResource(R.drawable.bg_btn_fenhong);
                    if (isPush) {
                        tv_confirm.setVisibility(View.GONE);
                        cancelRecipe.setVisibility(View.GONE);
                    }
                } else if (status.equals("1")) {
                    yizuofei.setVisibility(View.VISIBLE);
                    tv_confirm.setEnabled(true);
                    tv_confirm.setText("重新开方");
                    tv_confirm.setVisibility(View.VISIBLE);
                    tv_confirm.setBackgroundResource(R.drawable.bg_rect_addlabel);
                    tv_confirm.setTextColor(Color.WHITE);
                    if (isPush) {
                        tv_confirm.setVisibility(View.GONE);
                        cancelRecipe.setVisibility(View.GONE);
                        yizuofei.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The action is chosen by comparing tv_confirm's current text, so these strings must stay
        // identical to the labels set in refreshBottomUI.
        if (v.getId() == R.id.tv_confirm) {
            // Drops the click when FunctionHelper.isFastClick(300) reports true, which stops a
            // double tap from starting two activities or two requests.
            if (FunctionHelper.isFastClick(300)) return;
            //重新开方
            if (tv_confirm.getText().toString().equals("重新开方")) {
                Intent intent = new Intent(XHThis, OpenChineseDrugAty.class);
                intent.putExtra("recipeId", recipeId);
                intent.putExtra("isReedit", true);
                startActivity(intent);
                //作废处方
            } else if (tv_confirm.getText().toString().equals("作废处方")) {
                showTipPopWindow("是否确认作废此处方单？");
                //保存常用
            } else if (tv_confirm.getText().toString().equals("保存常用")) {
                saveOrUpdateCommonRp();
            }

        } else if (v.getId() == R.id.cancelRecipe) {
            // cancelRecipe opens the same void confirmation as the void label on tv_confirm.
            showTipPopWindow("是否确认作废此处方单？");
        }
    }

    /**
     * Downloads efileUrl into the PDF cache folder and shows it in pdfView, with a loading dialog
     * up while the download runs.
     */
    private void init() {
        String path = SDCardPath.PDF_PATH_CACHE;
        // The file name carries a millisecond timestamp, so each call writes a new file instead of
        // overwriting an earlier download.
        String outfilePath = SDCardPath.PDF_PATH_CACHE + System.currentTimeMillis() + ".pdf";
        File tempFile = new File(path);
        // Creates the cache directory on first use, because FileOutputStream cannot create missing
        // parent folders.
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        LoadingDialog.getInstance(XHThis).start("加载中");


        HttpOkhUtils.getInstance().download(efileUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LoadingDialog.getInstance(XHThis).stop();
                ViewHub.showToast(XHThis, "电子签名处方下载失败");


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The dialog is stopped before the body is written, so it is already gone while
                // the file is still being copied.
                LoadingDialog.getInstance(XHThis).stop();

                byte[] buf = new byte[2048];
                int len = 0;
                // try-with-resources closes both streams. An IOException from read or write leaves
                // onResponse before the PDF load is posted.
                try (InputStream is = response.body().byteStream();
                     FileOutputStream fos = new FileOutputStream(new File(outfilePath))) {
                    // Copies in 2048-byte chunks until read returns -1 at the end of the body.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                }

                // The PDF load touches views, so it is posted to the main thread with
                // runOnUiThread.
                runOnUiThread(() -> {
                    pdfView.fromFile(new File(outfilePath))
                            .defaultPage(0)
                            .enableAnnotationRendering(true)
                            .scrollHandle(null)
                            .load();
                    pdfView.resetZoom();
                });
            }

        });

    }

    /**
     * @description 处方详情
     */
    private void getRecipeDetail(String recipeId, String medicalId) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // Only non-empty ids are put in the query map, so an empty medical_id sends no
                // medicalId key at all.
                Map<String, Object> map = new HashMap<>();
                if (!StringUtil.isEmpty(recipeId)) {
                    map.put("recipeId", recipeId);
                }
                if (!StringUtil.isEmpty(medicalId)) {
                    map.put("medicalId", medicalId);
                }
                addSubscribe(HttpManager
                        .getInstance()
                        .getPinHuoNoCacheApi(TAG)
                        .getRecipeDetail(map)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<ChinaRecipeDetail>(XHThis, false, "") {
                            @Override
                            public void onNext(ChinaRecipeDetail bean) {
                                super.onNext(bean);
                                // A null body is ignored, which leaves recipeDetail and the screen
                                // as they were.
                                if (bean != null) {
                                    recipeDetail = bean;
                                    initDataAndUI();
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                // Only ApiException gets its message shown; any other error is
                                // left to CommonSubscriber.onError.
                                if (t instanceof ApiException) {
                                    ApiException ex = (ApiException) t;
                                    String errorMsg = ex.getErrorMessage();
                                    Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Fills every section from recipeDetail and finishes with refreshBottomUI, so the buttons
     * reflect the detail that has just arrived.
     */
    private void initDataAndUI() {
        if (recipeDetail != null) {
            if (!StringUtil.isEmpty(recipeDetail.getEfileUrl())) {
                efileUrl = recipeDetail.getEfileUrl();
            }

            // With a signed PDF URL the form container is hidden and the PDF is downloaded;
            // without one the form is shown and pdfView is hidden.
            if (!StringUtil.isEmpty(efileUrl)) {
                all.setVisibility(View.GONE);
                pdfView.setVisibility(View.VISIBLE);
                init();
            } else {
                all.setVisibility(View.VISIBLE);
                pdfView.setVisibility(View.GONE);
            }

            // The channel value only picks the title text; channel 1 also writes the hospital name
            // into seal_tv2.
            int channel = recipeDetail.getChannel();
            switch (channel) {
                case 0:
                    ((TextView) findViewById(R.id.title_tv)).setText("处方详情");
                    break;
                case 1:
                    ((TextView) findViewById(R.id.title_tv)).setText(PreferenceUtils.getInstance().getInternetHospitalName());
                    seal_tv2.setText(PreferenceUtils.getInstance().getInternetHospitalName());
                    break;
                default:
                    ((TextView) findViewById(R.id.title_tv)).setText("中药处方详情");
                    break;
            }
            // Code and time are set only when non-empty, otherwise the layout text stays; the
            // name, sex and diagnosis fields fall back to their bare labels instead.
            if (!StringUtil.isEmpty(recipeDetail.getCode())) {
                tv_code.setText("编号:" + recipeDetail.getCode());
            }
            if (!StringUtil.isEmpty(recipeDetail.getCreateTime())) {
                tv_time.setText("时间:" + recipeDetail.getCreateTime());
            }
            if (!StringUtil.isEmpty(recipeDetail.getMemberName())) {
                et_name.setText("姓名:" + recipeDetail.getMemberName());
            } else {
                et_name.setText("姓名:");
            }
            if (!StringUtil.isEmpty(recipeDetail.getGender())) {
                et_sex.setText("性别:" + recipeDetail.getGender());
            } else {
                et_sex.setText("性别:");
            }
            // Age is concatenated unconditionally, so whatever getAge returns is shown with the 岁
            // suffix.
            et_age.setText(recipeDetail.getAge() + "岁");
            if (!StringUtil.isEmpty(recipeDetail.getCheckResults())) {
                et_bed.setText("临床诊断:" + recipeDetail.getCheckResults());
            } else {
                et_bed.setText("临床诊断:");
            }

            // formType 0, 1 and 2 write the same form name into both tv1 and tv4; any other value
            // clears both.
            switch (recipeDetail.getFormType()) {
                case 0: {
                    tv1.setText("中药饮片");
                    tv4.setText("中药饮片");

                }
                break;
                case 1: {
                    tv1.setText("中药颗粒");
                    tv4.setText("中药颗粒");

                }
                break;
                case 2: {
                    tv1.setText("中药膏方");
                    tv4.setText("中药膏方");

                }
                break;
                default: {
                    tv1.setText("");
                    tv4.setText("");

                }
                break;
            }
            if (!StringUtil.isEmpty(recipeDetail.getPharmacyName())) {
                tv2.setText(recipeDetail.getPharmacyName());
            }
            if (!StringUtil.isEmpty(recipeDetail.getCreateTime())) {
                seal_tv3.setText(recipeDetail.getCreateTime());
            }

            // Clearing first keeps a second response from appending its medicines to the first
            // one's.
            drugList.clear();
            if (!ListUtils.isEmpty(recipeDetail.getMediclines())) {
                drugList.addAll(recipeDetail.getMediclines());
            }
            adapter.notifyDataSetChanged();
            tv3.setText(recipeDetail.getDoses() + "剂");
            // Built from up to three parts, each with two trailing spaces. Example: decocting
            // true, useMethod 0 and dosageName "X" gives "代煎  内服  X". A null decocting flag or a
            // useMethod other than 0 or 1 adds nothing for that part.
            String summaryLine = "";
            if (recipeDetail.isDecoctingDesignated() != null) {
                summaryLine = recipeDetail.isDecoctingDesignated() ? "代煎  " : "不代煎  ";
            }
            if (recipeDetail.getUseMethod() == 0) {
                summaryLine += "内服  ";
            } else if (recipeDetail.getUseMethod() == 1) {
                summaryLine += "外用  ";
            }
            if (!StringUtil.isEmpty(recipeDetail.getDosageName())) {
                summaryLine += recipeDetail.getDosageName();
            }
            tv5.setText(summaryLine);

            if (!StringUtil.isEmpty(recipeDetail.getRemark())) {
                remark.setText(recipeDetail.getRemark());
            } else {
                remark.setText("无");
            }
            if (!StringUtil.isEmpty(recipeDetail.getProductionRequirements())) {
                makeremark.setText(recipeDetail.getProductionRequirements());
            } else {
                makeremark.setText("无");
            }

            // A null bill leaves all five fee fields with their layout text.
            CalculationBean bill = recipeDetail.getBill();
            if (bill != null) {
                discount = bill.getDiscount();
                // discount must be a numeric string, because Float.parseFloat throws on null or
                // non-numeric text. A negative discount is shown in tv9 as its absolute value
                // truncated to two places, e.g. "-3.456" gives "¥3.45". Going through doubleValue
                // drops trailing zeros, so "-3.40" gives "¥3.4".
                if (Float.parseFloat(discount) < 0) {
                    // A negative discount goes to tv9 and tv6 shows zero; a positive one goes to
                    // tv6 and tv9 shows zero.
                    tv6.setText(("¥" + "0.00"));
                    tv9.setText(("¥" + Math.abs(new BigDecimal(discount).setScale(2, BigDecimal.ROUND_DOWN).doubleValue())));
                } else {
                    if (Float.parseFloat(discount) == 0) {
                        tv6.setText(("¥" + "0.00"));
                        tv9.setText(("¥" + "0.00"));
                    } else {
                        // BigDecimal.toString keeps the two-place scale here, so "3.4" shows as
                        // "-¥3.40" and "3.456" as "-¥3.45" (rounded down).
                        tv6.setText("-¥" + new BigDecimal(discount).setScale(2, BigDecimal.ROUND_DOWN));
                        tv9.setText(("¥" + "0.00"));
                    }
                }
                // These amounts are concatenated as returned, with no formatting.
                tv7.setText(("¥" + bill.getMedicalExpenses()));
                tv8.setText(("¥" + bill.getProcessingFee()));
                tv10.setText(("¥" + bill.getTotalAmount()));
            }
            // The prescribing doctor is also written into seal_tv1, but only when non-empty.
            if (!StringUtil.isEmpty(recipeDetail.getRecipeDoctor())) {
                docter1.setText("医生:" + recipeDetail.getRecipeDoctor());
                seal_tv1.setText(recipeDetail.getRecipeDoctor());
            } else {
                docter1.setText("医生:");
            }
            if (!StringUtil.isEmpty(recipeDetail.getAllocateDoctor())) {
                docter2.setText("调配药师/士:" + recipeDetail.getAllocateDoctor());
            } else {
                docter2.setText("调配药师/士:");
            }
            if (!StringUtil.isEmpty(recipeDetail.getCheckDoctor())) {
                docter3.setText("审核药师:" + recipeDetail.getCheckDoctor());
            } else {
                docter3.setText("审核药师：");
            }
            if (!StringUtil.isEmpty(recipeDetail.getMedicineDoctor())) {
                docter4.setText("核对/发药药师:" + recipeDetail.getMedicineDoctor());
            } else {
                docter4.setText("核对/发药药师：");
            }
            // Needed here because the call in findViews ran while recipeDetail was still null.
            refreshBottomUI();
        }
    }

    /**
     * Shows a full-screen focusable confirmation popup carrying the given text. OK dismisses it
     * and sends the void request; cancel or an outside touch only dismisses it.
     */
    private void showTipPopWindow(String tip) {


        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_content_sureandcancel, null);
        final PopupWindow popWindow = new PopupWindow(
                contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        TextView tv_item_ok = (TextView) contentView.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) contentView.findViewById(R.id.tv_item_cancel);
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        tv_content.setText(tip);
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tv_item_cancel.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tv_item_ok.setOnClickListener(v -> {
            popWindow.dismiss();
            disuseChinaRecipe(recipeId, medical_id);

        });
        tv_item_cancel.setOnClickListener(v -> popWindow.dismiss());
        popWindow.setOutsideTouchable(true);

        try {
            // Measures the content with unspecified specs; any exception from measuring is printed
            // and the popup is still shown.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View
                    .MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dims the window to 0.7 while the popup is up; the dismiss listener restores it to 1 on
        // every path, OK included.
        backgroundAlpha(0.7f);

        // Anchored to parent_ll and centred, so that view must exist in the activity layout.
        popWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);

        popWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Sends a JSON body with the prescription id and, when present, the medical id under the key
     * medical_record_id, which differs from the medicalId key used by the detail request.
     */
    private void disuseChinaRecipe(String recipeId, String medical_id) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject mJSONObject = new JSONObject();
                try {
                    if (!StringUtil.isEmpty(recipeId)) {
                        mJSONObject.put("recipeId", recipeId);
                    }
                    if (!StringUtil.isEmpty(medical_id)) {
                        mJSONObject.put("medical_record_id", medical_id);
                    }
                    // The body is built before the request, so a JSONException from put skips the
                    // request entirely and is only printed.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mJSONObject.toString());
                    addSubscribe(HttpManager
                            .getInstance()
                            .getPinHuoNoCacheApi("TAG")
                            .disuseChinaRecipe(requestBody)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "提交中...") {
                                @Override
                                public void onNext(Object bean) {
                                    super.onNext(bean);
                                    ViewHub.showivToast("操作成功");
                                    //作废处方
                                    yizuofei.setVisibility(View.VISIBLE);
                                    cancelRecipe.setVisibility(View.GONE);
                                    if (tv_confirm.getText().toString().equals("作废处方")) {
                                        tv_confirm.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    // A NullPointerException reaching onError gets the same toast
                                    // and view changes as onNext; an ApiException shows its
                                    // message, and any other error only goes to super.onError.
                                    if (t instanceof NullPointerException) {
                                        ViewHub.showivToast("操作成功");
                                        //作废处方
                                        yizuofei.setVisibility(View.VISIBLE);
                                        cancelRecipe.setVisibility(View.GONE);
                                        if (tv_confirm.getText().toString().equals("作废处方")) {
                                            tv_confirm.setVisibility(View.GONE);
                                        }
                                    } else if (t instanceof ApiException) {
                                        ApiException ex = (ApiException) t;
                                        String errorMsg = ex.getErrorMessage();
                                        Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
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
     * Posts the loaded prescription as a common prescription and shows a toast when the server
     * returns an id. It needs recipeDetail, so a tap before the detail has loaded only shows a
     * retry toast.
     */
    private void saveOrUpdateCommonRp() {
        if (recipeDetail == null) {
            ViewHub.showToast(XHThis, "暂未获取到数据，请退出重试");
            return;
        }
        idsList.clear();
        // checkIds is split on commas and empty pieces are skipped, so "3,,7" gives [3, 7]; a
        // non-numeric piece makes Integer.parseInt throw NumberFormatException before any request
        // is sent.
        if (!StringUtil.isEmpty(recipeDetail.getCheckIds())) {
            String[] ids = recipeDetail.getCheckIds().split(",");
            for (String s : ids) {
                if (!StringUtil.isEmpty(s)) {
                    idsList.add(Integer.parseInt(s));
                }
            }
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject mJSONObject = new JSONObject();
                try {
                    String checksTr = "";
                    // Joins the ids back into one comma-separated string; [3, 7] becomes "3,7,"
                    // before the trailing comma is cut.
                    for (int s : idsList) {
                        checksTr += (s + ",");
                    }
                    // drop the trailing comma, if any ids were added
                    mJSONObject.put("checkIds", checksTr.length() > 0 ? checksTr.substring(0, checksTr.length() - 1) : checksTr);
                    mJSONObject.put("checkResults", recipeDetail.getCheckResults());
                    mJSONObject.put("useMethod", recipeDetail.getUseMethod());
                    // Passed as returned, so a null decocting flag leaves this key out of the JSON
                    // object.
                    mJSONObject.put("decoctingDesignated", recipeDetail.isDecoctingDesignated());
                    mJSONObject.put("dosageName", recipeDetail.getDosageName());
                    mJSONObject.put("doses", recipeDetail.getDoses());
                    mJSONObject.put("formType", recipeDetail.getFormType());
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = null;
                    // Medicines come from drugList, which after initDataAndUI holds the same items
                    // as recipeDetail.getMediclines().
                    for (ChinaMedicineBean chinaMedicineBean : drugList) {
                        jsonObject = new JSONObject();
                        jsonObject.put("decoctingMethods", chinaMedicineBean.getDecoctingMethods());
                        jsonObject.put("dosageUnit", chinaMedicineBean.getDosageUnit());
                        jsonObject.put("medicineId", chinaMedicineBean.getMedicineId());
                        jsonObject.put("medicineName", chinaMedicineBean.getMedicineName());
                        jsonObject.put("price", chinaMedicineBean.getPrice());
                        jsonObject.put("quantity", chinaMedicineBean.getQuantity());
                        jsonObject.put("type", chinaMedicineBean.getType());
                        jsonArray.put(jsonObject);
                    }
                    mJSONObject.put("mediclines", jsonArray);
                    // For formType 2 the body also gets two fixed packaging values.
                    if (recipeDetail.getFormType() == 2) {
                        mJSONObject.put("packages  ", "");
                        mJSONObject.put("packingMethod  ", "1");
                    }
                    // Production requirements and remark are sent only when non-empty, unlike the
                    // fields above, which are always put.
                    if (!StringUtil.isEmpty(recipeDetail.getProductionRequirements())) {
                        mJSONObject.put("productionRequirements", recipeDetail.getProductionRequirements());
                    }
                    if (!StringUtil.isEmpty(recipeDetail.getRemark())) {
                        mJSONObject.put("remark", recipeDetail.getRemark());
                    }
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mJSONObject.toString());
                    addSubscribe(HttpManager
                            .getInstance()
                            .getPinHuoNoCacheApi("TAG")
                            .saveOrUpdateCommonRp(requestBody)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Long>(XHThis, true, "") {
                                @Override
                                public void onNext(Long bean) {
                                    super.onNext(bean);
                                    // The success toast appears only when the server returns a
                                    // non-null id.
                                    if (bean != null) {
                                        ViewHub.showivToast("保存成功");
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    if (t instanceof ApiException) {
                                        ApiException ex = (ApiException) t;
                                        String errorMsg = ex.getErrorMessage();
                                        Toast.makeText(XHThis, errorMsg, Toast.LENGTH_SHORT).show();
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

}
