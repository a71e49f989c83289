/*
 * Android screen where a doctor builds a Western-medicine prescription, saves it, sends it to a
 * patient's chat after a stock check, or turns a patient-less temporary prescription into a
 * QR-code sheet. onCreate clears the static selection maps on BWApplication and then picks one
 * loader: temporary init, copy or unsent detail, init by patient id, or data handed over from the
 * Chinese-medicine screen. Loaders, child screens and the event bus change those shared maps, and
 * rebuildDrugList re-derives the visible list and the total from them each time. Save, send and
 * temporary submit all serialise the same state through buildRecipeJson. The hasSave and isClick
 * flags guard unsaved exits and duplicate requests.
 */
package com.elrivia.be.act.index;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.address.adapter.DiffStocksAdapter;
import com.elrivia.be.act.chinesedrug.OpenChineseDrugAty;
import com.elrivia.be.act.chinesedrug.model.SwitchPrescriptionBean;
import com.elrivia.be.act.index.adapter.NoStocksAdapter;
import com.elrivia.be.act.index.adapter.RecommentDrugAdapter;
import com.elrivia.be.act.index.adapter.XufangAdapter;
import com.elrivia.be.act.index.model.DiffStocksBean;
import com.elrivia.be.act.market.bean.BwMarkDrugBean;
import com.elrivia.be.act.market.bean.MarketingBean;
import com.elrivia.be.act.market.bean.Markets;
import com.elrivia.be.act.question.bean.PatientXuDrugBean;
import com.elrivia.be.act.recommenddrug.EditMarketAty;
import com.elrivia.be.act.recommenddrug.adapter.RecomendMarketAdapter;
import com.elrivia.be.act.tmprecipel.bean.TmpRecipelBean;
import com.elrivia.be.activity.ClinicalDiagnosisActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.ChatUtls;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.di.http.model.MessageDrugsBean;
import com.elrivia.be.di.http.model.StockCheckBean;
import com.elrivia.be.di.http.model.StoreHouseBean;
import com.elrivia.be.di.http.response.PinHuoResponse;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.chatui.utils.InvalidChat;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.api.PatientApi;
import com.elrivia.be.presenter.api.PatientMessageApi;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.MedicalDiseaseData;
import com.elrivia.be.presenter.data.RecipeData;
import com.elrivia.be.presenter.data.XufangData;
import com.elrivia.be.utils.DiagnosisUtils;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ImageUtil;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.MathUtls;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.wheelview.adapter.ChangeDatePopwindow;
import com.elrivia.be.widget.ListViewForScrollView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 推荐用药（西药处方）。为患者（"pid"）开西药处方：患者信息、临床诊断、药品（单品、营销套餐、
 * 续方）、用法用量、合计金额；可保存，也可校验库存后发给患者（进入聊天）。
 * "isTmp" 为临时处方（无注册患者，生成二维码）；"recipe_id" 打开已保存未发送的处方，同时带
 * "isReedit" 时复制该处方重新开方；"isShowRight" 显示切换到中药处方；"isSwitch"/"switchBean"
 * 为从中药处方切换过来时带的患者和诊断。
 * 选中的药品放在 BWApplication.selectDrugHm，套餐在 selMarketInfoList / selMarketDrugList。
 */
public class RoomRecommendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for DrugAddActivity; an OK result only triggers a rebuild from the shared maps,
     * because the added drugs are not read from the returned Intent.
     */
    private static final int DATA_RESULT = 2001;
    /**
     * Request code for ClinicalDiagnosisActivity; its result Intent carries the new diagnosis list
     * under "select_list".
     */
    private static final int DIAGNOSIS_RESULT = 100;
    /**
     * Request code for EditMarketAty, used both when a listed package drug is tapped and when a
     * package is picked from the marketing popup.
     */
    private static final int MARKET_RESULT = 2003;
    /**
     * Width and height in pixels of the square WeChat thumbnail; createScaledBitmap stretches the
     * captured sheet to 96x96 whatever its aspect ratio.
     */
    private static final int THUMB_SIZE = 96;

    // 启动参数
    private String pid = "";
    /**
     * Filled from the "itemId" extra and sent as the integer "visitId" only when it parses as a
     * number.
     */
    private String visitId = "";
    /**
     * Empty means this prescription has not been stored yet, so SaveRecipeTask creates it; the id
     * returned by the first save, or by copyRecipe, is kept here so later saves update instead.
     */
    private String recipeId = "";
    /**
     * Temporary mode hides renew and save, skips the stock check and ends in a QR-code sheet
     * instead of a chat message.
     */
    private boolean isTmp = false;
    private boolean isShowRight = false;
    private boolean isReedit = false;
    private boolean isSwitch = false;
    /**
     * Read only when isSwitch is set; goSwitch applies it after the initial load.
     */
    private SwitchPrescriptionBean switchBean;

    // 处方信息
    private String code = "";
    /**
     * Chosen diagnoses; setDiagnosis replaces this list and rebuilds idsList from it in the same
     * order, so the two stay parallel.
     */
    private List<MedicalDiseaseData> selectList = new ArrayList<>();
    private List<Integer> idsList = new ArrayList<>();
    /**
     * Display text that DiagnosisUtils builds from selectList; shown in et_bed and sent as
     * "checkResults" for temporary prescriptions.
     */
    private String checkResult = "";
    /**
     * 当前内容是否已保存；改动药品、诊断或患者信息后为 false
     */
    private boolean hasSave = false;
    /**
     * 发送/保存请求进行中
     */
    private boolean isClick = false;
    /**
     * Last total computed by calucatePrice as a plain decimal string; buildRecipeJson sends it as
     * is, so it is only current after a rebuild.
     */
    private String totalPrice = "0";

    private TextView title_tv, right_tv;
    private TextView tv_code, tv_time;
    private EditText et_name, et_age;
    /**
     * These are TextViews opened by tapping (sex picker, diagnosis screen), so the text watcher
     * does not cover them and their own handlers reset hasSave.
     */
    private TextView et_sex, et_bed;
    private TextView tv_xufang, tv_add_market, tv_add_drug;
    private ListViewForScrollView lv_drugs;
    private TextView tv_empty_drug;
    private LinearLayout linemoney;
    private TextView tv_total_price;
    private TextView tv_save, tv_confirm;

    /**
     * The adapter holds the mDataDrug4Show instance itself, which is why rebuildDrugList clears
     * and refills that list rather than replacing it.
     */
    private RecommentDrugAdapter dataAdapter;
    /**
     * Display list: package drugs first, then single drugs, rebuilt from the shared maps; editDrug
     * uses its positions directly.
     */
    private List<DrugData> mDataDrug4Show = new ArrayList<>();

    private IWXAPI wxApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.room_recommend_activity);
        // Creates the WeChat API client and registers the app with the same id string;
        // sharePicToWeChat sends through this instance.
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");

        // Missing extras come back as null and are normalised to "" just below, so later isEmpty
        // checks and JSON writes never see null.
        pid = getIntent().getStringExtra("pid");
        visitId = getIntent().getStringExtra("itemId");
        recipeId = getIntent().getStringExtra("recipe_id");
        isTmp = getIntent().getBooleanExtra("isTmp", false);
        isShowRight = getIntent().getBooleanExtra("isShowRight", false);
        isReedit = getIntent().getBooleanExtra("isReedit", false);
        isSwitch = getIntent().getBooleanExtra("isSwitch", false);
        // The bean is only deserialised when the switch flag is set; otherwise switchBean stays
        // null and goSwitch returns at once.
        if (isSwitch)
            switchBean = (SwitchPrescriptionBean) getIntent().getSerializableExtra("switchBean");
        if (pid == null)
            pid = "";
        if (visitId == null)
            visitId = "";
        if (recipeId == null)
            recipeId = "";

        // 新开的处方不带上一张处方留下的选择
        BWApplication.selectDrugHm.clear();
        // These maps are static on BWApplication, so they outlive this screen; without clearing, a
        // new prescription would start with the previous one's drugs and packages.
        BWApplication.selMarketInfoList.clear();
        BWApplication.selMarketDrugList.clear();
        BWApplication.selWestDrugList.clear();

        // findViews must run first because setViews and setPatientInfo dereference the view fields
        // it assigns.
        findViews();
        setViews();

        // 调用方已知的患者信息先填上，服务端返回的再覆盖
        setPatientInfo(getIntent().getStringExtra("name"), getIntent().getStringExtra("age"),
                getIntent().getStringExtra("sex"));

        // Precedence is temporary, then an existing recipe id, then a patient id, then a bare
        // switch; for example recipe_id "12" with isReedit true copies prescription 12 and then
        // loads whatever id the copy returns. goSwitch runs after the temporary and patient-id
        // loaders finish, but not after the unsent-detail load.
        if (isTmp) {
            new InitTmpRecipeTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
        } else if (!StringUtil.isEmpty(recipeId)) {
            if (isReedit)
                copyRecipe();
            else
                new UnSendDetailTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), recipeId);
        } else if (!StringUtil.isEmpty(pid)) {
            new InitRecipeTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
        } else {
            goSwitch();
        }
    }

    /**
     * Looks up every view once and wires the back arrow, which the layout hides until it is made
     * visible here.
     */
    private void findViews() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        ImageView left_iv = (ImageView) findViewById(R.id.left_iv);
        left_iv.setVisibility(View.VISIBLE);
        left_iv.setImageResource(R.drawable.topbar_back);
        left_iv.setOnClickListener(this);
        right_tv = (TextView) findViewById(R.id.right_tv);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_time = (TextView) findViewById(R.id.tv_time);
        et_name = (EditText) findViewById(R.id.et_name);
        et_age = (EditText) findViewById(R.id.et_age);
        et_sex = (TextView) findViewById(R.id.et_sex);
        et_bed = (TextView) findViewById(R.id.et_bed);
        tv_xufang = (TextView) findViewById(R.id.tv_xufang);
        tv_add_market = (TextView) findViewById(R.id.tv_add_market);
        tv_add_drug = (TextView) findViewById(R.id.tv_add_drug);
        lv_drugs = (ListViewForScrollView) findViewById(R.id.lv_drugs);
        tv_empty_drug = (TextView) findViewById(R.id.tv_empty_drug);
        linemoney = (LinearLayout) findViewById(R.id.linemoney);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
    }

    /**
     * Configures the screen for the mode in the launch extras and attaches every click target to
     * onClick.
     */
    private void setViews() {
        title_tv.setText(isTmp ? "临时处方" : "推荐用药");
        right_tv.setText("中药处方");
        right_tv.setVisibility(isShowRight ? View.VISIBLE : View.GONE);
        // 临时处方没有患者，不能续方，也不单独保存
        tv_xufang.setVisibility(isTmp ? View.GONE : View.VISIBLE);
        tv_save.setVisibility(isTmp ? View.GONE : View.VISIBLE);
        tv_confirm.setText(isTmp ? "生成二维码" : "发送给患者");

        right_tv.setOnClickListener(this);
        et_sex.setOnClickListener(this);
        et_bed.setOnClickListener(this);
        tv_xufang.setOnClickListener(this);
        tv_add_market.setOnClickListener(this);
        tv_add_drug.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        // Any edit of name or age marks the prescription unsaved; setText from setPatientInfo also
        // fires it, which is why UnSendDetailTask sets hasSave back to true after loading.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hasSave = false;
            }
        };
        et_name.addTextChangedListener(watcher);
        et_age.addTextChangedListener(watcher);

        // Row clicks pass the row position straight to editDrug, which indexes mDataDrug4Show with
        // it.
        dataAdapter = new RecommentDrugAdapter(XHThis, mDataDrug4Show);
        dataAdapter.setItemClickListener(position -> editDrug(position));
        lv_drugs.setAdapter(dataAdapter);
        // Rebuilds right away so the empty-list label and hidden total row reflect the maps
        // cleared in onCreate.
        rebuildDrugList();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; every view wired in findViews and setViews uses this one
        // listener.
        int id = v.getId();
        if (id == R.id.left_iv) {
            onBackPressed();
        } else if (id == R.id.right_tv) {
            // Switching to Chinese medicine discards this screen, so a confirmation is shown only
            // when there are unsaved drugs; an empty list switches without asking.
            if (!hasSave && !mDataDrug4Show.isEmpty()) {
                showTipPopWindow("处方未保存，是否继续？", this::goChinese);
            } else {
                goChinese();
            }
        } else if (id == R.id.et_sex) {
            showSex();
        } else if (id == R.id.et_bed) {
            Intent intent = new Intent(XHThis, ClinicalDiagnosisActivity.class);
            // Passes the current ids and diagnoses so the picker opens with them already chosen;
            // the result comes back through DIAGNOSIS_RESULT.
            intent.putExtra("ids_list", (Serializable) idsList);
            intent.putExtra("select_list", (Serializable) selectList);
            startActivityForResult(intent, DIAGNOSIS_RESULT);
        } else if (id == R.id.tv_xufang) {
            // Renewing lists the patient's earlier prescriptions, so it needs a patient id.
            if (StringUtil.isEmpty(pid)) {
                ViewHub.showToast(XHThis, "没有患者信息，无法续方");
                return;
            }
            showXufangPopWindow();
        } else if (id == R.id.tv_add_market) {
            getMarketList();
        } else if (id == R.id.tv_add_drug) {
            startActivityForResult(new Intent(XHThis, DrugAddActivity.class), DATA_RESULT);
        } else if (id == R.id.tv_save) {
            // checkInput also returns false without a message while a save or send is pending.
            if (checkInput())
                saveRecipe();
        } else if (id == R.id.tv_confirm) {
            if (!checkInput())
                return;
            // Temporary prescriptions are submitted directly; normal ones go through the stock
            // check, which calls sendRecipe only when stock is enough.
            if (isTmp)
                saveTmpRecipe();
            else
                validDrugStockEnough();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving discards the selection because finish clears the shared maps, so unsaved drugs
        // trigger a confirmation first.
        if (!hasSave && !mDataDrug4Show.isEmpty()) {
            showTipPopWindow("处方未保存，是否退出？", this::finish);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // The maps are cleared after super.finish whenever this screen finishes itself (back,
        // switch, successful send, closing the QR sheet), so the next screen to use them starts
        // empty.
        super.finish();
        BWApplication.selectDrugHm.clear();
        BWApplication.selMarketInfoList.clear();
        BWApplication.selMarketDrugList.clear();
        BWApplication.selWestDrugList.clear();
    }

    /**
     * 切换到中药处方，带上患者和诊断
     */
    private void goChinese() {
        // Patient and diagnosis travel in switchBean, while the drug selection is dropped, because
        // finish below clears the maps. isTmp and isShowRight are forwarded so the other screen
        // can open in the same mode.
        Intent intent = new Intent(XHThis, OpenChineseDrugAty.class);
        intent.putExtra("pid", pid);
        intent.putExtra("itemId", visitId);
        intent.putExtra("isTmp", isTmp);
        intent.putExtra("isShowRight", isShowRight);
        intent.putExtra("isSwitch", true);
        intent.putExtra("switchBean", getSwitchBean());
        startActivity(intent);
        finish();
    }

    /**
     * Copies only non-empty patient fields, so the receiving screen can tell unset from blank, and
     * turns each integer diagnosis id into a string; for example id 15 becomes "15".
     */
    private SwitchPrescriptionBean getSwitchBean() {
        SwitchPrescriptionBean bean = new SwitchPrescriptionBean();
        if (!StringUtil.isEmpty(et_name.getText().toString()))
            bean.setName(et_name.getText().toString());
        if (!StringUtil.isEmpty(et_age.getText().toString()))
            bean.setAge(et_age.getText().toString());
        if (!StringUtil.isEmpty(et_sex.getText().toString()))
            bean.setGender(et_sex.getText().toString());
        List<SwitchPrescriptionBean.DiagnosisBean> list = new ArrayList<>();
        for (MedicalDiseaseData data : selectList) {
            SwitchPrescriptionBean.DiagnosisBean diagnosisBean = new SwitchPrescriptionBean.DiagnosisBean();
            diagnosisBean.setId(String.valueOf(data.getId()));
            diagnosisBean.setName(data.getName());
            list.add(diagnosisBean);
        }
        bean.setDiagnosis(list);
        return bean;
    }

    /**
     * 从中药处方切换过来：患者信息直接用，诊断经 cm/switchPrescription 换成西医诊断
     */
    private void goSwitch() {
        // Returns quietly unless the screen was opened by a switch and a bean arrived.
        if (!isSwitch || switchBean == null)
            return;
        // Patient fields are applied at once; diagnoses need the server call because ids differ
        // between the two prescription types.
        setPatientInfo(switchBean.getName(), switchBean.getAge(), switchBean.getGender());
        if (!ListUtils.isEmpty(switchBean.getDiagnosis()))
            switchPrescriptionData(switchBean);
    }

    /**
     * Empty values leave the current field text in place, and an age of "0" counts as unknown; for
     * example ("", "0", "女") changes only the sex field.
     */
    private void setPatientInfo(String name, String age, String gender) {
        if (!StringUtil.isEmpty(name)) {
            et_name.setText(name);
            // Moves the cursor to the end of the filled name so typing appends to it.
            et_name.setSelection(et_name.getText().length());
        }
        if (!StringUtil.isEmpty(age) && !"0".equals(age))
            et_age.setText(age);
        if (!StringUtil.isEmpty(gender))
            et_sex.setText(gender);
    }

    /**
     * Reuses the wheel popup with two fixed options; the chosen text is written as is into et_sex.
     */
    private void showSex() {
        List<String> list = new ArrayList<>();
        list.add("男");
        list.add("女");
        ChangeDatePopwindow menuWindow = new ChangeDatePopwindow(XHThis, list);
        menuWindow.showAtLocation(et_sex, Gravity.BOTTOM, 0, 0);
        menuWindow.setBirthdayListener(type -> {
            et_sex.setText(type);
            // et_sex has no text watcher, so the picker callback marks the prescription unsaved
            // itself.
            hasSave = false;
        });
    }

    /**
     * Replaces the diagnosis rather than merging it; null becomes an empty list, and the given
     * list is stored by reference.
     */
    private void setDiagnosis(List<MedicalDiseaseData> list) {
        selectList = list == null ? new ArrayList<>() : list;
        idsList = new ArrayList<>();
        for (MedicalDiseaseData data : selectList) {
            idsList.add(data.getId());
        }
        checkResult = DiagnosisUtils.getCheckResult(selectList);
        et_bed.setText(StringUtil.isEmpty(checkResult) ? "" : checkResult);
    }

    /**
     * 把服务端的处方（初始化、未发送处方详情）填到页面和共享选择表
     */
    private void applyRecipeData(RecipeData data) {
        if (data == null)
            return;
        // A non-positive age is passed as "" so setPatientInfo leaves the age field untouched.
        setPatientInfo(data.getName(), data.getAge() > 0 ? String.valueOf(data.getAge()) : "", data.getGender());
        // A patient id given at launch takes precedence; the server's id fills it only when none
        // was given, such as when reopening by recipe id.
        if (StringUtil.isEmpty(pid) && !StringUtil.isEmpty(data.getPatientId()))
            pid = data.getPatientId();
        code = data.getCode();
        tv_code.setText("编号：" + (StringUtil.isEmpty(code) ? "" : code));
        tv_time.setText("时间：" + (StringUtil.isEmpty(data.getCreateTime()) ? "" : data.getCreateTime()));
        if (!ListUtils.isEmpty(data.getDiagnosis()))
            setDiagnosis(data.getDiagnosis());

        // Each package is written to both maps under its marketId, so a repeated id overwrites the
        // earlier entry instead of adding a second package.
        if (!ListUtils.isEmpty(data.getMarketList())) {
            for (Markets markets : data.getMarketList()) {
                BwMarkDrugBean bwMarkDrugBean = new BwMarkDrugBean();
                bwMarkDrugBean.setMarketId(markets.getMarketId());
                bwMarkDrugBean.setPrice(markets.getMarketPrice());
                try {
                    // The count arrives as a string; for example "3" becomes 3, while null or ""
                    // makes parseInt throw and the count falls back to 1.
                    bwMarkDrugBean.setNum(Integer.parseInt(markets.getNum()));
                } catch (Exception e) {
                    bwMarkDrugBean.setNum(1);
                }
                BWApplication.selMarketInfoList.put(markets.getMarketId(), bwMarkDrugBean);
                BWApplication.selMarketDrugList.put(markets.getMarketId(),
                        markets.getDrugList() == null ? new ArrayList<>() : markets.getDrugList());
            }
        }
        if (!ListUtils.isEmpty(data.getDrugList())) {
            for (DrugData drugData : data.getDrugList()) {
                // Drugs without an id are dropped because the map is keyed by drug id; a repeated
                // id keeps the last one.
                if (!StringUtil.isEmpty(drugData.getDrugId()))
                    BWApplication.selectDrugHm.put(drugData.getDrugId(), drugData);
            }
        }
        rebuildDrugList();
    }

    /**
     * 列表从共享选择表重建：先套餐药（同一套餐连在一起），后单品
     */
    private void rebuildDrugList() {
        // Package drugs are flagged and tagged with their marketId here; these setters change the
        // objects held in the shared map, which is what editDrug and the price total rely on.
        mDataDrug4Show.clear();
        for (Map.Entry<String, List<DrugData>> entry : BWApplication.selMarketDrugList.entrySet()) {
            if (entry.getValue() == null)
                continue;
            for (DrugData drugData : entry.getValue()) {
                drugData.setMarket(true);
                drugData.setMarketId(entry.getKey());
                mDataDrug4Show.add(drugData);
            }
        }
        // Single drugs come after all package drugs, in the map's iteration order.
        for (Map.Entry<String, DrugData> entry : BWApplication.selectDrugHm.entrySet()) {
            mDataDrug4Show.add(entry.getValue());
        }
        dataAdapter.notifyDataSetChanged();
        // Shows the empty-list label only when neither map contributed a row.
        tv_empty_drug.setVisibility(mDataDrug4Show.isEmpty() ? View.VISIBLE : View.GONE);
        calucatePrice();
    }

    /**
     * 套餐药进入套餐编辑；单品进入用法用量编辑
     */
    private void editDrug(int position) {
        // Ignores rapid repeat taps so the editor is not opened twice.
        if (FunctionHelper.isFastClick())
            return;
        DrugData drugData = mDataDrug4Show.get(position);
        // Package drugs are edited as a whole package and report back through MARKET_RESULT; a
        // single drug is handed over through the static BWApplication.drugData.
        if (drugData.isMarket()) {
            Intent intent = new Intent(XHThis, EditMarketAty.class);
            intent.putExtra("id", drugData.getMarketId());
            startActivityForResult(intent, MARKET_RESULT);
        } else {
            BWApplication.drugData = drugData;
            Intent intent = new Intent(XHThis, DrugEditActivity.class);
            intent.putExtra("roomType", 0);
            intent.putExtra("isEdit", true);
            // Started without a result code; the change comes back through the
            // ACTION_REFRESH_COMMONDRUG bus event instead.
            startActivity(intent);
        }
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        if (null == event)
            return;
        // Other bus events are ignored; a null payload is skipped as well, since it is cast to
        // Integer.
        if (event.id == EventBusId.ACTION_REFRESH_COMMONDRUG && event.data != null) {
            // 0：药品已修改或新加入；其他：删除 BWApplication.drugData
            if ((Integer) event.data != 0 && BWApplication.drugData != null)
                BWApplication.selectDrugHm.remove(BWApplication.drugData.getDrugId());
            hasSave = false;
            rebuildDrugList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens change nothing, so backing out of a picker keeps the current
        // state.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case DATA_RESULT:
            case MARKET_RESULT:
                hasSave = false;
                rebuildDrugList();
                break;
            case DIAGNOSIS_RESULT:
                if (data != null) {
                    // The diagnosis screen returns the whole new list, so setDiagnosis replaces
                    // the old one instead of adding to it.
                    List<MedicalDiseaseData> list = (List<MedicalDiseaseData>) data.getSerializableExtra("select_list");
                    setDiagnosis(list);
                    hasSave = false;
                }
                break;
        }
    }

    /**
     * 合计：套餐价×套餐数 + 单品（促销药按促销数量和原价数量分别计）
     */
    private void calucatePrice() {
        // Example: a package at "19.9" ×2 gives 39.8; a promotion drug with 1 at "8" plus 2 at
        // "10" gives 28; a normal drug with 3 at "5.5" gives 16.5; the total is 84.3.
        BigDecimal total = new BigDecimal(0);
        for (Map.Entry<String, BwMarkDrugBean> entry : BWApplication.selMarketInfoList.entrySet()) {
            BwMarkDrugBean bean = entry.getValue();
            try {
                // toPlainString after stripTrailingZeros keeps values plain, for example 100.00
                // becomes "100" rather than "1E+2", before the string is handed to MathUtls.
                total = MathUtls.add(total.stripTrailingZeros().toPlainString(),
                        MathUtls.multiply(bean.getPrice(), String.valueOf(bean.getNum())).stripTrailingZeros().toPlainString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (Map.Entry<String, DrugData> entry : BWApplication.selectDrugHm.entrySet()) {
            DrugData drugData = entry.getValue();
            try {
                if (drugData.isPromotion()) {
                    total = MathUtls.add(total.stripTrailingZeros().toPlainString(),
                            MathUtls.multiply(String.valueOf(drugData.getPromotionPriceNum()), drugData.getPromotionPrice()).stripTrailingZeros().toPlainString());
                    total = MathUtls.add(total.stripTrailingZeros().toPlainString(),
                            MathUtls.multiply(String.valueOf(drugData.getNormalPriceNum()), drugData.getNormalPrice()).stripTrailingZeros().toPlainString());
                } else {
                    total = MathUtls.add(total.stripTrailingZeros().toPlainString(),
                            MathUtls.multiply(String.valueOf(drugData.getUserNum()), drugData.getPrice()).stripTrailingZeros().toPlainString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Rounds half-up to cents and then drops trailing zeros, so 84.305 shows as "84.31" and
        // 84.300 as "84.3".
        totalPrice = total.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        tv_total_price.setText("¥" + totalPrice);
        // The row is hidden only when the unrounded sum is exactly zero.
        linemoney.setVisibility(total.compareTo(BigDecimal.ZERO) == 0 ? View.GONE : View.VISIBLE);
    }

    private boolean checkInput() {
        // A pending request blocks every action that checks input, without a message.
        if (isClick)
            return false;
        // Checks run in field order and stop at the first gap, so only one message shows; age is
        // checked only for being non-empty.
        if (StringUtil.isEmpty(et_name.getText().toString().trim())) {
            ViewHub.showToast(XHThis, "请输入患者姓名");
            return false;
        }
        if (StringUtil.isEmpty(et_age.getText().toString().trim())) {
            ViewHub.showToast(XHThis, "请输入患者年龄");
            return false;
        }
        if (StringUtil.isEmpty(et_sex.getText().toString().trim())) {
            ViewHub.showToast(XHThis, "请选择患者性别");
            return false;
        }
        if (ListUtils.isEmpty(selectList)) {
            ViewHub.showToast(XHThis, "请填写诊断结果！");
            return false;
        }
        // The display list holds both package and single drugs, so one package alone is enough.
        if (mDataDrug4Show.isEmpty()) {
            ViewHub.showToast(XHThis, "请先选择用药！");
            return false;
        }
        return true;
    }

    /**
     * 单品的用法用量
     */
    private JSONArray generateDrugArr() throws JSONException {
        // One object per single drug, built from its stored usage fields; package drugs are sent
        // separately by generateMarketArr.
        JSONArray array = new JSONArray();
        for (Map.Entry<String, DrugData> entry : BWApplication.selectDrugHm.entrySet()) {
            DrugData drug = entry.getValue();
            JSONObject obj = new JSONObject();
            obj.put("drugid", drug.getDrugId());
            obj.put("drug_code", drug.getDrug_code());
            obj.put("drug_name", drug.getDrugName());
            obj.put("standard", drug.getStandard());
            obj.put("use_num", drug.getUserNum());
            obj.put("use_type", drug.getUser_type());
            obj.put("days", drug.getDays());
            obj.put("use_cycle", drug.getUse_cycle());
            obj.put("day_use", drug.getDay_use());
            obj.put("use_num_name", drug.getDay_use());
            obj.put("day_use_num", drug.getDay_use_num());
            obj.put("unit_name", drug.getUnit_name());
            obj.put("dosage", drug.getDosage_from());
            obj.put("remark", drug.getRemark());
            obj.put("price", drug.getPrice());
            // promotionId is added only for promotion drugs, and the price sent is the drug's own
            // price field.
            if (drug.isPromotion())
                obj.put("promotionId", drug.getPromotionId());
            array.put(obj);
        }
        return array;
    }

    /**
     * 套餐及其药品的用法
     */
    private JSONArray generateMarketArr() throws JSONException {
        // One object per package, keyed by marketId, carrying the count, the package price and its
        // drugs' usage.
        JSONArray array = new JSONArray();
        for (Map.Entry<String, BwMarkDrugBean> entry : BWApplication.selMarketInfoList.entrySet()) {
            JSONObject obj = new JSONObject();
            obj.put("id", entry.getKey());
            obj.put("num", entry.getValue().getNum());
            obj.put("marketPrice", entry.getValue().getPrice());
            JSONArray drugs = new JSONArray();
            List<DrugData> list = BWApplication.selMarketDrugList.get(entry.getKey());
            // A package with no drug list is still sent, with an empty "marketDrugs" array.
            if (list != null) {
                for (DrugData drug : list) {
                    JSONObject jo = new JSONObject();
                    // Package drugs are serialised through their package-specific getters, not the
                    // fields used for single drugs.
                    jo.put("drugid", drug.getMartketDrugid());
                    jo.put("use_num", drug.getMartketuseNum());
                    jo.put("use_type", drug.getMartketUseType());
                    jo.put("use_num_name", drug.getMartketUsenumName());
                    jo.put("day_use_num", drug.getMartketDayuseNum());
                    jo.put("unit_name", drug.getMartketUnitName());
                    drugs.put(jo);
                }
            }
            obj.put("marketDrugs", drugs);
            array.put(obj);
        }
        return array;
    }

    /**
     * 保存和发送共用的处方内容
     */
    private JSONObject buildRecipeJson() throws JSONException {
        JSONObject obj = new JSONObject();
        // "0" marks a prescription the server has not stored yet.
        obj.put("recipe_id", StringUtil.isEmpty(recipeId) ? "0" : recipeId);
        // Temporary prescriptions have no patient, so "mid" is left out.
        if (!StringUtil.isEmpty(pid))
            obj.put("mid", pid);
        if (!StringUtil.isEmpty(visitId)) {
            try {
                // A visit id that is not a number is skipped; the request still goes out without
                // it.
                obj.put("visitId", Integer.parseInt(visitId));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        obj.put("code", StringUtil.isEmpty(code) ? "" : code);
        obj.put("name", et_name.getText().toString().trim());
        obj.put("age", et_age.getText().toString().trim());
        obj.put("gender", et_sex.getText().toString().trim());
        // DiagnosisUtils writes the diagnosis fields into obj itself.
        DiagnosisUtils.setDiagnosisJsonData(obj, selectList);
        obj.put("druguse_items", generateDrugArr());
        obj.put("markets", generateMarketArr());
        obj.put("totalPrice", totalPrice);
        return obj;
    }

    private RequestBody toBody(JSONObject obj) {
        // Every request body here is JSON text sent as UTF-8.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), obj.toString());
    }

    /**
     * 保存不发送：新处方 PatientMsg/saveMedicalRcd（data 为处方 id），已保存的 PatientMsg/updatePatientRecipe
     */
    private void saveRecipe() {
        try {
            // The flag is set before the task starts so checkInput blocks another save or send
            // meanwhile; it is cleared if the JSON cannot be built.
            isClick = true;
            new SaveRecipeTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(),
                    buildRecipeJson().toString());
        } catch (JSONException e) {
            isClick = false;
            e.printStackTrace();
        }
    }

    private class SaveRecipeTask extends AsyncTask<String, String, String> {
        PatientMessageApi restApi = new PatientMessageApi();
        /**
         * Captured when the task is created, so this request chooses create or update from
         * recipeId as it was at the tap.
         */
        boolean isNew = StringUtil.isEmpty(recipeId);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("保存中");
        }

        @Override
        protected String doInBackground(String... params) {
            // A new prescription is created; an existing one is updated with the same JSON body.
            return isNew ? restApi.saveMedicalRcd(params[0]) : restApi.updatePatientRecipe(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            isClick = false;
            // The API reports success with the string "Request Success"; any other string is shown
            // to the user as the error.
            if (result.equals("Request Success")) {
                if (isNew && !StringUtil.isEmpty(restApi.getDataContent()))
                    recipeId = restApi.getDataContent();
                hasSave = true;
                // Broadcasts "BROADCAST_REFRESH_RECORD" so receivers can refresh their
                // prescription lists.
                sendBroadcast(new Intent("BROADCAST_REFRESH_RECORD"));
                ViewHub.showivToast("保存成功");
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 发送前校验库存 Drug/ValidDrugStockEnough：[{drugId, quantity}]
     */
    private void validDrugStockEnough() {
        // Sends one entry per single drug and one per package drug; a drug present both alone and
        // in a package appears twice, with separate quantities.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (Map.Entry<String, DrugData> entry : BWApplication.selectDrugHm.entrySet()) {
                        JSONObject jsonDrug = new JSONObject();
                        jsonDrug.put("drugId", entry.getValue().getDrugId());
                        // Quantities pass through FunctionHelper.trimZero before sending.
                        jsonDrug.put("quantity", FunctionHelper.trimZero(entry.getValue().getUserNum()));
                        jsonArray.put(jsonDrug);
                    }
                    for (Map.Entry<String, List<DrugData>> entry : BWApplication.selMarketDrugList.entrySet()) {
                        if (entry.getValue() == null)
                            continue;
                        for (DrugData drug : entry.getValue()) {
                            JSONObject jsonDrug = new JSONObject();
                            jsonDrug.put("drugId", drug.getMartketDrugid());
                            // Package drugs report getMarketDrugLastNum as their quantity, not
                            // their per-use amount.
                            jsonDrug.put("quantity", FunctionHelper.trimZero(drug.getMarketDrugLastNum()));
                            jsonArray.put(jsonDrug);
                        }
                    }
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonArray.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                            .ValidDrugStockEnough(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<StockCheckBean>(XHThis, true, "验证库存中....") {
                                @Override
                                public void onNext(StockCheckBean bean) {
                                    super.onNext(bean);
                                    judeDrugStockEnough(bean);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException)
                                        Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * "0" 库存足够，发送；"1" 各仓库库存不同；"2" 无库存
     */
    private void judeDrugStockEnough(StockCheckBean bean) {
        // A null bean, a null code or a code outside the three known values does nothing: nothing
        // is sent and no popup appears.
        if (bean == null || bean.getCode() == null)
            return;
        if (bean.getCode().equals("0")) {
            sendRecipe();
        } else if (bean.getCode().equals("1")) {
            showDiffStocksPopWindow(bean.getDrugStocks());
        } else if (bean.getCode().equals("2")) {
            showNoStocksPopWindow(bean.getDrugStocks());
        }
    }

    /**
     * 发送处方 PatientMsg/PrescriptionDispath_New，成功后处方消息进入与患者的聊天
     */
    private void sendRecipe() {
        // A send already in flight makes further calls return at once; the flag is cleared by
        // every response and error below.
        if (isClick)
            return;
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    isClick = true;
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                            .prescriptionDispath_New(toBody(buildRecipeJson()))
                            .compose(RxUtil.rx2SchedulerHelper())
                            .compose(RxUtil.handle2Result())
                            .subscribeWith(new CommonSubscriber<PinHuoResponse<MessageDrugsBean>>(XHThis, true, "发送中") {
                                @Override
                                public void onNext(PinHuoResponse<MessageDrugsBean> response) {
                                    super.onNext(response);
                                    isClick = false;
                                    if (response == null)
                                        return;
                                    // On success the returned drug message is inserted into the
                                    // local chat, lists are told to refresh, the caller gets
                                    // RESULT_OK and the screen finishes, which clears the shared
                                    // maps.
                                    if (response.getRetcode() == 0) {
                                        MessageDrugsBean bean = response.getData();
                                        if (bean != null)
                                            ChatUtls.insertHxDrugs(XHThis, bean, EventBus.getDefault());
                                        hasSave = true;
                                        sendBroadcast(new Intent("BROADCAST_REFRESH_RECORD"));
                                        ViewHub.showivToast("发送成功");
                                        // 从预约详情打开时，预约详情据此结束本次就诊
                                        setResult(RESULT_OK, new Intent());
                                        finish();
                                    } else if (response.getRetcode() == ConstData.CODE_NOT_FOCUS_INT) {
                                        // This return code opens the invalid-chat handling with
                                        // the typed name and the patient id instead of showing the
                                        // server message.
                                        InvalidChat.goInvalidChat(XHThis, et_name.getText().toString(), pid, 2);
                                    } else {
                                        ViewHub.showShortToast(XHThis, response.getRetmsg());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    isClick = false;
                                }
                            }));
                } catch (JSONException e) {
                    isClick = false;
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * 临时处方 Doctor/saveTmpRecipe，返回带二维码的处方单
     */
    private void saveTmpRecipe() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    // Reuses the normal body and adds the fields the temporary endpoint reads
                    // separately.
                    JSONObject js = buildRecipeJson();
                    js.put("memberName", et_name.getText().toString().trim());
                    // Joins ids with commas and no trailing one; for example [3, 7, 12] becomes
                    // "3,7,12", and no diagnoses gives "".
                    StringBuilder ids = new StringBuilder();
                    for (Integer i : idsList) {
                        if (ids.length() > 0)
                            ids.append(",");
                        ids.append(i);
                    }
                    js.put("checkIds", ids.toString());
                    js.put("checkResults", checkResult);
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                            .saveTmpRecipe(toBody(js))
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<TmpRecipelBean>(XHThis, true, "提交中...") {
                                @Override
                                public void onNext(TmpRecipelBean response) {
                                    super.onNext(response);
                                    if (response != null) {
                                        // Marks the prescription saved so closing the QR sheet or
                                        // pressing back does not ask again.
                                        hasSave = true;
                                        showTmpRecipelDetailPop(response);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException)
                                        Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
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
     * Shows the returned temporary prescription full screen with its QR code; the sheet can be
     * sent to WeChat or saved as an image.
     */
    private void showTmpRecipelDetailPop(TmpRecipelBean response) {
        View layout = LayoutInflater.from(this).inflate(R.layout.pop_tmp_recipeldetail1, null);
        final PopupWindow share_window = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        View ll_popup = layout.findViewById(R.id.ll_popup);
        View sendtowx = layout.findViewById(R.id.sendtowx);
        View saveLocal = layout.findViewById(R.id.saveLocal);
        ImageView close = (ImageView) layout.findViewById(R.id.close);
        ImageView qrcode = (ImageView) layout.findViewById(R.id.code);
        ((TextView) layout.findViewById(R.id.tv1)).setText(response.getMemberName());
        ((TextView) layout.findViewById(R.id.tv2)).setText(response.getAge());
        ((TextView) layout.findViewById(R.id.tv3)).setText(response.getGender());
        ((TextView) layout.findViewById(R.id.tv4)).setText(response.getCheckResults());
        ((TextView) layout.findViewById(R.id.tv5)).setText(response.getDoctorName());
        ((TextView) layout.findViewById(R.id.tv6)).setText(response.getCreateTime());
        GlideUtls.glideCommonPhotos(XHThis, response.getQrcode(), qrcode);

        // Closing the sheet also finishes the screen, since the temporary prescription is
        // complete.
        close.setOnClickListener(v -> {
            share_window.dismiss();
            finish();
        });
        sendtowx.setVisibility(View.VISIBLE);
        sendtowx.setOnClickListener(v -> {
            if (FunctionHelper.isFastClick())
                return;
            // The bitmap is a fresh capture of the visible sheet, so sharing and saving show what
            // is on screen.
            Bitmap bitmap = ImageUtil.getViewBitmap(ll_popup);
            if (null != bitmap)
                sharePicToWeChat(bitmap);
        });
        saveLocal.setOnClickListener(v -> {
            Bitmap bitmap = ImageUtil.getViewBitmap(ll_popup);
            if (null == bitmap)
                return;
            // From Android 6 on, storage access is requested first; the image is not saved in that
            // tap, and the user must tap again after granting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(XHThis, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The same request code is checked in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(XHThis, FunctionHelper.getNeedPermission(6), 186);
            } else {
                ImageUtil.saveImageToGallery(XHThis, bitmap);
            }
        });
        share_window.setOutsideTouchable(true);
        // Dims the activity behind the popup; the dismiss listener restores full opacity.
        backgroundAlpha(0.7f);
        share_window.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        share_window.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 186) {
            if (FunctionHelper.isGrant(grantResults))
                Toast.makeText(XHThis, "授予权限成功，请重新操作", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(XHThis, "请授予存储权限后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the captured sheet as an image message to a single WeChat chat, with a scaled copy as
     * thumbnail.
     */
    private void sharePicToWeChat(Bitmap bitmap) {
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        // The source bitmap is recycled once the image object and thumbnail are built, so it must
        // not be used after this point.
        bitmap.recycle();
        msg.thumbData = ImageUtil.BitmapToByteArray(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time gives each share request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * 诊断转换 cm/switchPrescription，zx "X" 为西药
     */
    private void switchPrescriptionData(SwitchPrescriptionBean bean) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("zx", "X");
                    if (!StringUtil.isEmpty(bean.getName()))
                        jo.put("name", bean.getName());
                    if (!StringUtil.isEmpty(bean.getAge()))
                        jo.put("age", bean.getAge());
                    if (!StringUtil.isEmpty(bean.getGender()))
                        jo.put("gender", bean.getGender());
                    // Every non-empty id gets a trailing comma; for example "5" and "9" become
                    // "5,9,".
                    StringBuilder ids = new StringBuilder();
                    for (SwitchPrescriptionBean.DiagnosisBean d : bean.getDiagnosis()) {
                        if (!StringUtil.isEmpty(d.getId()))
                            ids.append(d.getId()).append(",");
                    }
                    jo.put("checkIds", ids.toString());
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                            .switchPrescription(toBody(jo))
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.<SwitchPrescriptionBean>handleResult())
                            .subscribeWith(new CommonSubscriber<SwitchPrescriptionBean>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(SwitchPrescriptionBean response) {
                                    super.onNext(response);
                                    if (response == null)
                                        return;
                                    // Server values override what goSwitch set, but empty ones
                                    // leave the fields as they are.
                                    setPatientInfo(response.getName(), response.getAge(), response.getGender());
                                    if (!ListUtils.isEmpty(response.getDiagnosis())) {
                                        List<MedicalDiseaseData> list = new ArrayList<>();
                                        for (SwitchPrescriptionBean.DiagnosisBean d : response.getDiagnosis()) {
                                            MedicalDiseaseData data = new MedicalDiseaseData();
                                            if (!StringUtil.isEmpty(d.getId()))
                                                data.setId(Integer.parseInt(d.getId()));
                                            data.setName(d.getName());
                                            list.add(data);
                                        }
                                        setDiagnosis(list);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException)
                                        Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * 重新开方：Doctor/recipeDruguse 复制原处方，得到新处方 id 后载入
     */
    private void copyRecipe() {
        // The server copies the original prescription; the loaded copy is then edited and saved
        // under the new id.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("recipe_id", recipeId);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .recipeDruguseDone(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<PatientXuDrugBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(PatientXuDrugBean bean) {
                                super.onNext(bean);
                                // Without a positive id in the response, recipeId keeps the
                                // original id and the original prescription is loaded instead.
                                if (bean != null && bean.getRecipeId() > 0)
                                    recipeId = String.valueOf(bean.getRecipeId());
                                new UnSendDetailTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), recipeId);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ApiException)
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * 处方初始化 Patient/InitialRecipeInfo {mid}
     */
    private class InitRecipeTask extends AsyncTask<String, String, String> {
        /**
         * Loads the patient's prescription defaults by patient id, then runs goSwitch so
         * switched-in data can override them.
         */
        PatientApi restApi = new PatientApi();

        @Override
        protected String doInBackground(String... params) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("mid", pid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return restApi.InitialRecipeInfoPost(obj.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                applyRecipeData(restApi.getRecipeData());
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            // Runs after both success and failure, so switched-in patient and diagnosis data is
            // still applied when the init call fails.
            goSwitch();
            super.onPostExecute(result);
        }
    }

    /**
     * 临时处方初始化 Doctor/initialTmpRecipe：编号和时间
     */
    private class InitTmpRecipeTask extends AsyncTask<String, String, String> {
        /**
         * Temporary prescriptions only receive a number and creation time; there is no patient or
         * drug data to apply.
         */
        DoctorApi restApi = new DoctorApi();

        @Override
        protected String doInBackground(String... params) {
            return restApi.initialTmpRecipeGet();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                RecipeData data = restApi.getRecipeData();
                if (data != null) {
                    code = data.getCode();
                    tv_code.setText("编号：" + (StringUtil.isEmpty(code) ? "" : code));
                    tv_time.setText("时间：" + (StringUtil.isEmpty(data.getCreateTime()) ? "" : data.getCreateTime()));
                }
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            goSwitch();
            super.onPostExecute(result);
        }
    }

    /**
     * 已保存未发送的处方 Doctor/UnSendRecipeDetail?recipe_id=
     */
    private class UnSendDetailTask extends AsyncTask<String, String, String> {
        /**
         * Loads a stored but unsent prescription by id into the page and the shared maps.
         */
        PatientApi restApi = new PatientApi();

        @Override
        protected String doInBackground(String... params) {
            return restApi.getUnSendRecipeDetailByRecipeId(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                applyRecipeData(restApi.getRecipeData());
                // Set after applyRecipeData because filling the name and age fields fires the
                // watcher, which would otherwise leave freshly loaded data marked unsaved.
                hasSave = true;
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    // ---------------- 续方 ----------------

    private List<XufangData> xufangList = new ArrayList<>();
    private XufangAdapter xufangAdapter;
    /**
     * Last page loaded successfully; "more" asks for the page after it, so a failed page is
     * requested again on the next tap.
     */
    private int xufangPage = 1;

    /**
     * 患者以往的处方（Doctor/xufangItems），点"续方"把其中的药品加入本处方
     */
    private void showXufangPopWindow() {
        // Each opening builds a new popup and adapter over the shared list and loads page 1.
        View popupView = LayoutInflater.from(this).inflate(R.layout.room_recommend_activity_list_pop, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        ((TextView) popupView.findViewById(R.id.tv_pop_title)).setText("历史处方");
        ListView lv_pop = popupView.findViewById(R.id.lv_pop);
        TextView tv_pop_empty = popupView.findViewById(R.id.tv_pop_empty);
        TextView tv_pop_more = popupView.findViewById(R.id.tv_pop_more);
        popupView.findViewById(R.id.tv_pop_close).setOnClickListener(v -> popupWindow.dismiss());

        xufangList.clear();
        xufangAdapter = new XufangAdapter(XHThis, xufangList);
        xufangAdapter.setItemClickListener(position -> {
            // Dismisses first, then loads the chosen prescription's drugs into this one by its
            // recipe id.
            popupWindow.dismiss();
            new RecipeDruguseTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(),
                    xufangList.get(position).getRecipeId());
        });
        lv_pop.setAdapter(xufangAdapter);
        tv_pop_more.setOnClickListener(v -> new XufangGetTask(tv_pop_empty, tv_pop_more, xufangPage + 1)
                .executeOnExecutor(BWApplication.getInstance().getExecutorService()));
        new XufangGetTask(tv_pop_empty, tv_pop_more, 1).executeOnExecutor(BWApplication.getInstance().getExecutorService());

        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Fetches one page of the patient's earlier prescriptions into xufangList, updating the popup
     * views passed in.
     */
    private class XufangGetTask extends AsyncTask<String, String, String> {
        DoctorApi restApi = new DoctorApi();
        TextView emptyTv, moreTv;
        int page;

        XufangGetTask(TextView emptyTv, TextView moreTv, int page) {
            this.emptyTv = emptyTv;
            this.moreTv = moreTv;
            this.page = page;
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.getXuFangList(pid, page, "");
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                // The page counter advances only after a successful load; page 1 replaces the
                // list, later pages append to it.
                xufangPage = page;
                if (page == 1)
                    xufangList.clear();
                xufangList.addAll(restApi.getXufangList());
                xufangAdapter.notifyDataSetChanged();
                // The "more" button shows only while the server reports another page.
                moreTv.setVisibility(restApi.hasNextPage() ? View.VISIBLE : View.GONE);
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            // The empty label reflects the whole accumulated list, so a failed later page keeps
            // earlier rows and hides it.
            emptyTv.setVisibility(xufangList.isEmpty() ? View.VISIBLE : View.GONE);
            super.onPostExecute(result);
        }
    }

    /**
     * 续方药品 Patient/recipeDruguse：未选过的套餐和单品加入共享选择表
     */
    private class RecipeDruguseTask extends AsyncTask<String, String, String> {
        /**
         * Loads the chosen earlier prescription's drugs; the drugs added to the shared maps appear
         * through the rebuild.
         */
        PatientApi restApi = new PatientApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            // Passes the patient id, the chosen recipe id and "0".
            return restApi.recipeDruguseGet(pid, params[0], "0");
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            if (result.equals("Request Success")) {
                // Marks the result unsaved and rebuilds, so renewed drugs show up with the updated
                // total.
                hasSave = false;
                rebuildDrugList();
            } else {
                Toast.makeText(XHThis, result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    // ---------------- 营销套餐 ----------------

    private List<MarketingBean> marketList = new ArrayList<>();

    /**
     * 门店营销套餐 Drug/MarketingActivity
     */
    private void getMarketList() {
        // Fetches the marketing packages and opens the selection popup with them.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .MarketingActivity("1", "50", "")
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<MarketingBean>>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(List<MarketingBean> list) {
                                super.onNext(list);
                                marketList.clear();
                                if (!ListUtils.isEmpty(list))
                                    marketList.addAll(list);
                                showMarketPopWindow();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // A NullPointerException is treated as "no packages": the popup
                                // opens with its empty label instead of showing an error.
                                if (e instanceof NullPointerException) {
                                    marketList.clear();
                                    showMarketPopWindow();
                                } else if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    /**
     * Lists packages without paging; picking one opens the package editor, and this screen
     * rebuilds when it returns OK.
     */
    private void showMarketPopWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.room_recommend_activity_list_pop, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        ((TextView) popupView.findViewById(R.id.tv_pop_title)).setText("营销套餐");
        ListView lv_pop = popupView.findViewById(R.id.lv_pop);
        popupView.findViewById(R.id.tv_pop_more).setVisibility(View.GONE);
        popupView.findViewById(R.id.tv_pop_empty).setVisibility(marketList.isEmpty() ? View.VISIBLE : View.GONE);
        popupView.findViewById(R.id.tv_pop_close).setOnClickListener(v -> popupWindow.dismiss());
        RecomendMarketAdapter adapter = new RecomendMarketAdapter(XHThis, marketList);
        RecomendMarketAdapter.OnItemClickLister lister = new RecomendMarketAdapter.OnItemClickLister() {
            // Tapping a row and its add button both open the same editor.
            @Override
            public void onItemClick(int entId) {
                openMarket(entId);
            }

            @Override
            public void onClickAdd(int entId) {
                openMarket(entId);
            }

            // The int from the adapter is used as an index into marketList.
            private void openMarket(int position) {
                popupWindow.dismiss();
                Intent intent = new Intent(XHThis, EditMarketAty.class);
                intent.putExtra("id", marketList.get(position).getId());
                startActivityForResult(intent, MARKET_RESULT);
            }
        };
        adapter.setOnItemClickLister(lister);
        lv_pop.setAdapter(adapter);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
    }

    // ---------------- 提示与库存弹窗 ----------------

    private void showTipPopWindow(String content, Runnable onOk) {
        // Returns without showing anything once the activity is finishing or destroyed, since the
        // popup would have no live window to attach to.
        if (XHThis == null || XHThis.isDestroyed() || XHThis.isFinishing())
            return;
        View layout = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
        final PopupWindow popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        TextView tv_item_ok = (TextView) layout.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) layout.findViewById(R.id.tv_item_cancel);
        ((TextView) layout.findViewById(R.id.tv_content)).setText(content);
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        tv_item_cancel.setTextColor(Color.parseColor("#333333"));
        // The popup is dismissed before the action runs, so actions that finish the screen do not
        // leave it attached.
        tv_item_ok.setOnClickListener(v -> {
            popupWindow.dismiss();
            onOk.run();
        });
        tv_item_cancel.setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.setOutsideTouchable(true);
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Turns each out-of-stock entry into a DrugData carrying its warehouses and available
     * quantities, which is the form NoStocksAdapter displays.
     */
    private void showNoStocksPopWindow(List<StockCheckBean.DrugStocksBean> drugStocks) {
        List<DrugData> mDList = new ArrayList<>();
        if (drugStocks != null) {
            for (StockCheckBean.DrugStocksBean drugStockBean : drugStocks) {
                DrugData drugData = new DrugData();
                drugData.setCommonName(drugStockBean.getDrugCommonName());
                drugData.setDrugName(drugStockBean.getDrugName());
                List<StoreHouseBean> storeList = new ArrayList<>();
                // A drug with no stock list still gets a row, with an empty warehouse list.
                if (drugStockBean.getStocks() != null) {
                    for (StockCheckBean.DrugStocksBean.StocksBean stocksBean : drugStockBean.getStocks()) {
                        StoreHouseBean bean = new StoreHouseBean();
                        bean.setWarehouseName(stocksBean.getWarehouseName());
                        bean.setAvailableQty(stocksBean.getQuantity());
                        storeList.add(bean);
                    }
                }
                drugData.setStocks(storeList);
                mDList.add(drugData);
            }
        }
        View view = LayoutInflater.from(XHThis).inflate(R.layout.pop_nostocks, null);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ListView dataListView = (ListView) view.findViewById(R.id.data_xlv);
        dataListView.setAdapter(new NoStocksAdapter(XHThis, mDList));
        view.findViewById(R.id.tv_item_ok).setOnClickListener(v -> pop.dismiss());
        pop.setBackgroundDrawable(new ColorDrawable(0x33000000));
        pop.setOutsideTouchable(true);
        backgroundAlpha(0.7f);
        pop.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        pop.setOnDismissListener(() -> backgroundAlpha(1f));
    }

    /**
     * Builds one row per drug whose stock differs between warehouses: a display name plus the
     * warehouse names involved.
     */
    private void showDiffStocksPopWindow(List<StockCheckBean.DrugStocksBean> drugStocks) {
        List<DiffStocksBean> mlist = new ArrayList<>();
        if (drugStocks != null) {
            for (StockCheckBean.DrugStocksBean stocksBean : drugStocks) {
                DiffStocksBean diff = new DiffStocksBean();
                String name = StringUtil.isEmpty(stocksBean.getDrugName()) ? "" : stocksBean.getDrugName();
                // Name "A" with common name "B" gives "A(B)"; with no name it gives "B"; with no
                // common name it gives "A".
                String drugName = StringUtil.isEmpty(stocksBean.getDrugCommonName()) ? name
                        : name.isEmpty() ? stocksBean.getDrugCommonName() : name + "(" + stocksBean.getDrugCommonName() + ")";
                // Two spaces separate name and standard; a null standard leaves the trailing
                // spaces.
                diff.setDrugName(drugName + "  " + (stocksBean.getDrugStandard() == null ? "" : stocksBean.getDrugStandard()));
                StringBuilder stocksName = new StringBuilder();
                if (stocksBean.getStocks() != null) {
                    for (StockCheckBean.DrugStocksBean.StocksBean bean : stocksBean.getStocks()) {
                        // Blank warehouse names are skipped and the rest joined by "/", so
                        // ["North", "", "South"] gives "North/South".
                        if (StringUtil.isEmpty(bean.getWarehouseName()))
                            continue;
                        if (stocksName.length() > 0)
                            stocksName.append("/");
                        stocksName.append(bean.getWarehouseName());
                    }
                }
                diff.setStockName(stocksName.toString());
                mlist.add(diff);
            }
        }
        View view = LayoutInflater.from(XHThis).inflate(R.layout.pop_diffstocks, null);
        // Unlike the out-of-stock popup, this one wraps its content height.
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView dataListView = (ListView) view.findViewById(R.id.listview);
        dataListView.setAdapter(new DiffStocksAdapter(XHThis, mlist));
        view.findViewById(R.id.tv_item_ok).setOnClickListener(v -> pop.dismiss());
        pop.setBackgroundDrawable(new ColorDrawable(0x33000000));
        pop.setOutsideTouchable(true);
        backgroundAlpha(0.7f);
        pop.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        pop.setOnDismissListener(() -> backgroundAlpha(1f));
    }
}
