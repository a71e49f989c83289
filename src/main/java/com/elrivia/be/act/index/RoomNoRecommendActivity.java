/*
 * Shows one saved prescription, either as a downloaded PDF when a url extra is given or as a form
 * filled from the recipe detail fetched by the recipe id extra. onCreate reads the extras,
 * findViews picks the mode and sets the bottom button by status, and the detail task fills
 * itemData. refreshUI then writes the patient fields, code, time and drug rows, and rebuilds the
 * application-wide selection maps from which calucatePrice sums the total. The bottom button
 * either opens RoomRecommendActivity with isReedit set or, after a confirm popup, posts a void
 * request; finish always empties the shared selection maps.
 */
package com.elrivia.be.act.index;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BroadcastType;
import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.act.index.adapter.RecommentNoDrugAdapter;
import com.elrivia.be.act.market.bean.BwMarkDrugBean;
import com.elrivia.be.act.market.bean.Markets;
import com.elrivia.be.act.sign.utils.HttpOkhUtils;
import com.elrivia.be.act.westdrug.bean.RecommenDrugBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.api.PatientApi;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.RecipeData;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.DiagnosisUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.MathUtls;
import com.elrivia.be.utils.PreferenceUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.widget.ListViewForScrollView;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomNoRecommendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_room_no_recomment);
        mInstance = this;
        recipe_id = getIntent().getStringExtra("recipe_id");
        isReedit = getIntent().getBooleanExtra("isReedit", false);
        patientId = getIntent().getStringExtra("pid");
        msg_source = getIntent().getIntExtra("msg_source", 0);
        patientRcdJson = getIntent().getStringExtra("patientRcdJson");
        status = getIntent().getStringExtra("status");
        url = getIntent().getStringExtra("url");
        // A missing or empty pid becomes the string "0"; on a re-edit the detail task later
        // replaces it with the patient id stored in the recipe.
        if (StringUtil.isEmpty(patientId)) {
            patientId = "0";
        }
        // findViews must run before setViews, since setViews attaches listeners to tv_confirm and
        // et_age, which findViews looks up; findViews also reads url and status, so the extras
        // above must be read first.
        findViews();
        setViews();
        // The detail is fetched only when a recipe id was passed; the task reads its id from the
        // second argument, and the empty first argument is not read.
        if (!StringUtil.isEmpty(recipe_id)) {
            new getUnSendRecipeDetailByRecipeIdTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), "", recipe_id);
        }
    }

    private void findViews() {
        all = (LinearLayout) findViewById(R.id.all);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        // A non-empty url switches to PDF mode: the form layout is hidden, the viewer is shown and
        // init downloads the file into it.
        if (!StringUtil.isEmpty(url)) {
            all.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
            init();
        } else {
            all.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
        }
        linemoney = findViewById(R.id.linemoney);
        ((TextView) findViewById(R.id.title_tv)).setText(PreferenceUtils.getInstance().getInternetHospitalName() + "处方单");
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_doctor_name.setText("医生：" + PreferenceUtils.getInstance().getNickName());
        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        yizuofei = (ImageView) findViewById(R.id.yizuofei);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        view = findViewById(R.id.view);
        mTopRightTv = (TextView) findViewById(R.id.right_tv);
        // Status "2" turns the bottom button into a red void button and hides the voided stamp;
        // status "1" shows the stamp and turns the button into a reopen button. Any other value
        // keeps the layout's own settings, and the click handler later tells the two cases apart
        // only by the button text.
        if (status.equals("2")) {
            mTopRightTv.setVisibility(View.GONE);
            yizuofei.setVisibility(View.GONE);
            tv_confirm.setEnabled(true);
            tv_confirm.setText("作废处方");
            tv_confirm.setTextColor(Color.parseColor("#F94336"));
            view.setVisibility(View.VISIBLE);
            tv_confirm.setBackgroundResource(R.drawable.bg_btn_fenhong);
        } else if (status.equals("1")) {
            mTopRightTv.setVisibility(View.GONE);
            yizuofei.setVisibility(View.VISIBLE);
            tv_confirm.setEnabled(true);
            tv_confirm.setText("重新开方");
            tv_confirm.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            tv_confirm.setBackgroundResource(R.drawable.bg_rect_addlabel);
            tv_confirm.setTextColor(Color.WHITE);
        }
        mTopRightTv.setOnClickListener(onClick);

        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_time = (TextView) findViewById(R.id.tv_time);
        et_name = (TextView) findViewById(R.id.et_name);
        et_age = (TextView) findViewById(R.id.et_age);
        et_sex = (TextView) findViewById(R.id.et_sex);
        et_bed = (TextView) findViewById(R.id.et_bed);

        lv_drugs = findViewById(R.id.lv_drugs);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        refreshBottomUI();
    }


    private void init() {
        // Each download gets a file named by the current time in milliseconds, so repeated opens
        // get distinct files unless two start in the same millisecond; mkdirs creates the cache
        // folder on first use.
        String path = SDCardPath.PDF_PATH_CACHE + System.currentTimeMillis() + ".pdf";
        File f1 = new File(SDCardPath.PDF_PATH_CACHE);
        if (!f1.exists()) {
            f1.mkdirs();
        }

        LoadingDialog.getInstance(XHThis).start("加载中");

        // OkHttp runs these callbacks on a background thread, which is why the viewer is loaded
        // through runOnUiThread after the file is written. On failure only the loading dialog is
        // stopped and the viewer stays empty.
        HttpOkhUtils.getInstance().download(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LoadingDialog.getInstance(XHThis).stop();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                LoadingDialog.getInstance(XHThis).stop();

                // try-with-resources closes both streams even if a read or write throws; the body
                // is copied in 2048-byte chunks until read returns -1.
                try (InputStream is = response.body().byteStream();
                     FileOutputStream fos = new FileOutputStream(new File(path))) {
                    int len = 0;
                    byte[] buf = new byte[2048];
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                }

                // The viewer is loaded only after the copy loop and flush have finished, so it
                // reads a complete file; it opens on the first page with annotations drawn and no
                // scroll handle.
                runOnUiThread(() -> {
                    pdfView.fromFile(new File(path))
                            .defaultPage(0)
                            .enableAnnotationRendering(true)
                            .scrollHandle(null)
                            .load();
                    pdfView.resetZoom();
                });
            }
        });
    }

    private void setViews() {

        tv_confirm.setOnClickListener(onClick);
        et_age.setOnClickListener(onClick);

        // The adapter is built over mDataDrug4Show; refreshDrugListUI clears and refills that same
        // list and calls notifyDataSetChanged instead of creating a new adapter.
        dataAdapter = new RecommentNoDrugAdapter(XHThis, mDataDrug4Show);
        lv_drugs.setAdapter(dataAdapter);
    }

    /**
     * 编辑框内容修改
     */
    private void refreshEditUI() {
        // Both watchers compare the field's full text with the last stored value and, on a change,
        // clear recipe_id and call refreshBottomUI. They return early while isFirst is true and
        // ignore changes that leave the field empty.
        et_age.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isFirst)
                    return;
                if (s.length() > 0) {
                    String age = et_age.getText().toString();
                    if (!patientAge.equals(age)) {
                        recipe_id = "";
                        refreshBottomUI();
                    }
                    patientAge = age;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isFirst)
                    return;
                if (s.length() > 0) {
                    String name = et_name.getText().toString();
                    if (!patientName.equals(name)) {
                        recipe_id = "";
                        refreshBottomUI();
                    }
                    patientName = name;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Set only after both watchers are registered, so from here on text changes reach the
        // comparison logic.
        isFirst = false;
    }

    /***
     * 刷新页面
     */
    private void refreshUI() {
        // Patient fields are filled before refreshEditUI attaches the watchers, so writing the
        // loaded values does not clear recipe_id.
        refreshPatientUI();
        refreshEditUI();

        tv_code.setText("编号：" + itemData.getCode());
        tv_time.setText("时间：" + itemData.getCreateTime());

        refreshDrugListUI();
    }

    private void refreshDrugListUI() {
        // checkResult comes from DiagnosisUtils in the detail task; an empty result leaves the
        // diagnosis line with its layout text.
        if (!StringUtil.isEmpty(checkResult)) {
            et_bed.setText("临床诊断：" + checkResult);
        }
        // The display list and all four application-wide selection maps are cleared first, so a
        // reload replaces the previous selection instead of adding to it.
        mDataDrug4Show.clear();
        BWApplication.selectDrugHm.clear();
        BWApplication.selMarketInfoList.clear();
        BWApplication.selMarketDrugList.clear();
        BWApplication.selWestDrugList.clear();
        if (!ListUtils.isEmpty(itemData.getMarketList())) {
            //套餐
            for (Markets markets : itemData.getMarketList()) {
                List<DrugData> drugData = new ArrayList<>();
                BwMarkDrugBean bwMarkDrugBean = new BwMarkDrugBean();
                bwMarkDrugBean.setMarketId(markets.getMarketId());
                bwMarkDrugBean.setPrice(markets.getMarketPrice());
                bwMarkDrugBean.setNum(Integer.parseInt(markets.getNum()));
                BWApplication.selMarketInfoList.put(markets.getMarketId(), bwMarkDrugBean);
                drugData.addAll(markets.getDrugList());
                mDataDrug4Show.addAll(markets.getDrugList());
                BWApplication.selMarketDrugList.put(markets.getMarketId(), drugData);
            }
        }
        if (!ListUtils.isEmpty(itemData.getDrugList())) {
            mDataDrug4Show.addAll(itemData.getDrugList());
            // This loop walks the whole display list, so when loose drugs exist the package drugs
            // appended above are keyed into selectDrugHm as well; rows with an empty drug id are
            // left out, and a repeated id keeps the last row.
            for (int i = 0; i < mDataDrug4Show.size(); i++) {
                if (!StringUtil.isEmpty(mDataDrug4Show.get(i).getDrugId())) {
                    BWApplication.selectDrugHm.put(mDataDrug4Show.get(i).getDrugId(), mDataDrug4Show.get(i));
                }
            }
        }

        dataAdapter.notifyDataSetChanged();
        // Recommended items are keyed by commodity id into selWestDrugList only; they are not
        // added to the display rows, and calucatePrice does not read this map.
        if (!ListUtils.isEmpty(itemData.getRecommenList())) {
            for (RecommenDrugBean bean : itemData.getRecommenList()) {
                BWApplication.selWestDrugList.put(bean.getCommodityId(), bean);
            }
        }
        // The total is computed after the maps are rebuilt, because calucatePrice reads the maps
        // rather than the display list.
        calucatePrice();
    }

    private void refreshPatientUI() {
        // Without detail data the patient fields keep their layout text, and patientName and
        // patientAge stay empty strings.
        if (itemData == null) {
            return;
        }
        if (!StringUtil.isEmpty(itemData.getName())) {
            patientName = itemData.getName();
            et_name.setText("姓名:" + itemData.getName());
        }
        et_age.setText("年龄:" + itemData.getAge());
        // patientAge holds the bare age, while the field shows it after a label prefix.
        patientAge = itemData.getAge() + "";
        if (!StringUtil.isEmpty(itemData.getGender())) {
            et_sex.setText("性别:" + itemData.getGender());
        }

    }

    private class getUnSendRecipeDetailByRecipeIdTask extends AsyncTask<String, String, String> {
        PatientApi restApi = new PatientApi();

        /**
         * Holds the requested recipe id so onPostExecute can copy it back into recipe_id on the
         * main thread.
         */
        String pid = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... datas) {
            // Index 1 is read, so callers must pass at least two arguments with the recipe id
            // second, as onCreate does.
            pid = datas[1];
            return restApi.getUnSendRecipeDetailByRecipeId(pid);
        }

        @Override
        protected void onPostExecute(final String result) {
            recipe_id = pid;
            // Success is signalled by the exact string "Request Success"; any other result is
            // shown as a toast and the form stays unfilled.
            if (result.equals("Request Success")) {
                itemData = restApi.getRecipeData();
                if (itemData != null) {
                    // On a re-edit the patient id is taken from the recipe and a reuse request is
                    // started. refreshUI below runs at once, so the code and time it writes are
                    // replaced when that request succeeds.
                    if (isReedit) {
                        patientId = itemData.getPatientId();
                        new DataReUsePostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
                    }
                    checkId = itemData.getCurrent_check_id();
                    checkResult = DiagnosisUtils.getCheckResult(itemData.getDiagnosis());
                    refreshUI();
                } else {
                    // A successful response that yields no recipe data closes the screen.
                    Toast.makeText(XHThis, "初始化数据失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    private class DataReUsePostAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... datas) {

            // recipe_id is read here on the background thread; the detail task set it just before
            // starting this task.
            JSONObject objParams = new JSONObject();
            try {
                objParams.put("recipe_id", recipe_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return restApi.RePrescriptionPost(objParams.toString());
        }

        @Override
        protected void onPostExecute(final String result) {

            // On success recipe_id is cleared, the code returned by the server replaces the
            // displayed number, and the creation time becomes the device's current time.
            if (result.equals("Request Success")) {
                recipe_id = "";
                String code = restApi.getDataContent();
                itemData.setCode("" + code);
                itemData.setCreateTime(DateUtil.getCurrentDateYMDHMS());

                tv_code.setText("编号：" + itemData.getCode());
                tv_time.setText("时间：" + itemData.getCreateTime());

            } else {

                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    RecommentNoDrugAdapter dataAdapter;

    TextView mTopRightTv;

    TextView  et_name, et_sex, et_bed, tv_doctor_name;
    TextView tv_confirm, et_age;
    TextView tv_total_price;
    ListViewForScrollView lv_drugs;
    LinearLayout all, linemoney;
    PDFView pdfView;
    String url;
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_iv:
                    finish();
                    break;
                // The top-right action and the reopen button both start RoomRecommendActivity with
                // this recipe id and isReedit set to true.
                case R.id.right_tv:
                    Intent mIntent = new Intent(XHThis, RoomRecommendActivity.class);
                    mIntent.putExtra("recipe_id", "" + recipe_id);
                    mIntent.putExtra("isReedit", true);
                    startActivity(mIntent);
                    break;
                case R.id.tv_confirm:
                    // The branch follows the text set in findViews: "重新开方" reopens the recipe, and
                    // any other text asks for confirmation before voiding.
                    if (tv_confirm.getText().toString().equals("重新开方")) {
                        Intent mIntent2 = new Intent(XHThis, RoomRecommendActivity.class);
                        mIntent2.putExtra("recipe_id", "" + recipe_id);
                        mIntent2.putExtra("isReedit", true);
                        startActivity(mIntent2);
                    } else {
                        showTipPopWindow("是否确认作废此处方单？");
                    }
                    break;

            }

        }
    };

    /**
     * Filled from the recipe's current check id by the detail task.
     */
    int checkId = 0;
    String checkResult = "";
    /**
     * Set from the detail task's request id, cleared after a successful reuse request or a name or
     * age change, and sent by the reuse and void requests.
     */
    private String recipe_id = "";
    int msg_source = 0;
    /**
     * patientName and patientAge hold the last values compared by the text watchers; they start
     * empty so equals is never called on null.
     */
    String patientId, patientName = "", patientAge = "";
    String patientRcdJson = "";

    List<DrugData> mDataDrug4Show = new ArrayList<>();

    RecipeData itemData;
    private boolean isReedit = false;
    View view;
    ImageView mTopLeftIv, yizuofei;
    private String status = "";

    /**
     * Static reference to the latest instance, set in onCreate and cleared in onDestroy.
     */
    public static RoomNoRecommendActivity mInstance;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points at this instance, so a newer screen that has already
        // replaced it keeps its reference.
        if (mInstance == this) mInstance = null;
    }

    @Override
    public void finish() {
        super.finish();
        // The shared selection maps filled by refreshDrugListUI are emptied on every finish,
        // including the one after a successful void, so this recipe's selection does not outlive
        // the screen.
        BWApplication.selMarketInfoList.clear();
        BWApplication.selMarketDrugList.clear();
        BWApplication.selectDrugHm.clear();
        BWApplication.selWestDrugList.clear();
    }

    /**
     * True until refreshEditUI has attached the watchers; while it is true they ignore text
     * changes.
     */
    private boolean isFirst = true;

    /**
     * 作废处方 接口
     */
    public class DataDisUsePostAsyncTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... datas) {

            JSONObject objParams = new JSONObject();
            try {
                // Voids the recipe whose id is in recipe_id when the task runs.
                objParams.put("recipe_id", recipe_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return restApi.DisuseRecipePost(objParams.toString());
        }

        @Override
        protected void onPostExecute(final String result) {

            // On success a BROADCAST_REFRESH_RECORD broadcast is sent, RESULT_OK is set with an
            // empty intent and the screen finishes; otherwise the server message is shown and the
            // screen stays.
            if (result.equals("Request Success")) {
                sendBroadcast(new Intent(BroadcastType.BROADCAST_REFRESH_RECORD));
                ViewHub.showivToast("操作成功");
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    private void showTipPopWindow(String line) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
        // A width and height of -1 is MATCH_PARENT, so the popup covers the screen; true makes it
        // focusable so it takes touches and the back key.
        final PopupWindow popWindow = new PopupWindow(contentView, -1, -1, true);
        TextView tv_item_ok = (TextView) contentView.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) contentView.findViewById(R.id.tv_item_cancel);
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        tv_content.setText(line);
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        tv_item_cancel.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
        // Confirm dismisses the popup before starting the void task, so the popup is gone before
        // the request is sent.
        tv_item_ok.setOnClickListener(v -> {
            popWindow.dismiss();
            {
                new DataDisUsePostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
            }
        });
        tv_item_cancel.setOnClickListener(v -> {
            popWindow.dismiss();
        });
        popWindow.setOutsideTouchable(true);
        try {
            // Measuring with UNSPECIFIED specs lets the content take its natural size; a failure
            // here is only logged.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // backgroundAlpha gets 0.7 as the popup shows and 1 when it is dismissed by either button,
        // an outside touch or the back key.
        backgroundAlpha(0.7f);
        popWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    TextView tv_code, tv_time;

    private void calucatePrice() {
        // Sums package totals, then per-drug totals, as BigDecimal values passed through MathUtls
        // as plain strings. Example: a package at "12.5" with count 2 gives 25, a plain drug with
        // user count 3 at "4.10" adds 12.3, and a promotion drug with 2 at "8" and 1 at "10" adds
        // 26, so the total is 63.3 and shows as ¥63.3.
        BigDecimal totalPrice = new BigDecimal(0);
        Iterator marketIterator = BWApplication.selMarketInfoList.entrySet().iterator();
        while (marketIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) marketIterator.next();
            BwMarkDrugBean bean = (BwMarkDrugBean) entry.getValue();
            // Each entry is guarded on its own: a value that fails to convert is logged, that
            // entry adds nothing, and the entries already summed stay in the total.
            try {
                totalPrice = MathUtls.add(totalPrice.stripTrailingZeros().toPlainString(),
                        MathUtls.multiply(bean.getPrice(), String.valueOf(bean.getNum())).stripTrailingZeros().toPlainString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Iterator iterator = BWApplication.selectDrugHm.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            DrugData drugData = (DrugData) entry.getValue();
            try {
                // A promotion drug is priced in two parts, promotion count times promotion price
                // plus normal count times normal price; if the second part throws, the first part
                // has already been added.
                if (drugData.isPromotion()) {
                    totalPrice = MathUtls.add(totalPrice.stripTrailingZeros().toPlainString(),
                            MathUtls.multiply(String.valueOf(drugData.getPromotionPriceNum()), drugData.getPromotionPrice()).stripTrailingZeros().toPlainString());
                    totalPrice = MathUtls.add(totalPrice.stripTrailingZeros().toPlainString(),
                            MathUtls.multiply(String.valueOf(drugData.getNormalPriceNum()), drugData.getNormalPrice()).stripTrailingZeros().toPlainString());
                } else {
                    totalPrice = MathUtls.add(totalPrice.stripTrailingZeros().toPlainString(),
                            MathUtls.multiply(String.valueOf(drugData.getUserNum()), drugData.getPrice()).stripTrailingZeros().toPlainString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The label rounds to two places with HALF_DOWN and then drops trailing zeros, so 25.00
        // shows as ¥25 and 37.345 as ¥37.34.
        tv_total_price.setText("¥" + totalPrice.setScale(2, RoundingMode.HALF_DOWN).stripTrailingZeros().toPlainString());
        // The visibility test rounds HALF_UP instead, so a total of 0.004 hides the price row,
        // while 0.005 rounds to 0.01 and keeps the row shown even though its label reads ¥0.
        if (totalPrice.setScale(2, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) == 0) {
            linemoney.setVisibility(View.GONE);
        } else {
            linemoney.setVisibility(View.VISIBLE);

        }
    }

    private void refreshBottomUI() {
    }

}
