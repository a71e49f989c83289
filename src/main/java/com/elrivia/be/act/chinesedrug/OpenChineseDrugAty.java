/*
 * Screen for composing an herbal prescription for one patient. It loads an existing or new recipe
 * from the server and shows patient details, diagnoses, dosage form, pharmacy, herbs and a fee
 * breakdown, then lets the doctor save, send, delete or store it as common, or, in temporary mode,
 * turn it into a QR-code recipe. Intent extras seed the fields first; initialRecipe or
 * initialTmpRecipe then fill the screen, and later edits move the hasSave and hasChange flags that
 * changeSaveOrSendUI turns into the main button's label. Changing herbs, form or pharmacy runs
 * getMedicineStock, whose reply starts calculationBill and maxDosage, so stock, fees and dose
 * warnings follow the herb list. recipeUseInfo carries usage settings and patient fields to and
 * from the add, edit and diagnosis screens this one opens.
 */
package com.elrivia.be.act.chinesedrug;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.lib.common.xlistview.XListView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.R;
import com.elrivia.be.act.chinesedrug.adapter.CnDrugRemarkAdapter;
import com.elrivia.be.act.chinesedrug.adapter.DrugRoomInfoAdapter;
import com.elrivia.be.act.chinesedrug.adapter.DrugTypeAdapter;
import com.elrivia.be.act.chinesedrug.adapter.ChinaGvDrugAdapter;
import com.elrivia.be.act.chinesedrug.model.CalculationBean;
import com.elrivia.be.act.chinesedrug.model.ChinaInfoRecipeBean;
import com.elrivia.be.act.chinesedrug.model.ChinaMedicineBean;
import com.elrivia.be.act.chinesedrug.model.ChinaRecipeDetail;
import com.elrivia.be.act.chinesedrug.model.CnDrugRemark;
import com.elrivia.be.act.chinesedrug.model.CnDrugUseMethodBean;
import com.elrivia.be.act.chinesedrug.model.DrugTypeBean;
import com.elrivia.be.act.chinesedrug.model.PharmacyBean;
import com.elrivia.be.act.chinesedrug.model.SendCnDrugResultBean;
import com.elrivia.be.act.chinesedrug.model.SwitchPrescriptionBean;
import com.elrivia.be.act.index.RoomRecommendActivity;
import com.elrivia.be.act.tmprecipel.bean.TmpInitBean;
import com.elrivia.be.act.tmprecipel.bean.TmpRecipelBean;
import com.elrivia.be.activity.ClinicalDiagnosisActivity;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.ChatUtls;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.di.http.response.PinHuoResponse;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.hyphenate.chatui.runtimepermissions.PermissionsManager;
import com.elrivia.be.hyphenate.chatui.utils.InvalidChat;
import com.elrivia.be.presenter.data.MedicalDiseaseData;
import com.elrivia.be.presenter.data.UserData;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.GlideUtls;
import com.elrivia.be.utils.ImageUtil;
import com.elrivia.be.utils.InputUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.wheelview.adapter.ChangeDatePopwindow;
import com.elrivia.be.widget.GridViewForScrollView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding all state for the prescription being edited. It is its own click listener, so
 * findViews registers the clickable views with this, and onClick switches on the view id.
 */
public class OpenChineseDrugAty extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle to the live screen. It is set in onCreate and cleared in onDestroy only while
     * it still points at this instance, so an older instance finishing late does not wipe a newer
     * one's reference.
     */
    public static OpenChineseDrugAty mInstance;

    private TextView title, doctername, untilday, et_sex, et_bed, tv1, tv2, tv3, tv4, unitname, tv_money1, tv_money2, tv_money3, tv_money4, tv_money5, tv_money6, dh_tv1, dh_tv2
            , tv_result1, tv_result2, tv_result3;
    TextView maxtips;
    private TextView input_remark;
    private LinearLayout line_remark, tab_charge, tab_free,
            ll_beds;
    LinearLayout tab_yes, tab_no;
    private RelativeLayout back, rl_gravida;
    private View view_gravida;
    private TextView adddrug, saverecipe, savetocommon, seldrughouse, editdrug, opendrug;
    private ImageView iv_free, iv_charge, iv_drugunit, iv_yes, iv_no;
    private LinearLayout drugmode, maxtipsmode, line_until;
    private EditText et_name, et_age, input_make;
    private RelativeLayout tips;
    private GridViewForScrollView gv_drug;
    ChinaGvDrugAdapter adapter;
    List<ChinaInfoRecipeBean.CmRcdResultsBean> historyList = new ArrayList<>();
    List<ChinaMedicineBean> drugList = new ArrayList<>();
    private boolean isSaveToCommonAdvice = false;
    List<CnDrugRemark> remarkList = new ArrayList<>();
    ListView lv_type, lv_house;
    private int isGravida;
    private boolean isShowRight;
    private boolean isTmp;
    /**
     * The names and ids are comma-separated and paired by position. onCreate and
     * selHistoryCheckResult split them into selectList and idsList, and onActivityResult and
     * switchPrescriptionData rebuild them from those lists.
     */
    private String checkResult = "";//临床诊断文本
    private String checkResultIds = "";//临床诊断id串
    /**
     * Holds usage settings (decoction, internal or external use, dose count, daily use) and a
     * snapshot of the patient fields. It travels as an intent extra to the add, edit and diagnosis
     * screens. finish() nulls it, and many handlers recreate it when they find it null.
     */
    CnDrugUseMethodBean recipeUseInfo;//处方其他信息
    /**
     * The bottom popup for picking dosage form and pharmacy. The pharmacy list callback dismisses
     * it once a pharmacy is chosen.
     */
    PopupWindow dhPopupWindow;
    InputFilter inputFilter;
    /**
     * Dosage form code: 0 is decoction pieces, 1 granules and 2 paste, matching the labels in
     * changePharmacyUI. Form 2 leaves doses out of the stock and bill requests. Only form 0 sends
     * decoctingDesignated.
     */
    private int formType;
    private String pharmacyId;
    private String pharmacyName;
    private int msgId = 0;
    /**
     * Also sent as an integer visitId when saving, and passed on as itemId when switching to
     * RoomRecommendActivity.
     */
    private String visitId = ""; // 接诊id
    /**
     * Set when this screen is opened from the switch flow. After the initial load, goSwitch copies
     * the bean's patient fields over the loaded ones and, if it has diagnoses, asks the server to
     * map them.
     */
    private boolean isSwitch;
    SwitchPrescriptionBean switchPrescriptionBean;

    XListView listView;
    LinearLayout line_saveaddvice;
    ImageView iv_saveaddvice;
    EditText docter_advice;
    PopupWindow popupWindow;
    CnDrugRemarkAdapter cnDrugRemarkAdapter;
    private String status, medicalId;
    /**
     * Together these choose the main button's label. changeSaveOrSendUI shows Save unless the
     * recipe is saved and unchanged, in which case it shows Send prescription.
     */
    private boolean hasSave = false, hasChange = false;
    /**
     * Baselines from the last load or save. MyTextWatcher compares the current field texts with
     * these to decide whether the recipe has unsaved changes.
     */
    private String nameTmp = "", ageTmp = "", sexTmp = "", remarkTmp = "", makeTmp = "";
    /**
     * The form picked in the left list of the pharmacy popup. It is copied into formType only when
     * a pharmacy is then picked in the right list, so closing the popup after picking only a form
     * keeps the old form.
     */
    private int formTypeTMP;
    /**
     * recipeId is replaced by the id the server returns after a save, and send and delete use it.
     * commonRecipeId keeps the id returned by saving as common.
     */
    private String recipeId, memberId, commonRecipeId = "";
    /**
     * Defaults to -1 when not passed. For a recipe that opens as saved, refreshDrugUI shows Save
     * as common for states 0 and 1 and Delete prescription for any other value.
     */
    private int sendedState;
    /**
     * Integer diagnosis ids. The save requests refuse to run while it is empty and join it with
     * commas for checkIds.
     */
    List<Integer> idsList = new ArrayList<>();
    /**
     * Diagnoses with both name and id. They are handed to the diagnosis picker and copied into the
     * switch bean by getSwitchBean.
     */
    private List<MedicalDiseaseData> selectList = new ArrayList<>();
    /**
     * fromEdit makes initData keep the intent's values instead of the server's. isFromImXf keeps
     * medicalId out of save requests. isReedit keeps recipeId out of saveOrUpdateRp and stops
     * refreshDrugUI from treating the recipe as saved.
     */
    private boolean fromEdit = false, isFromImXf, isReedit;
    /**
     * Sent as quantityVisible 1 or 0. Toggled by iv_drugunit.
     */
    private boolean isShowDrugUnit;
    /**
     * Number of days before the medicine runs out, kept as a numeric string such as "3". It
     * defaults to 3, and initData turns a server value of 0 into 3. It is sent as daysBefore only
     * while freeType is not -1.
     */
    private String myday = "3";

    /**
     * Granule-only hints. changeTipsKeli shows the first when formType is 1 with no herbs and the
     * second when formType is 1 with herbs.
     */
    private TextView kelitips;
    private TextView kelitipshasdrug;
    /**
     * Pixel height of the delete-advice popup. It also offsets that popup upward so it sits above
     * the long-pressed row.
     */
    private int menuPopHeight = 120;
    /**
     * Continuation choice: -1 means none, 0 free and 1 charged. Tapping the selected tab again
     * returns to -1. Saves map it to chargeable false or true (omitted for -1), and temporary
     * saves map -1, 0, 1 to continuationType 0, 1, 2.
     */
    private int freeType = -1;
    /**
     * Built by showSelDrugHouseWindow with one entry per drugHouseList element, in the same order.
     * The form adapter callback uses its index straight into drugHouseList.
     */
    List<DrugTypeBean> typeList = new ArrayList<>();
    DrugTypeAdapter drugTypeAdapter;
    /**
     * Pharmacies of the form currently highlighted in the popup. It is refilled from drugHouseList
     * whenever a form is picked.
     */
    List<PharmacyBean.PharmaciesBean> houseList = new ArrayList<>();
    DrugRoomInfoAdapter roomInfoAdapter;
    List<PharmacyBean> drugHouseList = new ArrayList<>();
    /**
     * Latest fee calculation from the server. It stays null until initData or calculationBill
     * supplies one, and the fee editor and saveOrUpdateRp refuse to run without it.
     */
    private CalculationBean bill;
    /**
     * Both are decimal strings. initMoney resets them to the bill's values, the fee editor
     * overwrites them, and the save requests send them inside bill in place of the server's
     * figures.
     */
    private String lastDocterProfit = "";//上次的医生医事服务费
    private String lasthzMoneyTotal = "";//上次的优惠金额

    /**
     * Scratch copies that initMoney fills with the bill's service fee and discount before
     * formatting them.
     */
    String money1, money2, money3, money4, money5, money6;

    /**
     * Value received in initData and echoed back unchanged as code in both save requests.
     */
    private String code = "";
    /**
     * Recomputed in changeSaveOrSendUI: true while the recipe still needs saving.
     */
    private boolean saveFlag = true;
    /**
     * Share client created in onCreate and used only by sharePicToWeChat.
     */
    IWXAPI wxApi = null;
    /**
     * Edge length in pixels of the square thumbnail attached to shared images.
     */
    private int THUMB_SIZE = 96;
    /**
     * Picker for the reminder lead time, filled with the 30 entries of dayList.
     */
    ChangeDatePopwindow untilDayDialog;

    /**
     * Entries of the form "提前N天" for N from 1 to 30. selUntilDay strips the prefix and suffix back
     * to the number, and getNowPos maps myday back to an index.
     */
    List<String> dayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews runs further down, or every findViewById would
        // return null.
        super.setContentView(R.layout.aty_openchinesedrug);
        mInstance = this;
        // Creates the share client and registers the app id, so sharePicToWeChat can send requests
        // later.
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");

        // Shared filter for the patient name and the production notes. If the inserted text
        // contains a character from the emoji surrogate ranges or the U+2600–U+27FF symbol block,
        // the whole insertion is dropped (return "") and a toast is shown. Returning null accepts
        // the input unchanged.
        inputFilter = new InputFilter() {
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    ViewHub.showToast(XHThis, "不支持输入表情等符号哦");
                    return "";
                }
                return null;
            }
        };

        // The switch bean is read only when isSwitch is set, so goSwitch finds it null otherwise
        // and does nothing.
        isSwitch = getIntent().getBooleanExtra("isSwitch", false);
        if (isSwitch)
            switchPrescriptionBean = (SwitchPrescriptionBean) getIntent().getSerializableExtra("switchBean");

        // Builds the 30 lead-time labels. Example: i = 7 gives "提前7天", which selUntilDay later
        // turns back into myday "7".
        dayList.clear();
        for (int i = 1; i <= 30; i++)
            dayList.add("提前" + i + "天");
        untilDayDialog = new ChangeDatePopwindow(XHThis, dayList);

        drugList.clear();
        // The herb list handed over by the add or edit screens. When it is absent or empty,
        // drugList stays empty until the server load fills it.
        Serializable list = getIntent().getSerializableExtra("drugList");
        if (list != null) {
            List<ChinaMedicineBean> list1 = (List) list;
            if (!ListUtils.isEmpty(list1))
                drugList.addAll(list1);
        }

        // A usage bean from the intent restores continuation, pregnancy, mode flags, lead days and
        // unit visibility. Without one, a fresh bean is made, isTmp and isShowRight come from
        // plain extras, and freeType, isGravida and myday keep their defaults of -1, 0 and "3".
        Serializable recipeInfo = getIntent().getSerializableExtra("recipeUseInfo");
        if (recipeInfo != null) {
            recipeUseInfo = (CnDrugUseMethodBean) recipeInfo;
            freeType = recipeUseInfo.getFreeType();
            isGravida = recipeUseInfo.getGravida();
            isShowRight = recipeUseInfo.isShowRight();
            isTmp = recipeUseInfo.isTmp();
            myday = recipeUseInfo.getMyDay();
            isShowDrugUnit = recipeUseInfo.isShowDrugUnit();
        } else {
            recipeUseInfo = new CnDrugUseMethodBean();
            isTmp = getIntent().getBooleanExtra("isTmp", false);
            isShowRight = getIntent().getBooleanExtra("isShowRight", false);
        }
        checkResult = getIntent().getStringExtra("checkResult");
        checkResultIds = getIntent().getStringExtra("checkResultIds");
        // Rebuilds the diagnosis lists only when both strings are present. Names drive the loop,
        // and a name without a matching id gets id 0. Example: names "A,B,C" with ids "5,7" give
        // (A,5), (B,7), (C,0) and idsList [5,7]. A non-numeric id makes Integer.parseInt throw.
        if (!StringUtil.isEmpty(checkResultIds) && !StringUtil.isEmpty(checkResult)) {
            selectList.clear();
            idsList.clear();
            String[] idstr = checkResultIds.split(",");
            String[] nass = checkResult.split(",");
            for (int i = 0; i < nass.length; i++) {
                MedicalDiseaseData bean = new MedicalDiseaseData();
                bean.setName(nass[i]);
                if (i >= idstr.length)
                    bean.setId(0);
                else
                    bean.setId(Integer.parseInt(idstr[i]));
                selectList.add(bean);
            }
            // idsList takes only the non-empty id pieces, so it can be shorter than selectList, as
            // in the example above.
            for (String s : idstr)
                if (!StringUtil.isEmpty(s))
                    idsList.add(Integer.parseInt(s));

        }

        // formTypeTMP starts equal to formType so the pharmacy popup begins on the current form.
        formType = getIntent().getIntExtra("formType", 0);
        formTypeTMP = formType;
        // The -1 default matters in refreshDrugUI, where a saved recipe with any state other than
        // 0 or 1 shows the delete button.
        sendedState = getIntent().getIntExtra("sended", -1);
        fromEdit = getIntent().getBooleanExtra("fromEdit", false);

        memberId = getIntent().getStringExtra("pid");
        recipeId = getIntent().getStringExtra("recipeId");
        pharmacyId = getIntent().getStringExtra("pharmacyId");
        pharmacyName = getIntent().getStringExtra("pharmacyName");
        status = getIntent().getStringExtra("status");
        isFromImXf = getIntent().getBooleanExtra("isFromImXf", false);
        isReedit = getIntent().getBooleanExtra("isReedit", false);
        medicalId = getIntent().getStringExtra("medicalId");
        msgId = getIntent().getIntExtra("msgId", 0);
        visitId = getIntent().getStringExtra("itemId");

        // Picking a form in the popup marks it alone as selected and remembers it in formTypeTMP.
        // It then shows that form's pharmacies (same index in drugHouseList) and scrolls the
        // pharmacy list to the top. formType itself is not changed here.
        drugTypeAdapter = new DrugTypeAdapter(XHThis, typeList);
        drugTypeAdapter.setSelistner(new DrugTypeAdapter.Selistner() {
            @Override
            public void sel(int i) {
                for (DrugTypeBean typeBean : typeList)
                    typeBean.setSelect(false);
                typeList.get(i).setSelect(true);
                drugTypeAdapter.notifyDataSetChanged();
                formTypeTMP = typeList.get(i).getType();
                houseList.clear();
                houseList.addAll(drugHouseList.get(i).getPharmacies());
                roomInfoAdapter.notifyDataSetChanged();
                lv_house.setSelection(0);
            }
        });
        // Picking a pharmacy commits the pending form and the pharmacy and closes the popup. It
        // then clears the daily-use text, so the save checks ask for it again, and refreshes the
        // labels and stock for the new pharmacy.
        roomInfoAdapter = new DrugRoomInfoAdapter(XHThis, houseList);
        roomInfoAdapter.setSelListiner(new DrugRoomInfoAdapter.SelListiner() {
            @Override
            public void sel(int i) {
                pharmacyId = String.valueOf(houseList.get(i).getPharmacyId());
                pharmacyName = houseList.get(i).getPharmacyName();
                formType = formTypeTMP;
                if (dhPopupWindow != null) {
                    dhPopupWindow.dismiss();
                }
                if (recipeUseInfo == null)
                    recipeUseInfo = new CnDrugUseMethodBean();
                recipeUseInfo.setDayUse("");
                tv4.setText(recipeUseInfo.getDayUse());
                changeDrugRoomUI();
                changeTipsKeli();
            }
        });
        // findViews applies inputFilter, isShowRight, freeType, myday, isGravida and
        // isShowDrugUnit to the views, so it must run after they are set above.
        findViews();


        // Temporary mode hides the history-diagnosis row, labels the main button "生成二维码" (generate
        // QR code) and loads through initialTmpRecipe. Normal mode labels it "保存" (save) and loads
        // through initialRecipe. onClick relies on these exact labels.
        if (isTmp) {
            ll_beds.setVisibility(View.GONE);
            saverecipe.setText("生成二维码");
            title.setText("临时处方");
            initialTmpRecipe();
        } else {
            ll_beds.setVisibility(View.VISIBLE);
            saverecipe.setText("保存");
            title.setText("推荐用药");
            initialRecipe();
        }


    }

    /**
     * Runs after the initial load so the switch bean's non-empty name, age and gender overwrite
     * what the server filled in. Diagnoses are not copied directly but resolved through
     * switchPrescriptionData.
     */
    private void goSwitch() {
        if (isSwitch && switchPrescriptionBean != null) {
            if (!StringUtil.isEmpty(switchPrescriptionBean.getName()))
                et_name.setText(switchPrescriptionBean.getName());
            if (!StringUtil.isEmpty(switchPrescriptionBean.getAge()))
                et_age.setText(switchPrescriptionBean.getAge());
            if (!StringUtil.isEmpty(switchPrescriptionBean.getGender()))
                et_sex.setText(switchPrescriptionBean.getGender());
            if (!ListUtils.isEmpty(switchPrescriptionBean.getDiagnosis()))
                switchPrescriptionData(switchPrescriptionBean);
        }
    }

    /**
     * Only granules (formType 1) show a hint. The empty-list hint goes INVISIBLE and keeps its
     * space, while the has-herbs hint goes GONE.
     */
    private void changeTipsKeli() {
        kelitips.setVisibility(ListUtils.isEmpty(drugList) && formType == 1 ? View.VISIBLE : View.INVISIBLE);
        kelitipshasdrug.setVisibility(!ListUtils.isEmpty(drugList) && formType == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called after a new pharmacy is chosen. Stock is re-queried only when there are herbs, and
     * that reply in turn recalculates the bill.
     */
    private void changeDrugRoomUI() {
        changePharmacyUI();
        if (!ListUtils.isEmpty(drugList))
            getMedicineStock();
    }

    private void findViews() {
        untilday = findViewById(R.id.untilday);
        line_until = findViewById(R.id.line_until);
        kelitips = findViewById(R.id.kelitips);
        kelitipshasdrug = findViewById(R.id.kelitipshasdrug);
        title = (TextView) findViewById(R.id.title);
        doctername = (TextView) findViewById(R.id.doctername);
        back = (RelativeLayout) findViewById(R.id.back);
        adddrug = (TextView) findViewById(R.id.adddrug);
        drugmode = (LinearLayout) findViewById(R.id.drugmode);
        saverecipe = (TextView) findViewById(R.id.saverecipe);
        savetocommon = (TextView) findViewById(R.id.savetocommon);
        maxtips = (TextView) findViewById(R.id.maxtips);
        maxtipsmode = (LinearLayout) findViewById(R.id.maxtipsmode);
        et_name = (EditText) findViewById(R.id.et_name);
        et_age = (EditText) findViewById(R.id.et_age);
        et_sex = (TextView) findViewById(R.id.et_sex);
        et_bed = (TextView) findViewById(R.id.et_bed);
        rl_gravida = (RelativeLayout) findViewById(R.id.rl_gravida);
        view_gravida = findViewById(R.id.view_gravida);
        tab_yes = (LinearLayout) findViewById(R.id.tab_yes);
        tab_no = (LinearLayout) findViewById(R.id.tab_no);
        iv_yes = (ImageView) findViewById(R.id.iv_yes);
        iv_no = (ImageView) findViewById(R.id.iv_no);
        iv_drugunit = (ImageView) findViewById(R.id.iv_drugunit);
        tab_yes.setOnClickListener(this);
        tab_no.setOnClickListener(this);
        iv_drugunit.setOnClickListener(this);
        line_until.setOnClickListener(this);
        tv_result1 = (TextView) findViewById(R.id.tv_result1);
        tv_result2 = (TextView) findViewById(R.id.tv_result2);
        tv_result3 = (TextView) findViewById(R.id.tv_result3);
        ll_beds = (LinearLayout) findViewById(R.id.ll_beds);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        unitname = (TextView) findViewById(R.id.unitname);
        dh_tv1 = (TextView) findViewById(R.id.dh_tv1);
        dh_tv2 = (TextView) findViewById(R.id.dh_tv2);
        input_remark = (TextView) findViewById(R.id.input_remark);
        line_remark = (LinearLayout) findViewById(R.id.line_remark);
        input_make = (EditText) findViewById(R.id.input_make);
        // The same filter instance serves both fields. It keeps no per-field state, so sharing it
        // is harmless.
        et_name.setFilters(new InputFilter[]{inputFilter});
        input_make.setFilters(new InputFilter[]{inputFilter});

        // Only these three views are watched. Each watcher still compares all five fields,
        // including sex and remark, when it fires.
        et_name.addTextChangedListener(new MyTextWatcher());
        et_age.addTextChangedListener(new MyTextWatcher());
        input_make.addTextChangedListener(new MyTextWatcher());

        input_remark.setOnClickListener(this);
        line_remark.setOnClickListener(this);
        editdrug = (TextView) findViewById(R.id.editdrug);
        tips = (RelativeLayout) findViewById(R.id.tips);
        tab_charge = (LinearLayout) findViewById(R.id.tab_charge);
        tab_free = (LinearLayout) findViewById(R.id.tab_free);
        iv_free = (ImageView) findViewById(R.id.iv_free);
        iv_charge = (ImageView) findViewById(R.id.iv_charge);
        opendrug = (TextView) findViewById(R.id.opendrug);

        seldrughouse = (TextView) findViewById(R.id.seldrughouse);
        tv_money1 = (TextView) findViewById(R.id.tv_money1);
        tv_money2 = (TextView) findViewById(R.id.tv_money2);
        tv_money3 = (TextView) findViewById(R.id.tv_money3);
        tv_money4 = (TextView) findViewById(R.id.tv_money4);
        tv_money5 = (TextView) findViewById(R.id.tv_money5);
        tv_money6 = (TextView) findViewById(R.id.tv_money6);

        tips.setOnClickListener(this);
        tab_charge.setOnClickListener(this);
        tab_free.setOnClickListener(this);
        back.setOnClickListener(this);
        adddrug.setOnClickListener(this);
        saverecipe.setOnClickListener(this);
        savetocommon.setOnClickListener(this);
        seldrughouse.setOnClickListener(this);
        editdrug.setOnClickListener(this);
        tv_money1.setOnClickListener(this);

        opendrug.setOnClickListener(this);
        et_bed.setOnClickListener(this);
        tv_result1.setOnClickListener(this);
        tv_result2.setOnClickListener(this);
        tv_result3.setOnClickListener(this);
        et_sex.setOnClickListener(this);

        gv_drug = (GridViewForScrollView) findViewById(R.id.gv_drug);
        adapter = new ChinaGvDrugAdapter(XHThis, drugList);
        gv_drug.setAdapter(adapter);
        // The doctor label falls back to an empty name when no user data is loaded.
        UserData data = BWApplication.getInstance().getUserData();
        String name = "";
        if (data != null) {
            name = data.getName();
        }
        doctername.setText("医生:" + name);

        // The start-prescribing button is both hidden and disabled unless isShowRight is set.
        if (isShowRight) {
            opendrug.setVisibility(View.VISIBLE);
            opendrug.setEnabled(true);
        } else {
            opendrug.setVisibility(View.GONE);
            opendrug.setEnabled(false);
        }
        // Applies the intent-derived state at once. initData may later overwrite it with the
        // server's values when fromEdit is false.
        setFreeType();
        changeDrugUnitUI();

        setGravidaType();

        remarkList.clear();
        cnDrugRemarkAdapter = new CnDrugRemarkAdapter(XHThis, remarkList);
        // Tapping a common-advice row inserts its text, with a leading space, at the cursor of the
        // advice editor. Text already at 100 or more characters blocks the insert. If the combined
        // length reaches 100 the toast is shown but the insert still happens: 95 existing
        // characters plus a 10-character phrase give a 106-character advice.
        cnDrugRemarkAdapter.setClickListener(new CnDrugRemarkAdapter.ClickListener() {
            @Override
            public void onClick(String id, String content) {
                if (docter_advice == null)
                    return;
                if (docter_advice.getText().toString().length() >= 100) {
                    ViewHub.showToast(XHThis, "用药禁忌，医嘱限制最多100字哦");
                    return;
                }
                if ((docter_advice.getText().toString().length() + content.length()) >= 100) {
                    ViewHub.showToast(XHThis, "用药禁忌，医嘱限制最多100字哦");
                }
                FunctionHelper.insertAtFocusedPosition(docter_advice, " " + content);
            }

            // A long press opens a small popup above the row whose only action deletes that advice
            // on the server.
            @Override
            public void onLongClick(View v, String id, String s) {
                showDelPopWindow(v, id, s);
            }
        });
    }

    /**
     * Keeps the most recently inflated delete popup view.
     */
    private View popupView;

    /**
     * The local popupWindow shadows the field of the same name, so the advice editor popup held in
     * the field is not affected.
     */
    private void showDelPopWindow(View v, String id, String s) {
        popupView = LayoutInflater.from(XHThis).inflate(R.layout.layout_delremark_pop, null);
        PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        LinearLayout line = (LinearLayout) popupView.findViewById(R.id.line);
        popupWindow.setHeight(menuPopHeight);
        popupWindow.setOutsideTouchable(true);
        // If measuring fails, popWidth stays 0 and the popup is offset by half the anchor's width.
        int popWidth = 0;
        try {
            popupView.measure(0, 0);
            popWidth = popupView.getMeasuredWidth();
        } catch (Exception e) {

        }

        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // Centers the popup horizontally over the anchor and lifts it by anchor height plus popup
        // height. Example: a 300×80 anchor with a 120-wide popup gives x = 180/2 + 2 = 92 and y =
        // -(80 + 120) = -200.
        int abs = Math.abs(width - popWidth);
        popupWindow.showAsDropDown(v, abs / 2 + 2, 0 - height - menuPopHeight);

        // The delete request's success path calls refreshAdvice, which reloads remarkList for the
        // open editor.
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteCommonAdvice(id);
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }


    /**
     * Clears the static handle only if no newer instance has replaced it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this)
            mInstance = null;
    }

    /**
     * Clears both continuation icons before setFreeType marks the chosen one.
     */
    private void reSetFreeType() {
        iv_free.setImageResource(R.drawable.yellow_unsel);
        iv_charge.setImageResource(R.drawable.yellow_unsel);
    }

    /**
     * Writes freeType into recipeUseInfo so the bean passed to other screens matches the UI. With
     * -1 neither icon is marked and the lead-time row is hidden, which matches saves leaving
     * daysBefore out.
     */
    private void setFreeType() {
        if (recipeUseInfo == null)
            recipeUseInfo = new CnDrugUseMethodBean();
        reSetFreeType();
        recipeUseInfo.setFreeType(freeType);
        switch (freeType) {
            case 0:
                iv_free.setImageResource(R.drawable.yellow_sel);
                break;
            case 1:
                iv_charge.setImageResource(R.drawable.yellow_sel);
                break;
            case -1:
                break;
        }
        // Shows the lead time from myday, for example "用药到期提前3天" for myday "3".
        untilday.setText("用药到期提前" + myday + "天");
        line_until.setVisibility(freeType == -1 ? View.GONE : View.VISIBLE);
    }

    private void reSetGravidaType() {
        iv_yes.setImageResource(R.drawable.yellow_unsel);
        iv_no.setImageResource(R.drawable.yellow_unsel);
    }

    /**
     * Pregnancy flag: 0 marks "no", 1 marks "yes". Any other value leaves both icons cleared. The
     * value is copied into recipeUseInfo as well.
     */
    private void setGravidaType() {
        if (recipeUseInfo == null)
            recipeUseInfo = new CnDrugUseMethodBean();
        reSetGravidaType();
        recipeUseInfo.setGravida(isGravida);
        switch (isGravida) {
            case 0:
                iv_no.setImageResource(R.drawable.yellow_sel);
                break;
            case 1:
                iv_yes.setImageResource(R.drawable.yellow_sel);
                break;
        }

    }

    /**
     * Uses iv_saveaddvice from the advice editor popup, so it only works after
     * showEditRemarkPopWindow has run.
     */
    private void changeCommonAcviceUI() {
        iv_saveaddvice.setBackgroundResource(isSaveToCommonAdvice ? R.drawable.yellow_sel : R.drawable.yellow_unsel);
    }

    /**
     * The unit switch shows its on image while quantities are visible and its off image otherwise.
     */
    private void changeDrugUnitUI() {
        iv_drugunit.setBackgroundResource(isShowDrugUnit ? R.drawable.yellow_open : R.drawable.sw_left);
    }

    @Override
    public void onClick(View v) {
        // Most branches that change recipe data call changeToNewRecipe first, so the main button
        // drops back to Save. Several use FunctionHelper.isFastClick with different intervals to
        // ignore repeated taps.
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.line_until:
                if (FunctionHelper.isFastClick(800))
                    return;
                selUntilDay();
                break;
            // Toggling unit visibility changes the saved quantityVisible, so the recipe is marked
            // unsaved.
            case R.id.iv_drugunit:
                isShowDrugUnit = !isShowDrugUnit;
                changeToNewRecipe();
                changeDrugUnitUI();
                break;
            // Hides the keyboard and then loads the common advice list. The editor popup opens
            // only after that list arrives, in getAdviceList.
            case R.id.input_remark:
            case R.id.line_remark:
                changeToNewRecipe();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et_sex.getWindowToken(), 0);
                if (FunctionHelper.isFastClick(500))
                    return;
                getAdviceList();
                break;
            // This view lives in the advice editor popup. The flag decides whether pressing save
            // there also stores the text as common advice.
            case R.id.line_saveaddvice:
                isSaveToCommonAdvice = !isSaveToCommonAdvice;
                changeCommonAcviceUI();
                break;
            case R.id.et_sex:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_sex.getWindowToken(), 0);
                if (FunctionHelper.isFastClick(200))
                    return;
                showSex();
                break;
            // Charged toggles between 1 and -1: from 0 or -1 it becomes 1, and from 1 it becomes
            // -1.
            case R.id.tab_charge://收费
                if (FunctionHelper.isFastClick(200))
                    return;
                changeToNewRecipe();
                freeType = freeType == 1 ? -1 : 1;
                setFreeType();
                break;
            // Free toggles between 0 and -1, mirroring the charged tab.
            case R.id.tab_free://免费
                if (FunctionHelper.isFastClick(200))
                    return;
                changeToNewRecipe();
                freeType = freeType == 0 ? -1 : 0;
                setFreeType();
                break;
            // Both pregnancy tabs simply flip the value between 0 and 1, so tapping the option
            // that is already selected switches to the other one.
            case R.id.tab_yes:
                if (FunctionHelper.isFastClick(200))
                    return;
                changeToNewRecipe();
                isGravida = isGravida == 1 ? 0 : 1;
                setGravidaType();
                break;
            case R.id.tab_no:
                if (FunctionHelper.isFastClick(200))
                    return;
                changeToNewRecipe();
                isGravida = isGravida == 0 ? 1 : 0;
                setGravidaType();
                break;
            // Type 1 tips only show the message and close on OK.
            case R.id.tips:
                showTips("勾选后，患者将收到续方提醒，患者申请续方时，需要开启一次咨询（收费价格参考图文咨询）", 1);
                break;
            // Requires a pharmacy. It closes any open AddChineseDrugAty, snapshots the form state
            // into recipeUseInfo, and passes it with the herb list, diagnoses and pharmacy, so the
            // add screen works on this recipe.
            case R.id.adddrug:
                if (FunctionHelper.isFastClick())
                    return;
                changeToNewRecipe();
                if (StringUtil.isEmpty(String.valueOf(formType))) {
                    ViewHub.showToast(XHThis, "请先选择剂型");
                    return;
                }
                if (StringUtil.isEmpty(pharmacyName)) {
                    ViewHub.showToast(XHThis, "请先选择药房");
                    return;
                }
                BWApplication.getInstance().killActivity(AddChineseDrugAty.class.getName());
                if (recipeUseInfo == null)
                    recipeUseInfo = new CnDrugUseMethodBean();
                recipeUseInfo.setName(et_name.getText().toString());
                recipeUseInfo.setAge(et_age.getText().toString());
                recipeUseInfo.setSex(et_sex.getText().toString());
                recipeUseInfo.setMakeRemark(input_make.getText().toString());
                recipeUseInfo.setRemark(input_remark.getText().toString());
                recipeUseInfo.setShowRight(isShowRight);
                recipeUseInfo.setTmp(isTmp);
                recipeUseInfo.setFreeType(freeType);
                recipeUseInfo.setGravida(isGravida);
                recipeUseInfo.setMyDay(myday);
                recipeUseInfo.setShowDrugUnit(isShowDrugUnit);

                startActivity(new Intent(XHThis, AddChineseDrugAty.class)
                        .putExtra("checkResult", checkResult)
                        .putExtra("checkResultIds", checkResultIds)
                        .putExtra("drugList", (Serializable) drugList)
                        .putExtra("recipeUseInfo", recipeUseInfo)
                        .putExtra("recipeId", recipeId)
                        .putExtra("memberId", memberId)
                        .putExtra("formType", formType)
                        .putExtra("pharmacyId", pharmacyId)
                        .putExtra("pharmacyName", pharmacyName));
                break;
            // Chooses the action by the button's current text, which changeSaveOrSendUI and
            // onCreate set: "保存" saves, "发送处方" sends the saved recipe, and "生成二维码" saves a
            // temporary recipe. The text comparisons must match those labels exactly.
            case R.id.saverecipe://保存处方
                if (FunctionHelper.isFastClick())
                    return;
                if (saverecipe.getText().toString().equals("保存"))
                    saveOrUpdateRp();
                else if (saverecipe.getText().toString().equals("发送处方")) {
                    // Sending needs the id returned by a previous save. Without it the tap does
                    // nothing.
                    if (!StringUtil.isEmpty(recipeId))
                        sendChinaRecipe(recipeId);
                } else if (saverecipe.getText().toString().equals("生成二维码")) {
                    saveCmRecipeTemp();
                }
                break;
            // "删除处方" deletes the recipe and "保存常用" saves it as common. The label is set in
            // refreshDrugUI and initialTmpRecipe.
            case R.id.savetocommon://保存为常用
                if (FunctionHelper.isFastClick())
                    return;
                if (savetocommon.getText().toString().equals("删除处方")) {
                    deleteChinaRecipe(recipeId);
                } else if (savetocommon.getText().toString().equals("保存常用")) {
                    saveOrUpdateCommonRp();
                }
                break;
            // The recipe is marked unsaved before the fast-click check, so a tap ignored as too
            // fast still resets the button.
            case R.id.seldrughouse://选择药房
                changeToNewRecipe();
                if (FunctionHelper.isFastClick())
                    return;
                getPharmacyList();
                break;
            // The fee editor needs a bill for the current fee and its maximum. Without one the
            // doctor is asked to pick herbs first.
            case R.id.tv_money1://最高医事服务费
                if (FunctionHelper.isFastClick())
                    return;
                if (bill == null) {
                    ViewHub.showToast(XHThis, "数据初始化失败，无法设置费用\n请选择药材后重试");
                    return;
                }
                showMedicalServicePopWindow();
                break;
            // Same snapshot as adddrug, but for the edit screen. Any existing EditChineseDrugAty
            // is closed first.
            case R.id.editdrug://修改处方-进入编辑处方界面
                changeToNewRecipe();
                BWApplication.getInstance().killActivity(EditChineseDrugAty.class.getName());
                if (recipeUseInfo == null)
                    recipeUseInfo = new CnDrugUseMethodBean();
                recipeUseInfo.setShowRight(isShowRight);
                recipeUseInfo.setTmp(isTmp);
                recipeUseInfo.setFreeType(freeType);
                recipeUseInfo.setGravida(isGravida);
                recipeUseInfo.setName(et_name.getText().toString());
                recipeUseInfo.setAge(et_age.getText().toString());
                recipeUseInfo.setSex(et_sex.getText().toString());
                recipeUseInfo.setMakeRemark(input_make.getText().toString());
                recipeUseInfo.setRemark(input_remark.getText().toString());
                recipeUseInfo.setMyDay(myday);
                recipeUseInfo.setShowDrugUnit(isShowDrugUnit);
                startActivity(new Intent(XHThis, EditChineseDrugAty.class)
                        .putExtra("checkResult", checkResult)
                        .putExtra("checkResultIds", checkResultIds)
                        .putExtra("drugList", (Serializable) drugList)
                        .putExtra("recipeUseInfo", recipeUseInfo)
                        .putExtra("recipeId", recipeId)
                        .putExtra("memberId", memberId)
                        .putExtra("formType", formType)
                        .putExtra("pharmacyId", pharmacyId)
                        .putExtra("pharmacyName", pharmacyName));
                break;
            // With herbs entered while the button still reads Save, the doctor confirms leaving
            // unsaved work. Otherwise the patient and diagnoses go straight to
            // RoomRecommendActivity through getSwitchBean, and this screen finishes.
            case R.id.opendrug://开始开方
                String s = saverecipe.getText().toString();
                if (!StringUtil.isEmpty(s) && s.equals("保存") && !ListUtils.isEmpty(drugList)) {
                    showPopWindow("处方未保存，是否继续？");
                } else {
                    Intent intent = new Intent(XHThis, RoomRecommendActivity.class);
                    intent.putExtra("pid", memberId);
                    intent.putExtra("itemId", visitId);
                    intent.putExtra("isTmp", isTmp);
                    intent.putExtra("isShowRight", isShowRight);
                    intent.putExtra("isSwitch", true);
                    intent.putExtra("switchBean", getSwitchBean());
                    startActivity(intent);
                    this.finish();
                }
                break;

            // Patient fields are saved into recipeUseInfo before leaving, so initCheckResult can
            // restore them in onResume. The result comes back in onActivityResult under request
            // code 100.
            case R.id.et_bed://临床诊断
                changeToNewRecipe();
                if (recipeUseInfo == null)
                    recipeUseInfo = new CnDrugUseMethodBean();
                recipeUseInfo.setName(et_name.getText().toString());
                recipeUseInfo.setAge(et_age.getText().toString());
                recipeUseInfo.setSex(et_sex.getText().toString());
                recipeUseInfo.setMakeRemark(input_make.getText().toString());
                recipeUseInfo.setRemark(input_remark.getText().toString());
                Intent intent = new Intent(XHThis, ClinicalDiagnosisActivity.class);
                intent.putExtra("ids_list", (Serializable) idsList);
                intent.putExtra("isChina", true);
                intent.putExtra("select_list", (Serializable) selectList);
                startActivityForResult(intent, 100);
                break;

            // The three chips map to historyList entries 0, 1 and 2. Out-of-range positions are
            // ignored in selHistoryCheckResult.
            case R.id.tv_result1://历史处方
                changeToNewRecipe();
                showTipPopWindow(0);
                break;

            case R.id.tv_result2://历史处方
                changeToNewRecipe();
                showTipPopWindow(1);
                break;

            case R.id.tv_result3://历史处方
                changeToNewRecipe();
                showTipPopWindow(2);
                break;
        }
    }

    /**
     * Inflates the full-screen advice editor and stores its views in activity fields, so onClick
     * and the advice adapter callback can reach them. The editor starts with the current advice
     * text.
     */
    private void showEditRemarkPopWindow() {
        View infoView = LayoutInflater.from(XHThis).inflate(R.layout.pop_editremark_bottom, null);
        popupWindow = new PopupWindow(infoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        listView = (XListView) infoView.findViewById(R.id.listview);
        line_saveaddvice = (LinearLayout) infoView.findViewById(R.id.line_saveaddvice);
        iv_saveaddvice = (ImageView) infoView.findViewById(R.id.iv_saveaddvice);
        line_saveaddvice.setOnClickListener(this);
        docter_advice = (EditText) infoView.findViewById(R.id.docter_advice);
        String txt = input_remark.getText().toString();
        docter_advice.setText(txt);
        TextView quit = (TextView) infoView.findViewById(R.id.quit);
        TextView save = (TextView) infoView.findViewById(R.id.save);

        listView.setAdapter(cnDrugRemarkAdapter);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        // Tapping the dimmed area above the sheet closes the editor without saving.
        infoView.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });

        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });

        // When saving as common is ticked, empty or emoji text is refused, and otherwise the
        // common-advice request is started and the editor closes without waiting for its reply.
        // Without the tick only emoji text is refused. Either way the text is copied into
        // input_remark.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String advstr = docter_advice.getText().toString();
                if (isSaveToCommonAdvice) {
                    if (StringUtil.isEmpty(advstr)) {
                        ViewHub.showToast(XHThis, "请输入用药禁忌，医嘱内容");
                        return;
                    }
                    if (InputUtils.containsEmoji(docter_advice.getText().toString().trim())) {
                        ViewHub.showToast(XHThis, "请不要输入表情等非法字符哦");
                        return;
                    }
                    saveToCommonAdvice(advstr);
                } else {
                    if (!StringUtil.isEmpty(advstr) && InputUtils.containsEmoji(advstr)) {
                        ViewHub.showToast(XHThis, "请不要输入表情等非法字符哦");
                        return;
                    }
                }

                if (popupWindow != null)
                    popupWindow.dismiss();

                input_remark.setText(advstr);
            }
        });

        LinearLayout ll_popup = (LinearLayout) infoView.findViewById(R.id.ll_popup);
        LinearLayout all = (LinearLayout) infoView.findViewById(R.id.all);
        // The sheet itself swallows touches to hide the keyboard, while touches reaching the outer
        // layout also close the popup.
        ll_popup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });

        all.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                popupWindow.dismiss();
                return true;
            }
        });

        popupWindow.setOutsideTouchable(true);
        try {
            infoView.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dims the window while the popup is shown. The dismiss listener restores full opacity,
        // and the other popups follow the same pattern.
        backgroundAlpha(0.7f);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll),
                Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1.0f));

    }

    /**
     * Two-item picker. Choosing "女" (female) shows the pregnancy row, any other choice hides it,
     * and either marks the recipe unsaved.
     */
    private void showSex() {
        List<String> list = new ArrayList<>();
        list.add("男");
        list.add("女");
        ChangeDatePopwindow menuWindow = new ChangeDatePopwindow(XHThis, list);
        menuWindow.showAtLocation(et_sex, Gravity.BOTTOM, 0, 0);
        menuWindow.setBirthdayListener(new ChangeDatePopwindow.OnBirthListener() {
            @Override
            public void onClick(String type) {
                et_sex.setText(type);
                rl_gravida.setVisibility(et_sex.getText().toString().equals("女") ? View.VISIBLE : View.GONE);
                view_gravida.setVisibility(et_sex.getText().toString().equals("女") ? View.VISIBLE : View.GONE);
                changeToNewRecipe();
            }
        });
    }

    /**
     * Forces the saved state off so changeSaveOrSendUI shows Save, except in temporary mode, which
     * keeps the QR label.
     */
    private void changeToNewRecipe() {
        this.hasSave = false;
        changeSaveOrSendUI();
    }

    /**
     * Skips the dialog when the activity is finishing or gone, since showing a popup then would
     * fail. OK repeats the switch to RoomRecommendActivity from onClick.
     */
    private void showPopWindow(String msg) {
        if (XHThis == null || XHThis.isDestroyed() || XHThis.isFinishing())
            return;
        View layout = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
        final PopupWindow share_window = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        TextView tv_item_ok = (TextView) layout.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) layout.findViewById(R.id.tv_item_cancel);
        TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
        tv_content.setText(msg);
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        tv_item_cancel.setTextColor(Color.parseColor("#333333"));
        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                share_window.dismiss();
                Intent intent = new Intent(XHThis, RoomRecommendActivity.class);
                intent.putExtra("pid", memberId);
                intent.putExtra("itemId", visitId);
                intent.putExtra("isTmp", isTmp);
                intent.putExtra("isShowRight", isShowRight);
                intent.putExtra("isSwitch", true);
                intent.putExtra("switchBean", getSwitchBean());
                startActivity(intent);
                finish();
            }
        });
        tv_item_cancel.setOnClickListener(v -> share_window.dismiss());

        share_window.setOutsideTouchable(true);
        try {
            layout.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        share_window.showAtLocation((View) findViewById(R.id.parent_ll),
                Gravity.CENTER, 0, 0);
        share_window.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }


    /**
     * Both answers apply the chosen history diagnosis. Only OK also loads that recipe's herbs and
     * usage.
     */
    private void showTipPopWindow(int position) {
        if (XHThis == null || XHThis.isDestroyed() || XHThis.isFinishing())
            return;
        View layout = LayoutInflater.from(this).inflate(R.layout.pop_common_dlg, null);
        final PopupWindow share_window = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        TextView tv_item_ok = (TextView) layout.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) layout.findViewById(R.id.tv_item_cancel);

        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);

        tv_title.setText("提示");
        tv_content.setText("是否加载相应药品至处方中？");

        tv_item_ok.setOnClickListener(v -> {
            share_window.dismiss();
            selHistoryCheckResult(position, true);
        });
        tv_item_cancel.setOnClickListener(v -> {
            share_window.dismiss();
            selHistoryCheckResult(position, false);
        });

        share_window.setOutsideTouchable(true);
        try {
            layout.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        share_window.showAtLocation((View) findViewById(R.id.parent_ll),
                Gravity.CENTER, 0, 0);
        share_window.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }


    /**
     * Replaces the diagnoses with the chosen history entry's, using the same pairing rule as
     * onCreate (missing ids become 0). It hides the history row afterwards.
     */
    private void selHistoryCheckResult(int position, boolean needGetDrugData) {
        if (position >= historyList.size()) {
            return;
        }
        ll_beds.setVisibility(View.GONE);
        checkResult = historyList.get(position).getCheckResults();
        checkResultIds = historyList.get(position).getCheckIds();
        et_bed.setText(checkResult);

        idsList.clear();
        selectList.clear();
        if (!StringUtil.isEmpty(checkResultIds) && !StringUtil.isEmpty(checkResult)) {
            String idstr[] = checkResultIds.split(",");
            String nas[] = checkResult.split(",");
            for (int n = 0; n < nas.length; n++) {
                MedicalDiseaseData bean = new MedicalDiseaseData();
                bean.setName(nas[n]);
                if (n >= idstr.length)
                    bean.setId(0);
                else
                    bean.setId(Integer.parseInt(idstr[n]));
                selectList.add(bean);
            }
            for (String id : idstr) {
                if (!StringUtil.isEmpty(id))
                    idsList.add(Integer.parseInt(id));
            }
        }

        // An empty medicalId is passed, so getRecipeDetail sends only recipeId.
        if (needGetDrugData)
            getRecipeDetail(historyList.get(position).getRecipeId(), "");
    }

    /**
     * Rebuilds typeList parallel to drugHouseList. A form code outside 0–2 gets no name. The entry
     * matching the current formType is preselected and its pharmacies are shown, and if none
     * matches, houseList stays empty until a form is tapped.
     */
    private void showSelDrugHouseWindow() {
        typeList.clear();
        houseList.clear();
        for (PharmacyBean bean : drugHouseList) {
            DrugTypeBean typeBean = new DrugTypeBean();
            typeBean.setType(bean.getFormType());
            switch (typeBean.getType()) {
                case 0:
                    typeBean.setName("中药饮片");
                    break;
                case 1:
                    typeBean.setName("中药颗粒");
                    break;
                case 2:
                    typeBean.setName("中药膏方");
                    break;
            }
            typeBean.setSelect(false);
            typeList.add(typeBean);
        }
        if (!ListUtils.isEmpty(typeList)) {
            for (int i = 0; i < typeList.size(); i++) {
                if (typeList.get(i).getType() == formType) {
                    typeList.get(i).setSelect(true);
                    houseList.clear();
                    houseList.addAll(drugHouseList.get(i).getPharmacies());
                    break;
                }
            }
        }

        View view = LayoutInflater.from(XHThis).inflate(R.layout.pop_seldrughouse_bottom, null);
        view.measure(0, 0);
        // Wrap-content height, shown from the bottom of the parent layout.
        this.dhPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        lv_type = (ListView) view.findViewById(R.id.lv_type);
        lv_house = (ListView) view.findViewById(R.id.lv_house);
        lv_type.setAdapter(drugTypeAdapter);
        lv_house.setAdapter(roomInfoAdapter);

        view.findViewById(R.id.view).setOnClickListener(v -> {
            if (dhPopupWindow != null) {
                dhPopupWindow.dismiss();
            }
        });

        dhPopupWindow.setOutsideTouchable(true);
        backgroundAlpha(0.7f);
        try {
            view.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dhPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style1);
        dhPopupWindow.showAtLocation(
                (View) findViewById(R.id.parent_ll), Gravity.BOTTOM, 0, 0);
        dhPopupWindow.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }

    /**
     * The caller has already checked that bill is set. The input starts at the last chosen fee, or
     * the bill's fee when none was chosen. The discount shown is bill fee minus input, cut to two
     * decimals and floored at zero: a fee of 50 with input 30 shows 20.00, and input 60 shows
     * 0.00.
     */
    private void showMedicalServicePopWindow() {
        if (XHThis == null || XHThis.isDestroyed() || XHThis.isFinishing())
            return;
        View layout = LayoutInflater.from(this).inflate(R.layout.pop_medical_service, null);
        final PopupWindow share_window = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView tips = (TextView) layout.findViewById(R.id.tips);
        TextView sure = (TextView) layout.findViewById(R.id.sure);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel);
        TextView hzmoney = (TextView) layout.findViewById(R.id.hzmoney);

        LinearLayout ll_popup = (LinearLayout) layout.findViewById(R.id.ll_popup);
        LinearLayout all = (LinearLayout) layout.findViewById(R.id.all);
        ll_popup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });

        all.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                share_window.dismiss();
                return true;
            }
        });

        EditText input = (EditText) layout.findViewById(R.id.input);
        title.setText("最高医事服务费" + bill.getDoctorProfit() + "元");
        tips.setText("不能超过" + bill.getDoctorMaxProfit() + "元");
        if (!StringUtil.isEmpty(lastDocterProfit))
            input.setText(lastDocterProfit);
        else
            input.setText(bill.getDoctorProfit());

        BigDecimal data1 = new BigDecimal(bill.getDoctorProfit());
        BigDecimal data2 = new BigDecimal(input.getText().toString());
        if (data1.subtract(data2).setScale(2, RoundingMode.DOWN).compareTo(BigDecimal.ZERO) <= 0) {
            hzmoney.setText("0.00");
        } else
            hzmoney.setText(data1.subtract(data2).setScale(2, RoundingMode.DOWN).toString());
        // Normalizes input as it is typed. Past two decimals it is cut ("12.345" becomes "12.34").
        // A lone "." becomes "0.". A leading zero followed by a digit is cut back to "0" ("05"
        // becomes "0"). Each setText here fires this watcher again on the corrected text.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2 + 1);
                        input.setText(s);
                        input.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    input.setText(s);
                    input.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && s.toString().charAt(1) != '.') {
                    input.setText(s.subSequence(0, 1));
                    input.setSelection(1);
                    return;
                }

                // Reads the text back from the field rather than s, because the steps above may
                // have replaced it.
                String input1 = input.getText().toString();
                float money = StringUtil.isEmpty(input1) ? 0.00f : Float.parseFloat(input1);

                // Above the bill's fee the limit tip is shown. Above the maximum the input is
                // clamped to the maximum, and the clamping setText triggers another pass.
                if (money > Float.parseFloat(bill.getDoctorProfit())) {

                    tips.setVisibility(View.VISIBLE);
                    if (money > Float.parseFloat(bill.getDoctorMaxProfit())) {
                        input.setText(bill.getDoctorMaxProfit());
                        input.setSelection(input.getText().toString().length());
                    }
                } else {
                    tips.setVisibility(View.INVISIBLE);
                }

                // Recomputes the discount from the parsed value, floored at zero for display only.
                BigDecimal data1 = new BigDecimal(bill.getDoctorProfit()).subtract(new BigDecimal(String.valueOf(money))).setScale(2, RoundingMode.DOWN);
                if (data1.compareTo(BigDecimal.ZERO) <= 0) {
                    hzmoney.setText("0.00");
                } else
                    hzmoney.setText(data1 + "");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // An empty input counts as 0. The stored discount is bill fee minus the new fee, cut to
        // two decimals but not floored. Example: fee 50 and input 60 store "-10.00", which
        // updateMoney shows as ¥0.00 discount and ¥10.0 extra.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_window.dismiss();
                changeToNewRecipe();
                if (StringUtil.isEmpty(input.getText().toString())) {
                    lastDocterProfit = String.valueOf(0);
                } else {
                    lastDocterProfit = input.getText().toString();
                }

                BigDecimal data1 = new BigDecimal(bill.getDoctorProfit()).subtract(new BigDecimal(lastDocterProfit)).setScale(2, RoundingMode.DOWN);

                lasthzMoneyTotal = data1 + "";
                updateMoney();
            }
        });
        // Cancel keeps the previous fee and hides the keyboard.
        cancel.setOnClickListener(v -> {
            share_window.dismiss();
            FunctionHelper.hideSoftInputKey(XHThis);
        });
        share_window.setOutsideTouchable(true);
        try {
            layout.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        share_window.showAtLocation((View) findViewById(R.id.parent_ll),
                Gravity.CENTER, 0, 0);
        share_window.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }

    /**
     * Outside touches do not close this tip, so OK must be pressed. Type 2 tips also open
     * EditChineseDrugAty with the current state after OK, so the doctor can replace the herbs
     * named in the message.
     */
    private void showTips(String msg, int type) {
        if (XHThis == null || XHThis.isDestroyed() || XHThis.isFinishing())
            return;
        View layout = LayoutInflater.from(this).inflate(R.layout.pop_tip, null);
        final PopupWindow share_window = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        TextView tv_item_ok = (TextView) layout.findViewById(R.id.tv_item_ok);
        TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
        tv_content.setText(msg);
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.color_main));
        tv_item_ok.setText("确定");
        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                share_window.dismiss();
                if (type == 2) {
                    BWApplication.getInstance().killActivity(EditChineseDrugAty.class.getName());
                    if (recipeUseInfo == null)
                        recipeUseInfo = new CnDrugUseMethodBean();
                    recipeUseInfo.setShowRight(isShowRight);
                    recipeUseInfo.setTmp(isTmp);
                    recipeUseInfo.setFreeType(freeType);
                    recipeUseInfo.setGravida(isGravida);
                    recipeUseInfo.setName(et_name.getText().toString());
                    recipeUseInfo.setAge(et_age.getText().toString());
                    recipeUseInfo.setSex(et_sex.getText().toString());
                    recipeUseInfo.setMakeRemark(input_make.getText().toString());
                    recipeUseInfo.setRemark(input_remark.getText().toString());
                    recipeUseInfo.setMyDay(myday);
                    recipeUseInfo.setShowDrugUnit(isShowDrugUnit);
                    startActivity(new Intent(XHThis, EditChineseDrugAty.class)
                            .putExtra("drugList", (Serializable) drugList)
                            .putExtra("recipeUseInfo", recipeUseInfo)
                            .putExtra("checkResult", checkResult)
                            .putExtra("checkResultIds", checkResultIds)
                            .putExtra("memberId", memberId)
                            .putExtra("recipeId", recipeId)
                            .putExtra("formType", formType)
                            .putExtra("pharmacyId", pharmacyId)
                            .putExtra("pharmacyName", pharmacyName));
                }
            }
        });

        share_window.setOutsideTouchable(false);
        try {
            layout.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        share_window.showAtLocation((View) findViewById(R.id.parent_ll),
                Gravity.CENTER, 0, 0);
        share_window.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }

    /**
     * Only non-empty ids are sent. A successful reply fills the screen through initData, and
     * goSwitch runs afterwards so switch data overrides the loaded patient fields.
     */
    private void initialRecipe() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                if (!StringUtil.isEmpty(memberId))
                    params.put("memberId", memberId);
                if (!StringUtil.isEmpty(recipeId))
                    params.put("recipeId", recipeId);
                if (!StringUtil.isEmpty(medicalId))
                    params.put("medicalId", medicalId);

                addSubscribe(HttpManager.getInstance()
                        .getPinHuoNoCacheApi(TAG)
                        .initialRecipe(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.<ChinaInfoRecipeBean>handleResult())
                        .subscribeWith(new CommonSubscriber<ChinaInfoRecipeBean>(XHThis, false, "") {

                            @Override
                            public void onNext(ChinaInfoRecipeBean response) {
                                super.onNext(response);

                                if (response != null) {
                                    initData(response);

                                    goSwitch();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ApiException) {
                                    String responseData = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                );


                return null;
            }
        }, XHThis);

    }

    /**
     * Fills the patient fields and history chips in every case. The recipe body (continuation,
     * pregnancy, diagnoses, pharmacy, herbs, usage, bill) is taken from the server only when
     * fromEdit is false. Otherwise the intent's state is restored by initCheckResult.
     */
    private void initData(ChinaInfoRecipeBean bean) {
        code = bean.getCode();
        memberId = bean.getMemberId();
        if (!StringUtil.isEmpty(bean.getMemberName())) {
            et_name.setText(bean.getMemberName());
            et_name.setSelection(et_name.getText().toString().length());
            nameTmp = bean.getMemberName();
        }
        // Age and sex are shown and stored as baselines even when empty. The name and its baseline
        // change only when the server has a name.
        et_age.setText(String.valueOf(bean.getAge()));
        et_sex.setText(bean.getGender());
        // The pregnancy row is visible only when the loaded gender is "女".
        rl_gravida.setVisibility(et_sex.getText().toString().equals("女") ? View.VISIBLE : View.GONE);
        view_gravida.setVisibility(et_sex.getText().toString().equals("女") ? View.VISIBLE : View.GONE);
        ageTmp = String.valueOf(bean.getAge());
        sexTmp = bean.getGender();
        historyList.clear();
        if (!ListUtils.isEmpty(bean.getCmRcdResults())) {
            historyList.addAll(bean.getCmRcdResults());
        }
        // Up to three history chips are shown, one per entry, in list order. Any history beyond
        // the third is not reachable from this screen.
        if (ListUtils.isEmpty(historyList)) {
            tv_result1.setVisibility(View.GONE);
            tv_result2.setVisibility(View.GONE);
            tv_result3.setVisibility(View.GONE);
            ll_beds.setVisibility(View.GONE);
        } else if (historyList.size() == 1) {
            tv_result1.setVisibility(View.VISIBLE);
            tv_result2.setVisibility(View.GONE);
            tv_result3.setVisibility(View.GONE);
            tv_result1.setText(historyList.get(0).getCheckResults());
        } else if (historyList.size() == 2) {
            tv_result1.setVisibility(View.VISIBLE);
            tv_result2.setVisibility(View.VISIBLE);
            tv_result3.setVisibility(View.GONE);
            tv_result1.setText(historyList.get(0).getCheckResults());
            tv_result2.setText(historyList.get(1).getCheckResults());
        } else if (historyList.size() >= 3) {
            tv_result1.setVisibility(View.VISIBLE);
            tv_result2.setVisibility(View.VISIBLE);
            tv_result3.setVisibility(View.VISIBLE);
            tv_result1.setText(historyList.get(0).getCheckResults());
            tv_result2.setText(historyList.get(1).getCheckResults());
            tv_result3.setText(historyList.get(2).getCheckResults());
        }

        if (!fromEdit) {

            // Server chargeable maps null to -1 (none), true to 1 and false to 0.
            if (bean.getChargeable() == null)
                freeType = -1;
            else if (bean.getChargeable())
                freeType = 1;
            else
                freeType = 0;

            // A zero lead time becomes "3", the same default as a fresh screen.
            myday = String.valueOf(bean.getDaysBefore());
            if (myday.equals("0"))
                myday = "3";
            setFreeType();


            isShowDrugUnit = bean.getQuantityVisible() == 1;
            changeDrugUnitUI();

            // A missing pregnancy flag counts as 0 ("no").
            if (bean.getPregnant() != null) {
                isGravida = bean.getPregnant();
            } else
                isGravida = 0;
            setGravidaType();

            // Diagnosis text is replaced only when the server has some. idsList is rebuilt in
            // either case from whichever checkResultIds is current.
            if (!StringUtil.isEmpty(bean.getCheckResults())) {
                checkResult = bean.getCheckResults();
                checkResultIds = bean.getCheckIds();
                et_bed.setText(bean.getCheckResults());
            }
            idsList.clear();
            if (!StringUtil.isEmpty(checkResultIds)) {
                String[] split = checkResultIds.split(",");
                for (String s : split) {
                    if (!StringUtil.isEmpty(s))
                        idsList.add(Integer.parseInt(s));
                }
            }
            // pharmacyId is stored as text, so a numeric id 12 becomes "12" for later requests.
            pharmacyId = String.valueOf(bean.getPharmacyId());
            pharmacyName = bean.getPharmacyName();
            drugList.clear();
            if (!ListUtils.isEmpty(bean.getMedicines()))
                drugList.addAll(bean.getMedicines());
            if (recipeUseInfo == null)
                recipeUseInfo = new CnDrugUseMethodBean();


            // Remark and production notes also become the baselines for change detection and are
            // copied into recipeUseInfo.
            if (!StringUtil.isEmpty(bean.getRemark())) {
                input_remark.setText(bean.getRemark());
                remarkTmp = bean.getRemark();
                recipeUseInfo.setRemark(bean.getRemark());
            }
            if (!StringUtil.isEmpty(bean.getProductionRequirements())) {
                input_make.setText(bean.getProductionRequirements());
                makeTmp = bean.getProductionRequirements();
                recipeUseInfo.setMakeRemark(bean.getProductionRequirements());
            }

            formType = bean.getFormType();
            if (bean.isDecoctingDesignated() != null)
                recipeUseInfo.setHelpMake(bean.isDecoctingDesignated());
            // useMethod 0 means internal and 1 external. Other values leave the previous choice. A
            // dose count of 0 also leaves the previous count.
            if (bean.getUseMethod() == 0)
                recipeUseInfo.setInterUse(true);
            else if (bean.getUseMethod() == 1)
                recipeUseInfo.setInterUse(false);
            if (bean.getDoses() != 0)
                recipeUseInfo.setNumber(bean.getDoses());
            if (!StringUtil.isEmpty(bean.getDosageName()))
                recipeUseInfo.setDayUse(bean.getDosageName());

            changeDrugModeUI();
            // Adopts the server's bill and resets the fee display and the doctor's fee and
            // discount to it.
            bill = bean.getBill();
            initMoney();


        } else {
            initCheckResult();
        }

        refreshDrugUI();
    }

    /**
     * Refreshes hints, pharmacy labels and the herb grid. With herbs, a recipe whose status is "0"
     * and that is not being re-edited counts as already saved. Its sendedState decides between
     * Save as common and Delete, and the stock check then refreshes stock and the bill.
     */
    private void refreshDrugUI() {
        changeTipsKeli();
        changePharmacyUI();
        adapter.notifyDataSetChanged();
        if (ListUtils.isEmpty(drugList)) {
            drugmode.setVisibility(View.GONE);
            adddrug.setVisibility(View.VISIBLE);
        } else {
            if (!StringUtil.isEmpty(status) && status.equals("0") && !isReedit) {
                hasSave = true;
                hasChange = false;
                if (sendedState == 0 || sendedState == 1) {
                    savetocommon.setText("保存常用");
                    savetocommon.setBackgroundResource(R.drawable.bg_btn_lessyellow);
                    savetocommon.setTextColor(ContextCompat.getColor(XHThis, R.color.text_drakyellow));
                } else {
                    savetocommon.setText("删除处方");
                    savetocommon.setBackgroundResource(R.drawable.bg_btn_fenhong);
                    savetocommon.setTextColor(ContextCompat.getColor(XHThis, R.color.text_red));
                }
            } else {
                hasSave = false;
                savetocommon.setText("保存常用");
                savetocommon.setBackgroundResource(R.drawable.bg_btn_lessyellow);
                savetocommon.setTextColor(ContextCompat.getColor(XHThis, R.color.text_drakyellow));
            }
            changeSaveOrSendUI();
            drugmode.setVisibility(View.VISIBLE);
            adddrug.setVisibility(View.GONE);
            getMedicineStock();
            changeDrugModeUI();
        }
    }

    /**
     * Also runs from onResume, so after returning from another screen the patient fields and
     * diagnosis text come back from recipeUseInfo and checkResult. Because onActivityResult runs
     * before onResume, the ids it joins into checkResultIds are parsed back here into idsList.
     */
    private void initCheckResult() {
        if (recipeUseInfo != null) {
            if (!StringUtil.isEmpty(recipeUseInfo.getName())) {
                et_name.setText(recipeUseInfo.getName());
                et_name.setSelection(et_name.getText().toString().length());
            }
            if (!StringUtil.isEmpty(recipeUseInfo.getAge()))
                et_age.setText(recipeUseInfo.getAge());
            if (!StringUtil.isEmpty(recipeUseInfo.getSex()))
                et_sex.setText(recipeUseInfo.getSex());
            rl_gravida.setVisibility(et_sex.getText().toString().equals("女") ? View.VISIBLE : View.GONE);
            view_gravida.setVisibility(et_sex.getText().toString().equals("女") ? View.VISIBLE : View.GONE);
        }

        if (recipeUseInfo != null && !StringUtil.isEmpty(recipeUseInfo.getMakeRemark())) {
            input_make.setText(recipeUseInfo.getMakeRemark());
        }
        if (recipeUseInfo != null && !StringUtil.isEmpty(recipeUseInfo.getRemark())) {
            input_remark.setText(recipeUseInfo.getRemark());
        }

        // A null diagnosis text is normalized to "", so later calls such as replace in the save
        // requests get a string.
        if (!StringUtil.isEmpty(checkResult)) {
            et_bed.setText(checkResult);
        } else {
            checkResult = "";
            et_bed.setText("");
        }
        idsList.clear();
        if (!StringUtil.isEmpty(checkResultIds)) {
            for (String s : checkResultIds.split(",")) {
                if (!StringUtil.isEmpty(s))
                    idsList.add(Integer.parseInt(s));
            }
        } else
            checkResultIds = "";

    }

    /**
     * Shows the bill's fee and discount cut to two decimals. A negative discount appears as ¥0.00
     * discount and its absolute value as the extra amount: "-3.456" shows ¥3.45 extra. A positive
     * one is shown with a leading minus. The doctor's last fee and discount are reset to the
     * bill's, dropping any earlier manual edit.
     */
    private void initMoney() {
        if (bill != null) {
            money1 = bill.getDoctorProfit();
            tv_money1.setText("¥" + new BigDecimal(money1).setScale(2, BigDecimal.ROUND_DOWN));
            money2 = bill.getDiscount();//优惠金额

            if (Float.parseFloat(money2) < 0) {
                tv_money2.setText("¥" + "0.00");
                tv_money5.setText("¥" + Math.abs(new BigDecimal(money2).setScale(2, BigDecimal.ROUND_DOWN).doubleValue()));
            } else {
                if (Float.parseFloat(money2) == 0) {
                    tv_money2.setText("¥" + "0.00");
                    tv_money5.setText("¥" + "0.00");
                } else {
                    tv_money2.setText("-" + "¥" + new BigDecimal(money2).setScale(2, BigDecimal.ROUND_DOWN));
                    tv_money5.setText("¥" + "0.00");
                }

            }
            // Drug cost, processing fee and total are shown as the server sent them, without
            // rounding.
            tv_money3.setText("¥" + bill.getMedicalExpenses());
            tv_money4.setText("¥" + bill.getProcessingFee());
            tv_money6.setText("¥" + bill.getTotalAmount());

            lastDocterProfit = bill.getDoctorProfit();
            lasthzMoneyTotal = bill.getDiscount();
        }
    }

    /**
     * Redraws fees after the doctor edits the service fee, then recomputes the total from the
     * displayed strings: discount text (with its minus sign) plus drug cost plus processing plus
     * extra. Example: "-¥5.00", ¥100, ¥20 and ¥0.00 give ¥115.00. The service fee is not in the
     * sum. The result is written into bill so saves send it.
     */
    private void updateMoney() {
        tv_money1.setText("¥" + lastDocterProfit);
        if (Float.parseFloat(lasthzMoneyTotal) < 0) {
            tv_money2.setText("¥" + "0.00");
            tv_money5.setText("¥" + Math.abs(new BigDecimal(lasthzMoneyTotal).setScale(2,
                    BigDecimal.ROUND_DOWN).doubleValue()));
        } else {
            if (Float.parseFloat(lasthzMoneyTotal) == 0) {
                tv_money2.setText("¥" + "0.00");
                tv_money5.setText("¥" + "0.00");
            } else {
                tv_money2.setText("-" + "¥" + new BigDecimal(lasthzMoneyTotal).setScale(2, BigDecimal.ROUND_DOWN));
                tv_money5.setText("¥" + "0.00");
            }

        }

        String t1 = tv_money2.getText().toString().replace("¥", "");
        String t2 = tv_money3.getText().toString().replace("¥", "");
        String t3 = tv_money4.getText().toString().replace("¥", "");
        String t4 = tv_money5.getText().toString().replace("¥", "");
        t1 = StringUtil.isEmpty(t1) ? String.valueOf(0) : t1;
        t2 = StringUtil.isEmpty(t2) ? String.valueOf(0) : t2;
        t3 = StringUtil.isEmpty(t3) ? String.valueOf(0) : t3;
        t4 = StringUtil.isEmpty(t4) ? String.valueOf(0) : t4;

        BigDecimal d1 = new BigDecimal(t1);
        BigDecimal d2 = new BigDecimal(t2);
        BigDecimal d3 = new BigDecimal(t3);
        BigDecimal d4 = new BigDecimal(t4);

        BigDecimal i = d1.add(d2).add(d3).add(d4).setScale(2, RoundingMode.DOWN);
        tv_money6.setText("¥" + i);
        bill.setTotalAmount(i + "");
    }


    /**
     * Maps formType to its label. dh_tv1 keeps its old text when no pharmacy name is set.
     */
    private void changePharmacyUI() {
        switch (formType) {
            case 0:
                dh_tv2.setText("中药饮片");
                break;
            case 1:
                dh_tv2.setText("中药颗粒");
                break;
            case 2:
                dh_tv2.setText("中药膏方");
                break;
        }
        if (!StringUtil.isEmpty(pharmacyName))
            dh_tv1.setText(pharmacyName);
    }

    /**
     * Only successful results are handled, and super is called only then. For request 100 the
     * returned lists replace idsList and selectList, and the ids are joined into checkResultIds:
     * [3, 8] gives "3,8".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (data != null) {
                    idsList = (List<Integer>) data.getSerializableExtra("ids_list");
                    checkResult = data.getStringExtra("content");
                    if (!ListUtils.isEmpty(idsList)) {
                        checkResultIds = "";
                        for (Integer s : idsList)
                            checkResultIds += s + ",";
                        checkResultIds = checkResultIds.substring(0, checkResultIds.length() - 1);
                    } else
                        checkResultIds = "";
                    selectList = (List<MedicalDiseaseData>) data.getSerializableExtra("select_list");
                    et_bed.setText(checkResult + "");
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * An empty list shows a no-pharmacy toast. Otherwise the list is stored and the picker opens.
     */
    private void getPharmacyList() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                HashMap<String, Object> params = new HashMap<>();
                addSubscribe(HttpManager.getInstance()
                        .getPinHuoNoCacheApi(TAG)
                        .getPharmacyList(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.<List<PharmacyBean>>handleResult())
                        .subscribeWith(new CommonSubscriber<List<PharmacyBean>>(XHThis, false, "") {

                            @Override
                            public void onNext(List<PharmacyBean> response) {
                                super.onNext(response);
                                drugHouseList.clear();
                                if (!ListUtils.isEmpty(response)) {

                                    drugHouseList.addAll(response);
                                    showSelDrugHouseWindow();

                                } else
                                    ViewHub.showToast(XHThis, "暂无药房可供选择");
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ApiException) {
                                    String responseData = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                );

                return null;
            }
        }, XHThis);

    }


    /**
     * Sends the herbs, form, pharmacy and, except for paste (form 2), the dose count. The reply
     * replaces drugList with the server's version. Herbs flagged disabled are listed in a type 2
     * tip, and a non-empty list also triggers the bill calculation.
     */
    private void getMedicineStock() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject js = new JSONObject();
                try {
                    js.put("formType", formType);
                    // Android's JSONObject.put removes the key when the value is null, so a dose
                    // count that is not yet set leaves doses out.
                    if (formType != 2)
                        js.put("doses", recipeUseInfo.getNumber());
                    JSONArray array = new JSONArray();
                    for (ChinaMedicineBean bean : drugList) {
                        JSONObject j = new JSONObject();
                        j.put("decoctingMethods", bean.getDecoctingMethods());
                        j.put("dosageUnit", bean.getDosageUnit());
                        j.put("medicineId", bean.getMedicineId());
                        j.put("medicineName", bean.getMedicineName());
                        j.put("price", bean.getPrice());
                        j.put("quantity", bean.getQuantity());
                        j.put("type", bean.getType());
                        j.put("capacity", bean.getCapacity());
                        j.put("mappedCode", bean.getMappedCode());
                        j.put("equalPieceQuantity", bean.getEqualPieceQuantity());
                        j.put("saleUnit", bean.getSaleUnit());
                        j.put("conflictIds", bean.getConflictIds());
                        j.put("maxDosage", bean.getMaxDosage());
                        j.put("standard", bean.getStandard());
                        array.put(j);
                    }
                    js.put("mediclines", array);
                    js.put("pharmacyId", pharmacyId);

                    RequestBody requestBody = RequestBody.create(
                            okhttp3.MediaType.parse("application/json;charset=UTF-8"), js.toString());

                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNoCacheApi("TAG")
                            .getMedicineStock(requestBody)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.<List<ChinaMedicineBean>>handleResult())
                            .subscribeWith(new CommonSubscriber<List<ChinaMedicineBean>>(XHThis, true, "库存计算中...") {

                                @Override
                                public void onNext(List<ChinaMedicineBean> response) {
                                    super.onNext(response);
                                    drugList.clear();

                                    if (!ListUtils.isEmpty(response)) {
                                        drugList.addAll(response);
                                    }

                                    if (ListUtils.isEmpty(drugList)) {
                                        drugmode.setVisibility(View.GONE);
                                        adddrug.setVisibility(View.VISIBLE);
                                    } else {
                                        calculationBill();
                                        drugmode.setVisibility(View.VISIBLE);
                                        adddrug.setVisibility(View.GONE);
                                        String name = "";

                                        // Each disabled herb is tagged with "--,". The trailing
                                        // comma is dropped and the tags removed, so "A--,B--,"
                                        // becomes "A,B" followed by the out-of-stock message.
                                        for (ChinaMedicineBean bean : drugList) {
                                            if (bean.getDisabled() == 1) {
                                                name += bean.getMedicineName() + "--,";
                                            }
                                        }
                                        if (name.contains("--,")) {
                                            name = name.substring(0, name.length() - 1) + "库存不足，请选用其他药材";
                                            name = name.replace("--", "");
                                            showTips(name, 2);
                                        }
                                    }

                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);

                                    if (e instanceof ApiException) {
                                        String responseData = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }, XHThis);

    }

    /**
     * Requests fees for the current herbs. Missing doses default to 1 (except paste), and missing
     * decoction choice defaults to true for pieces. The reply replaces bill and resets the fee
     * display through initMoney.
     */
    private void calculationBill() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject js = new JSONObject();
                JSONArray array = new JSONArray();
                try {
                    js.put("formType", formType);
                    for (ChinaMedicineBean bean : drugList) {
                        JSONObject j = new JSONObject();
                        j.put("decoctingMethods", bean.getDecoctingMethods());
                        j.put("dosageUnit", bean.getDosageUnit());
                        j.put("medicineId", bean.getMedicineId());
                        j.put("medicineName", bean.getMedicineName());
                        j.put("price", bean.getPrice());
                        j.put("quantity", bean.getQuantity());
                        j.put("type", bean.getType());
                        j.put("mappedCode", bean.getMappedCode());
                        j.put("capacity", bean.getCapacity());
                        j.put("equalPieceQuantity", bean.getEqualPieceQuantity());
                        j.put("saleUnit", bean.getSaleUnit());
                        array.put(j);
                    }
                    js.put("mediclines", array);
                    js.put("pharmacyId", pharmacyId);

                    if (formType != 2) {
                        if (recipeUseInfo != null && recipeUseInfo.getNumber() != null)
                            js.put("doses", recipeUseInfo.getNumber());
                        else
                            js.put("doses", 1);
                    }
                    if (formType == 0) {
                        if (recipeUseInfo != null && recipeUseInfo.getHelpMake() != null)
                            js.put("decoctingDesignated", recipeUseInfo.getHelpMake());
                        else
                            js.put("decoctingDesignated", true);
                    }

                    RequestBody requestBody = RequestBody.create(
                            okhttp3.MediaType.parse("application/json;charset=UTF-8"), js.toString());

                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNoCacheApi("TAG")
                            .getCalculationBill(requestBody)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.<CalculationBean>handleResult())
                            .subscribeWith(new CommonSubscriber<CalculationBean>(XHThis, false, "费用计算中...") {

                                @Override
                                public void onNext(CalculationBean response) {
                                    super.onNext(response);
                                    bill = response;
                                    initMoney();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof NullPointerException) {
                                        ViewHub.showErrorToast("");
                                    } else if (e instanceof ApiException) {
                                        String responseData = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }, XHThis);
        // The dose-limit check starts right after the bill request is queued. The two replies are
        // independent and may arrive in either order.
        maxDosage();
    }

    /**
     * Asks the server for dose-limit warnings on the same herb list. A non-empty string reply is
     * shown in the warning row. An empty or non-string reply, or an error, hides the row.
     */
    private void maxDosage() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject js = new JSONObject();
                JSONArray array = new JSONArray();
                try {
                    js.put("formType", formType);
                    for (ChinaMedicineBean bean : drugList) {
                        JSONObject j = new JSONObject();
                        j.put("decoctingMethods", bean.getDecoctingMethods());
                        j.put("dosageUnit", bean.getDosageUnit());
                        j.put("medicineId", bean.getMedicineId());
                        j.put("medicineName", bean.getMedicineName());
                        j.put("price", bean.getPrice());
                        j.put("quantity", bean.getQuantity());
                        j.put("type", bean.getType());
                        j.put("mappedCode", bean.getMappedCode());
                        j.put("capacity", bean.getCapacity());
                        j.put("equalPieceQuantity", bean.getEqualPieceQuantity());
                        j.put("saleUnit", bean.getSaleUnit());
                        j.put("conflictIds", bean.getConflictIds());
                        j.put("maxDosage", bean.getMaxDosage());
                        j.put("standard", bean.getStandard());
                        array.put(j);
                    }
                    js.put("mediclines", array);
                    js.put("pharmacyId", pharmacyId);

                    if (formType != 2) {
                        if (recipeUseInfo != null && recipeUseInfo.getNumber() != null)
                            js.put("doses", recipeUseInfo.getNumber());
                        else
                            js.put("doses", 1);
                    }
                    if (formType == 0) {
                        if (recipeUseInfo != null && recipeUseInfo.getHelpMake() != null)
                            js.put("decoctingDesignated", recipeUseInfo.getHelpMake());
                        else
                            js.put("decoctingDesignated", true);
                    }

                    RequestBody requestBody = RequestBody.create(
                            okhttp3.MediaType.parse("application/json;charset=UTF-8"), js.toString());

                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNoCacheApi("TAG")
                            .maxDosage(requestBody)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.<Object>handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, false, "加载中") {

                                @Override
                                public void onNext(Object response) {
                                    super.onNext(response);

                                    if (response != null && response instanceof String) {

                                        String s = (String) response;
                                        if (!StringUtil.isEmpty(s)) {
                                            maxtips.setText(s);
                                            maxtipsmode.setVisibility(View.VISIBLE);
                                        } else
                                            maxtipsmode.setVisibility(View.GONE);
                                    } else
                                        maxtipsmode.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (maxtipsmode != null) {
                                        maxtipsmode.setVisibility(View.GONE);
                                        maxtips.setText("");
                                    }
                                    if (e instanceof ApiException) {
                                        String responseData = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                    } else if (e instanceof NullPointerException) {

                                    }
                                }
                            })
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }, XHThis);

    }

    /**
     * Each usage label is cleared when its value is unset, and the dose count is shown with the
     * "剂" suffix.
     */
    private void changeDrugModeUI() {
        if (recipeUseInfo != null) {
            if (recipeUseInfo.getHelpMake() == null)
                tv1.setText("");
            else if (recipeUseInfo.getHelpMake())
                tv1.setText("代煎");
            else
                tv1.setText("不代煎");

            if (recipeUseInfo.isInterUse() == null)
                tv2.setText("");
            else if (recipeUseInfo.isInterUse())
                tv2.setText("内服");
            else
                tv2.setText("外用");

            if (recipeUseInfo.getNumber() == null)
                tv3.setText("");
            else
                tv3.setText(recipeUseInfo.getNumber() + "剂");
            tv4.setText(recipeUseInfo.getDayUse());
        }
    }


    /**
     * Stores the herbs, usage and diagnoses as a reusable common recipe. No patient fields or bill
     * are sent. It checks diagnoses, herbs and usage (method, non-zero doses, daily use) in that
     * order, and rejects emoji in the notes.
     */
    private void saveOrUpdateCommonRp() {
        if (ListUtils.isEmpty(idsList)) {
            ViewHub.showToast(XHThis, "请选择诊断");
            return;
        }
        if (ListUtils.isEmpty(drugList)) {
            ViewHub.showToast(XHThis, "请选择药品");
            return;
        }
        if (recipeUseInfo == null) {
            ViewHub.showToast(XHThis, "请选择用法用量");
            return;
        }
        if (recipeUseInfo.isInterUse() == null) {
            ViewHub.showToast(XHThis, "请选择用法");
            return;
        }
        if (recipeUseInfo.getNumber() == null || recipeUseInfo.getNumber() == 0) {
            ViewHub.showToast(XHThis, "请选择剂数");
            return;
        }
        if (StringUtil.isEmpty(recipeUseInfo.getDayUse())) {
            ViewHub.showToast(XHThis, "请选择用量");
            return;
        }

        String make = input_make.getText().toString();
        String remark = input_remark.getText().toString();
        if (!StringUtil.isEmpty(make) && InputUtils.containsEmoji(make)) {
            ViewHub.showToast(XHThis, "请不要输入表情等非法字符哦");
            return;
        }
        if (!StringUtil.isEmpty(remark) && InputUtils.containsEmoji(remark)) {
            ViewHub.showToast(XHThis, "请不要输入表情等非法字符哦");
            return;
        }


        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject js = new JSONObject();
                try {
                    String ids = "";
                    for (Integer s : idsList)
                        ids += s + ",";
                    // Safe because idsList was checked non-empty: [3, 8] gives "3,8," and then
                    // "3,8".
                    ids = ids.substring(0, ids.length() - 1);
                    js.put("checkIds", ids);
                    // Full-width commas in the diagnosis text become ASCII commas, so "A，B" is
                    // sent as "A,B".
                    js.put("checkResults", checkResult.replace("，", ","));

                    js.put("useMethod", recipeUseInfo.isInterUse() ? 0 : 1);
                    // For pieces an unset decoction choice is stored back into recipeUseInfo as
                    // true before being sent.
                    if (formType == 0) {
                        if (recipeUseInfo.getHelpMake() == null)
                            recipeUseInfo.setHelpMake(true);
                        js.put("decoctingDesignated", recipeUseInfo.getHelpMake());
                    }
                    js.put("dosageName", recipeUseInfo.getDayUse());
                    js.put("doses", recipeUseInfo.getNumber());
                    js.put("formType", formType);


                    JSONArray array = new JSONArray();
                    for (ChinaMedicineBean bean : drugList) {
                        JSONObject j = new JSONObject();
                        j.put("decoctingMethods", bean.getDecoctingMethods());
                        j.put("dosageUnit", bean.getDosageUnit());
                        j.put("medicineId", bean.getMedicineId());
                        j.put("medicineName", bean.getMedicineName());
                        j.put("price", bean.getPrice());
                        j.put("quantity", bean.getQuantity());
                        j.put("type", bean.getType());
                        j.put("mappedCode", bean.getMappedCode());
                        j.put("capacity", bean.getCapacity());
                        j.put("equalPieceQuantity", bean.getEqualPieceQuantity());
                        j.put("saleUnit", bean.getSaleUnit());
                        array.put(j);
                    }
                    js.put("mediclines", array);
                    if (formType == 2) {
                        js.put("packages  ", "");
                        js.put("packingMethod  ", "1");
                    }

                    if (!StringUtil.isEmpty(make))
                        js.put("productionRequirements", make);
                    if (!StringUtil.isEmpty(remark))
                        js.put("remark", remark);

                    RequestBody requestBody = RequestBody.create(
                            okhttp3.MediaType.parse("application/json;charset=UTF-8"), js.toString());

                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNoCacheApi("TAG")
                            .saveOrUpdateCommonRp(requestBody)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.<Long>handleResult())
                            .subscribeWith(new CommonSubscriber<Long>(XHThis, true, "保存数据中...") {

                                @Override
                                public void onNext(Long response) {
                                    super.onNext(response);

                                    // On success only the returned id is kept. The saved state and
                                    // the button are left as they were.
                                    if (response != null) {
                                        commonRecipeId = String.valueOf(response);
                                        ViewHub.showivToast("保存成功");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException) {
                                        String responseData = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }, XHThis);
    }

    /**
     * A successful reply finishes the screen. A NullPointerException from the pipeline is handled
     * the same way as success.
     */
    public void deleteChinaRecipe(String recipeId) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNoCacheApi(TAG)
                            .deleteChinaRecipe(recipeId)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.<Object>handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, false, "加载中") {

                                @Override
                                public void onNext(Object response) {
                                    super.onNext(response);

                                    ViewHub.showivToast("删除成功");
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException) {
                                        String responseData = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                    } else if (e instanceof NullPointerException) {
                                        ViewHub.showivToast("删除成功");
                                        finish();
                                    }
                                }
                            })
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * Validates in order: name, age, gender, diagnoses, form, pharmacy, herbs, zero-quantity
     * herbs, bill and usage. The name, age and sex baselines are updated before the later checks,
     * so a save that stops at one of those checks still counts these three fields as unchanged.
     */
    private void saveOrUpdateRp() {
        String name = et_name.getText().toString();
        if (StringUtil.isEmpty(name)) {
            ViewHub.showToast(XHThis, "请输入患者姓名");
            return;
        }
        String age = et_age.getText().toString();
        if (StringUtil.isEmpty(age)) {
            ViewHub.showToast(XHThis, "请输入患者年龄");
            return;
        }
        String gender = et_sex.getText().toString();
        if (StringUtil.isEmpty(gender)) {
            ViewHub.showToast(XHThis, "请输入患者性别");
            return;
        }
        this.nameTmp = name;
        this.ageTmp = age;
        this.sexTmp = gender;

        if (ListUtils.isEmpty(idsList)) {
            ViewHub.showToast(XHThis, "请选择诊断");
            return;
        }
        if (StringUtil.isEmpty(String.valueOf(formType))) {
            ViewHub.showToast(XHThis, "请先选择剂型");
            return;
        }
        if (StringUtil.isEmpty(pharmacyName)) {
            ViewHub.showToast(XHThis, "请先选择药房");
            return;
        }
        if (ListUtils.isEmpty(drugList)) {
            ViewHub.showToast(XHThis, "请选择药品");
            return;
        }

        String name_ = "";

        // Herbs with quantity 0 are reported in a type 2 tip using the same "--," tagging as
        // getMedicineStock, and the save stops.
        for (ChinaMedicineBean bean : drugList) {
            if (bean.getQuantity() == 0) {
                name_ += bean.getMedicineName() + "--,";
            }
        }
        if (name_.contains("--,")) {
            name_ = name_.substring(0, name_.length() - 1) + "库存不足，请选用其他药材";
            name_ = name_.replace("--", "");
            showTips(name_, 2);
            return;
        }
        if (bill == null) {
            ViewHub.showToast(XHThis, "请设置费用");
            return;
        }
        if (recipeUseInfo == null) {
            ViewHub.showToast(XHThis, "请选择用法用量");
            return;
        }
        if (recipeUseInfo.isInterUse() == null) {
            ViewHub.showToast(XHThis, "请选择用法");
            return;
        }
        if (recipeUseInfo.getNumber() == null || recipeUseInfo.getNumber() == 0) {
            ViewHub.showToast(XHThis, "请选择剂数");
            return;
        }
        if (StringUtil.isEmpty(recipeUseInfo.getDayUse())) {
            ViewHub.showToast(XHThis, "请选择用量");
            return;
        }

        String make = input_make.getText().toString();
        String remark = input_remark.getText().toString();
        if (!StringUtil.isEmpty(make) && InputUtils.containsEmoji(make)) {
            ViewHub.showToast(XHThis, "请不要输入表情等非法字符哦");
            return;
        }
        if (!StringUtil.isEmpty(remark) && InputUtils.containsEmoji(remark)) {
            ViewHub.showToast(XHThis, "请不要输入表情等非法字符哦");
            return;
        }

        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject js = new JSONObject();
                try {
                    js.put("age", age);


                    // The bill sends the doctor's chosen fee and discount. The maximum fee, drug
                    // cost and processing fee come from the server bill, and the total is the one
                    // updateMoney last wrote.
                    JSONObject joBill = new JSONObject();
                    joBill.put("discount", lasthzMoneyTotal);//优惠金额
                    joBill.put("doctorProfit", lastDocterProfit);//医事服务费
                    joBill.put("doctorMaxProfit", bill.getDoctorMaxProfit());//最高医事服务费
                    joBill.put("medicalExpenses", bill.getMedicalExpenses());//药品金额
                    joBill.put("processingFee", bill.getProcessingFee());//加工费
                    joBill.put("totalAmount", bill.getTotalAmount());//总金额

                    js.put("bill", joBill);

                    // Continuation -1 leaves chargeable out. 0 and 1 send false and true.
                    switch (freeType) {
                        case -1:
                            break;
                        case 0:
                            js.put("chargeable", false);
                            break;
                        case 1:
                            js.put("chargeable", true);
                            break;
                    }

                    String ids = "";
                    for (Integer s : idsList)
                        ids += s + ",";
                    ids = ids.substring(0, ids.length() - 1);
                    js.put("checkIds", ids);
                    js.put("checkResults", checkResult.replace("，", ","));
                    js.put("code", code);
                    if (formType == 0) {
                        if (recipeUseInfo.getHelpMake() != null)
                            js.put("decoctingDesignated", recipeUseInfo.getHelpMake());
                    }

                    js.put("dosageName", recipeUseInfo.getDayUse());
                    js.put("doses", recipeUseInfo.getNumber());
                    js.put("formType", formType);
                    js.put("gender", gender);
                    // 如果是从消息进来的，那么不带 medicalId
                    if (!StringUtil.isEmpty(medicalId) && !isFromImXf) {
                        js.put("medicalId", medicalId);
                    }
                    JSONArray array = new JSONArray();
                    for (ChinaMedicineBean bean : drugList) {
                        JSONObject j = new JSONObject();
                        j.put("decoctingMethods", bean.getDecoctingMethods());
                        j.put("dosageUnit", bean.getDosageUnit());
                        j.put("medicineId", bean.getMedicineId());
                        j.put("medicineName", bean.getMedicineName());
                        j.put("price", bean.getPrice());
                        j.put("quantity", bean.getQuantity());
                        j.put("type", bean.getType());
                        j.put("mappedCode", bean.getMappedCode());
                        j.put("capacity", bean.getCapacity());
                        j.put("equalPieceQuantity", bean.getEqualPieceQuantity());
                        j.put("saleUnit", bean.getSaleUnit());
                        array.put(j);
                    }
                    js.put("mediclines", array);

                    js.put("memberId", memberId);
                    js.put("memberName", name);
                    // Lead days go only with a continuation choice, and the pregnancy flag only
                    // for female patients.
                    js.put("quantityVisible", isShowDrugUnit ? 1 : 0);
                    if (freeType != -1)
                        js.put("daysBefore", myday);
                    if (formType == 2) {
                        js.put("packages  ", "");
                        js.put("packingMethod  ", "1");
                    }

                    js.put("pharmacyId", pharmacyId);
                    js.put("pharmacyName", pharmacyName);
                    if (!StringUtil.isEmpty(gender) && gender.equals("女"))
                        js.put("pregnant", isGravida);

                    // The notes baselines are updated when the request is built, before the server
                    // answers.
                    String currentMake = input_make.getText().toString();
                    String currentRemark = input_remark.getText().toString();
                    if (!StringUtil.isEmpty(currentMake))
                        js.put("productionRequirements", currentMake);
                    if (!StringUtil.isEmpty(currentRemark))
                        js.put("remark", currentRemark);
                    makeTmp = currentMake;
                    remarkTmp = currentRemark;
                    // A re-edited recipe is sent without its old id.
                    if (!StringUtil.isEmpty(recipeId) && !isReedit)
                        js.put("recipeId", recipeId);

                    js.put("useMethod", recipeUseInfo.isInterUse() ? 0 : 1);
                    // visitId is sent as a number, so a non-numeric value makes Integer.parseInt
                    // throw inside this block.
                    if (!StringUtil.isEmpty(visitId))
                        js.put("visitId", Integer.parseInt(visitId));

                    RequestBody requestBody = RequestBody.create(
                            okhttp3.MediaType.parse("application/json;charset=UTF-8"), js.toString());

                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNoCacheApi("TAG")
                            .saveOrUpdateRp(requestBody)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.<Long>handleResult())
                            .subscribeWith(new CommonSubscriber<Long>(XHThis, true, "保存中") {

                                @Override
                                public void onNext(Long response) {
                                    super.onNext(response);

                                    // Stores the new id and marks the recipe saved and unchanged,
                                    // which turns the button into Send prescription. A refresh
                                    // broadcast then goes to whoever listens for records.
                                    if (response != null) {
                                        recipeId = String.valueOf(response);
                                        ViewHub.showivToast("保存成功");
                                        hasSave = true;
                                        hasChange = false;
                                        changeSaveOrSendUI();
                                        sendBroadcast(new Intent("BROADCAST_REFRESH_RECORD"));
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException) {
                                        String responseData = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * Uses the rx2 pipeline, which hands over the whole response with its return code. Code 0 with
     * data posts the prescription into the chat via ChatUtls, broadcasts a refresh, posts the
     * Finish_Schedule event and closes the screen. The not-followed code opens the InvalidChat
     * flow with the patient's name. Other codes show the server message.
     */
    public void sendChinaRecipe(String recipeId) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNoCacheApi(TAG)
                            .sendChinaRecipe(recipeId)
                            .compose(RxUtil.rx2SchedulerHelper())
                            .compose(RxUtil.handle2Result())
                            .subscribeWith(new CommonSubscriber<PinHuoResponse<SendCnDrugResultBean>>(XHThis, true, "加载中") {

                                @Override
                                public void onNext(PinHuoResponse<SendCnDrugResultBean> response) {
                                    super.onNext(response);
                                    if (response != null) {
                                        if (response.getRetcode() == 0) {
                                            SendCnDrugResultBean bean = response.getData();

                                            if (bean != null) {
                                                int formType = OpenChineseDrugAty.this.formType;
                                                ChatUtls.insertHxChinaDrugs(OpenChineseDrugAty.this.formType, bean, OpenChineseDrugAty.this.drugList, EventBus.getDefault());
                                                sendBroadcast(new Intent("BROADCAST_REFRESH_RECORD"));
                                                ViewHub.showivToast("发送成功");
                                                EventBus.getDefault().post(BusEvent.getEvent(EventBusId.Finish_Schedule));
                                                OpenChineseDrugAty.this.finish();
                                            }
                                        } else if (response.getRetcode() == ConstData.CODE_NOT_FOCUS_INT) {

                                            String patientName = et_name.getText().toString();
                                            patientName = StringUtil.isEmpty(patientName) ? "" : patientName;

                                            InvalidChat.goInvalidChat(XHThis, patientName, memberId, 2);
                                        } else
                                            ViewHub.showShortToast(XHThis, response.getRetmsg());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException) {
                                        String responseData = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }


    /**
     * Loads a past recipe's form, pharmacy, herbs and usage into this screen. Diagnoses are not
     * touched. Stock, and through it the bill, are refreshed only when the loaded recipe has
     * herbs.
     */
    private void getRecipeDetail(String recipeId, String medicalId) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                if (!StringUtil.isEmpty(recipeId))
                    params.put("recipeId", recipeId);
                if (!StringUtil.isEmpty(medicalId))
                    params.put("medicalId", medicalId);

                addSubscribe(HttpManager.getInstance()
                        .getPinHuoNoCacheApi(TAG)
                        .getRecipeDetail(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.<ChinaRecipeDetail>handleResult())
                        .subscribeWith(new CommonSubscriber<ChinaRecipeDetail>(XHThis, false, "") {

                            @Override
                            public void onNext(ChinaRecipeDetail response) {
                                super.onNext(response);

                                if (response != null) {
                                    formType = response.getFormType();
                                    pharmacyId = String.valueOf(response.getPharmacyId());
                                    pharmacyName = response.getPharmacyName();
                                    changePharmacyUI();
                                    drugList.clear();
                                    if (!ListUtils.isEmpty(response.getMediclines()))
                                        drugList.addAll(response.getMediclines());
                                    if (recipeUseInfo == null)
                                        recipeUseInfo = new CnDrugUseMethodBean();
                                    recipeUseInfo.setHelpMake(response.isDecoctingDesignated());
                                    if (response.getUseMethod() == 0)
                                        recipeUseInfo.setInterUse(true);
                                    else if (response.getUseMethod() == 1)
                                        recipeUseInfo.setInterUse(false);

                                    recipeUseInfo.setNumber(response.getDoses());

                                    recipeUseInfo.setDayUse(response.getDosageName());

                                    changeDrugModeUI();//显示文本信息，代煎、内服、剂数、用量
                                    if (!ListUtils.isEmpty(drugList)) {
                                        getMedicineStock();//获取药材库存
                                    }

                                    if (!StringUtil.isEmpty(response.getProductionRequirements()))
                                        input_make.setText(response.getProductionRequirements());
                                    if (!StringUtil.isEmpty(response.getRemark()))
                                        input_remark.setText(response.getRemark());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ApiException) {
                                    String responseData = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                );


                return null;
            }
        }, XHThis);

    }

    /**
     * Unsaved gives Save, saved and unchanged gives Send, and saved but changed gives Save again.
     * Temporary mode keeps the QR label whatever the flags say.
     */
    private void changeSaveOrSendUI() {
        saveFlag = !hasSave || hasChange;
        if (isTmp) {
            saverecipe.setText("生成二维码");
        } else {
            if (saveFlag) {
                saverecipe.setText("保存");
            } else {
                saverecipe.setText("发送处方");
            }
        }
    }


    /**
     * Runs on every return to the screen, so patient fields and diagnoses come back from
     * recipeUseInfo and the checkResult strings.
     */
    @Override
    protected void onResume() {
        super.onResume();

        initCheckResult();
    }

    /**
     * Drops the usage bean once finishing starts. Handlers that still run afterwards find it null,
     * and most of them recreate it.
     */
    @Override
    public void finish() {
        super.finish();
        recipeUseInfo = null;
    }

    /**
     * Loads defaults for a temporary recipe without parameters. Patient fields come from
     * recipeUseInfo, and the server's pharmacy is used only when none is set yet. With herbs the
     * usage and stock are refreshed. goSwitch runs even when the reply is null.
     */
    private void initialTmpRecipe() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();

                addSubscribe(HttpManager.getInstance()
                        .getPinHuoNoCacheApi(TAG)
                        .initialTmpRecipe(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.<TmpInitBean>handleResult())
                        .subscribeWith(new CommonSubscriber<TmpInitBean>(XHThis, false, "") {

                            @Override
                            public void onNext(TmpInitBean response) {
                                super.onNext(response);

                                if (response != null) {
                                    if (recipeUseInfo != null) {
                                        et_name.setText(recipeUseInfo.getName());
                                        et_name.setSelection(et_name.getText().toString().length());
                                        et_age.setText(recipeUseInfo.getAge());
                                        et_sex.setText(recipeUseInfo.getSex());
                                        rl_gravida.setVisibility(et_sex.getText().toString().equals("女") ? View.VISIBLE : View.GONE);
                                        view_gravida.setVisibility(et_sex.getText().toString().equals("女") ? View.VISIBLE : View.GONE);
                                    }
                                    if (recipeUseInfo != null && !StringUtil.isEmpty(recipeUseInfo.getMakeRemark())) {
                                        input_make.setText(recipeUseInfo.getMakeRemark());
                                    }
                                    if (recipeUseInfo != null && !StringUtil.isEmpty(recipeUseInfo.getRemark())) {
                                        input_remark.setText(recipeUseInfo.getRemark());
                                    }
                                    if (StringUtil.isEmpty(pharmacyId))
                                        pharmacyId = String.valueOf(response.getPharmacyId());
                                    if (StringUtil.isEmpty(pharmacyName))
                                        pharmacyName = response.getPharmacyName();
                                    changePharmacyUI();


                                    if (!ListUtils.isEmpty(drugList)) {
                                        drugmode.setVisibility(View.VISIBLE);
                                        adddrug.setVisibility(View.GONE);

                                        savetocommon.setText("保存常用");
                                        savetocommon.setBackgroundResource(R.drawable.bg_btn_lessyellow);
                                        savetocommon.setTextColor(ContextCompat.getColor(XHThis, R.color.text_drakyellow));

                                        getMedicineStock();

                                        changeDrugModeUI();
                                    } else {
                                        drugmode.setVisibility(View.GONE);
                                        adddrug.setVisibility(View.VISIBLE);
                                    }
                                }

                                goSwitch();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ApiException) {
                                    String responseData = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                );


                return null;
            }
        }, XHThis);

    }

    /**
     * Lighter checks than saveOrUpdateRp: patient fields, diagnoses, herbs and emoji-free notes.
     * Bill fields are added only when a bill exists, and useMethod only when chosen. The diagnosis
     * text is sent without comma normalization. The reply opens the QR summary popup.
     */
    private void saveCmRecipeTemp() {
        String name = et_name.getText().toString();
        if (StringUtil.isEmpty(name)) {
            ViewHub.showToast(XHThis, "请输入患者姓名");
            return;
        }
        String age = et_age.getText().toString();
        if (StringUtil.isEmpty(age)) {
            ViewHub.showToast(XHThis, "请输入患者年龄");
            return;
        }
        String gender = et_sex.getText().toString();
        if (StringUtil.isEmpty(gender)) {
            ViewHub.showToast(XHThis, "请选择患者性别");
            return;
        }

        if (ListUtils.isEmpty(idsList)) {
            ViewHub.showToast(XHThis, "请选择临床诊断");
            return;
        }

        if (ListUtils.isEmpty(drugList)) {
            ViewHub.showToast(XHThis, "请添加药材");
            return;
        }

        String make = input_make.getText().toString();
        String remark = input_remark.getText().toString();
        if (!StringUtil.isEmpty(make) && InputUtils.containsEmoji(make)) {
            ViewHub.showToast(XHThis, "请不要输入表情等非法字符哦");
            return;
        }
        if (!StringUtil.isEmpty(remark) && InputUtils.containsEmoji(remark)) {
            ViewHub.showToast(XHThis, "请不要输入表情等非法字符哦");
            return;
        }


        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject js = new JSONObject();
                try {
                    js.put("age", age);

                    JSONObject joBill = new JSONObject();
                    joBill.put("discount", lasthzMoneyTotal);//优惠金额
                    joBill.put("doctorProfit", lastDocterProfit);//医事服务费
                    if (bill != null) {
                        if (!StringUtil.isEmpty(bill.getDoctorMaxProfit()))
                            joBill.put("doctorMaxProfit", bill.getDoctorMaxProfit());//最高医事服务费
                        joBill.put("medicalExpenses", bill.getMedicalExpenses());//药品金额
                        joBill.put("processingFee", bill.getProcessingFee());//加工费
                        joBill.put("totalAmount", bill.getTotalAmount());//总金额
                    }
                    js.put("bill", joBill);

                    String ids = "";
                    for (Integer s : idsList)
                        ids += s + ",";
                    ids = ids.substring(0, ids.length() - 1);
                    js.put("checkIds", ids);
                    js.put("checkResults", checkResult);
                    js.put("code", code);
                    // Continuation for temporary recipes: -1 sends 0, 0 (free) sends 1 and 1
                    // (charged) sends 2.
                    switch (freeType) {
                        case -1:
                            js.put("continuationType", 0);
                            break;
                        case 0:
                            js.put("continuationType", 1);
                            break;
                        case 1:
                            js.put("continuationType", 2);
                            break;
                    }
                    if (formType == 0 && recipeUseInfo.getHelpMake() != null) {
                        js.put("decoctingDesignated", recipeUseInfo.getHelpMake());
                    }

                    js.put("dosageName", recipeUseInfo.getDayUse());
                    js.put("doses", recipeUseInfo.getNumber());
                    js.put("formType", formType);
                    js.put("gender", gender);
                    // 如果是从消息进来的，那么不带 medicalId
                    if (!StringUtil.isEmpty(medicalId) && !isFromImXf) {
                        js.put("medicalId", medicalId);
                    }
                    JSONArray array = new JSONArray();
                    for (ChinaMedicineBean bean : drugList) {
                        JSONObject j = new JSONObject();
                        j.put("decoctingMethods", bean.getDecoctingMethods());
                        j.put("dosageUnit", bean.getDosageUnit());
                        j.put("medicineId", bean.getMedicineId());
                        j.put("medicineName", bean.getMedicineName());
                        j.put("price", bean.getPrice());
                        j.put("quantity", bean.getQuantity());
                        j.put("type", bean.getType());
                        j.put("mappedCode", bean.getMappedCode());
                        j.put("capacity", bean.getCapacity());
                        j.put("equalPieceQuantity", bean.getEqualPieceQuantity());
                        j.put("saleUnit", bean.getSaleUnit());
                        array.put(j);
                    }
                    js.put("mediclines", array);
                    js.put("memberName", name);
                    if (formType == 2) {
                        js.put("packages  ", "");
                        js.put("packingMethod  ", "1");
                    }

                    js.put("pharmacyId", pharmacyId);
                    js.put("pharmacyName", pharmacyName);
                    if (!StringUtil.isEmpty(gender) && gender.equals("女"))
                        js.put("pregnant", isGravida);

                    String currentMake = input_make.getText().toString();
                    String currentRemark = input_remark.getText().toString();
                    if (!StringUtil.isEmpty(currentMake))
                        js.put("productionRequirements", currentMake);
                    if (!StringUtil.isEmpty(currentRemark))
                        js.put("remark", currentRemark);

                    js.put("quantityVisible", isShowDrugUnit ? 1 : 0);
                    if (freeType != -1)
                        js.put("daysBefore", myday);
                    if (recipeUseInfo.isInterUse() != null)
                        js.put("useMethod", recipeUseInfo.isInterUse() ? 0 : 1);

                    RequestBody requestBody = RequestBody.create(
                            okhttp3.MediaType.parse("application/json;charset=UTF-8"), js.toString());
                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNoCacheApi("TAG")
                            .saveCmRecipeTemp(requestBody)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.<TmpRecipelBean>handleResult())
                            .subscribeWith(new CommonSubscriber<TmpRecipelBean>(XHThis, true, "提交中...") {

                                @Override
                                public void onNext(TmpRecipelBean response) {
                                    super.onNext(response);
                                    if (response != null) {
                                        showTmpRecipelDetailPop(response);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException) {
                                        String responseData = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * Sends the advice text with the current form and, when chosen, the use method, so the advice
     * is grouped with those settings. A NullPointerException from the pipeline is reported as
     * success too.
     */
    private void saveToCommonAdvice(String advstr) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("content", advstr);
                    jo.put("formType", formType);
                    if (recipeUseInfo != null && recipeUseInfo.isInterUse() != null)
                        jo.put("useMethod", recipeUseInfo.isInterUse() ? 0 : 1);
                    RequestBody requestBody = RequestBody.create(
                            okhttp3.MediaType.parse("application/json;charset=UTF-8"), jo.toString());
                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNoCacheApi("TAG")
                            .SaveToCommonAdvice(requestBody)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.<Object>handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "提交中...") {
                                @Override
                                public void onNext(Object response) {
                                    super.onNext(response);
                                    ViewHub.showivToast("已添加常用医嘱");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException) {
                                        String responseData = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                    } else if (e instanceof NullPointerException)
                                        ViewHub.showivToast("已添加常用医嘱");
                                }
                            })
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * Success, or a NullPointerException from the pipeline, reports deletion and reloads the
     * advice list in the open editor.
     */
    public void deleteCommonAdvice(String adviceId) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNoCacheApi(TAG)
                            .deleteCommonAdvice(adviceId)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.<Object>handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, false, "删除中...") {

                                @Override
                                public void onNext(Object response) {
                                    super.onNext(response);

                                    ViewHub.showivToast("删除成功");
                                    refreshAdvice();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof NullPointerException) {
                                        ViewHub.showivToast("删除成功");
                                        refreshAdvice();
                                    } else if (e instanceof ApiException) {
                                        String responseData = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    /**
     * Clears the list first, so the editor shows nothing if no use method is chosen. Otherwise it
     * reloads with the same form and method parameters as getAdviceList and redraws the adapter
     * without reopening the popup.
     */
    private void refreshAdvice() {
        remarkList.clear();
        if (recipeUseInfo.isInterUse() == null) {
            ViewHub.showToast(XHThis, "请选择用法");
            return;
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("useMethod", recipeUseInfo.isInterUse() ? 0 : 1);
                params.put("formType", formType);
                addSubscribe(HttpManager.getInstance()
                        .getPinHuoNoCacheApi(TAG)
                        .getAdviceList(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.<List<CnDrugRemark>>handleResult())
                        .subscribeWith(new CommonSubscriber<List<CnDrugRemark>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<CnDrugRemark> response) {
                                super.onNext(response);
                                remarkList.clear();
                                if (!ListUtils.isEmpty(response)) {
                                    remarkList.addAll(response);
                                }
                                cnDrugRemarkAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ApiException) {
                                    String responseData = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                );
                return null;
            }
        }, XHThis);
    }


    /**
     * Shows the temporary recipe's patient, diagnosis, doctor and time with its QR image loaded
     * through GlideUtls. Closing also finishes the screen. Sharing and saving both snapshot
     * ll_popup into a bitmap.
     */
    private void showTmpRecipelDetailPop(TmpRecipelBean response) {
        View layout = LayoutInflater.from(this).inflate(R.layout.pop_tmp_recipeldetail1, null);
        final PopupWindow share_window = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true)
                ;
        RelativeLayout ll_popup = (RelativeLayout) layout.findViewById(R.id.ll_popup);
        LinearLayout sendtowx = (LinearLayout) layout.findViewById(R.id.sendtowx);
        LinearLayout saveLocal = (LinearLayout) layout.findViewById(R.id.saveLocal);

        ScrollView sv = (ScrollView) layout.findViewById(R.id.sv);
        ImageView close=(ImageView)layout.findViewById(R.id.close);
        ImageView code=(ImageView)layout.findViewById(R.id.code);
        TextView tv1 = (TextView) layout.findViewById(R.id.tv1);
        TextView tv2 = (TextView) layout.findViewById(R.id.tv2);
        TextView tv3 = (TextView) layout.findViewById(R.id.tv3);
        TextView tv4 = (TextView) layout.findViewById(R.id.tv4);
        TextView tv5 = (TextView) layout.findViewById(R.id.tv5);
        TextView tv6 = (TextView) layout.findViewById(R.id.tv6);
        tv1.setText(response.getMemberName());
        tv2.setText(response.getAge());
        tv3.setText(response.getGender());
        tv4.setText(response.getCheckResults());
        tv5.setText(response.getDoctorName());
        tv6.setText(response.getCreateTime());
        GlideUtls.glideCommonPhotos(XHThis, response.getQrcode(),code);

        close.setOnClickListener(v -> { share_window.dismiss();finish();});

        sendtowx.setVisibility(View.VISIBLE);
        // Type 0 sends the snapshot to a chat session. Fast repeated taps are ignored.
        sendtowx.setOnClickListener(v -> {
            if (FunctionHelper.isFastClick())
                return;
            Bitmap bitmap = ImageUtil.getViewBitmap(ll_popup);
            if (null != bitmap)
                sharePicToWeChat(0, bitmap);
        });

        saveLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = ImageUtil.getViewBitmap(ll_popup);
                if (null != bitmap) {
                    // From Android M on, saving needs the read-storage permission at runtime. When
                    // it is missing the request uses code 186, and the doctor taps save again once
                    // granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int hasReadPermission = ContextCompat.checkSelfPermission(XHThis, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                            String[] mPermissionList = FunctionHelper.getNeedPermission(6);
                            ActivityCompat.requestPermissions(XHThis, mPermissionList, 186);
                        } else
                            ImageUtil.saveImageToGallery(XHThis, bitmap);
                    } else
                        ImageUtil.saveImageToGallery(XHThis, bitmap);
                }

            }
        });
        share_window.setOutsideTouchable(true);
        try {
            layout.measure(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundAlpha(0.7f);
        share_window.showAtLocation((View) findViewById(R.id.parent_ll),
                Gravity.CENTER, 0, 0);
        share_window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Forwards the result to PermissionsManager. A grant for request 186 asks the doctor to retry.
     * A denial of any request shows a storage-permission toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        if (FunctionHelper.isGrant(grantResults)) {
            if (requestCode == 186)
                Toast.makeText(XHThis, "授予权限成功，请重新操作", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(XHThis, "请授予存储权限后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds an image message with a 96×96 thumbnail and a millisecond timestamp as the
     * transaction id. Type 0 targets a chat session, and any other value targets the timeline.
     */
    private void sharePicToWeChat(int type, Bitmap bitmap) {
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        bitmap.recycle();
        msg.thumbData = ImageUtil.BitmapToByteArray(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = (type == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);

    }


    /**
     * A use method must be chosen first, because the advice list is filtered by it and the form.
     * The editor popup opens only after the list has loaded into remarkList, which the adapter
     * shares.
     */
    private void getAdviceList() {
        if (recipeUseInfo.isInterUse() == null) {
            ViewHub.showToast(XHThis, "请选择用法");
            return;
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("useMethod", recipeUseInfo.isInterUse() ? 0 : 1);
                params.put("formType", formType);
                addSubscribe(HttpManager.getInstance()
                        .getPinHuoNoCacheApi(TAG)
                        .getAdviceList(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.<List<CnDrugRemark>>handleResult())
                        .subscribeWith(new CommonSubscriber<List<CnDrugRemark>>(XHThis, false, "") {
                            @Override
                            public void onNext(List<CnDrugRemark> response) {
                                super.onNext(response);
                                remarkList.clear();
                                if (!ListUtils.isEmpty(response)) {
                                    remarkList.addAll(response);
                                }
                                showEditRemarkPopWindow();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ApiException) {
                                    String responseData = ((ApiException) e).getErrorMessage();
                                    Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                );
                return null;
            }
        }, XHThis);
    }


    /**
     * Recomputes hasChange after any edit to name, age or production notes. If any of the five
     * fields differs from its baseline the button shows Save, and restoring all of them brings
     * back Send for a saved recipe.
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String name = et_name.getText().toString();
            String age = et_age.getText().toString();
            String gender = et_sex.getText().toString();

            String make = input_make.getText().toString();
            String remark = input_remark.getText().toString();
            hasChange = !name.equals(nameTmp) ||
                    !age.equals(ageTmp) ||
                    !gender.equals(sexTmp) ||
                    !make.equals(makeTmp) ||
                    !remark.equals(remarkTmp);

            changeSaveOrSendUI();
        }
    }

    /**
     * Copies the non-empty patient fields and every selected diagnosis, with its id as text, for
     * the next screen. An empty selection becomes an empty diagnosis list.
     */
    private SwitchPrescriptionBean getSwitchBean() {
        SwitchPrescriptionBean bean = new SwitchPrescriptionBean();
        if (!StringUtil.isEmpty(et_name.getText().toString()))
            bean.setName(et_name.getText().toString());
        if (!StringUtil.isEmpty(et_age.getText().toString()))
            bean.setAge(et_age.getText().toString());
        if (!StringUtil.isEmpty(et_sex.getText().toString()))
            bean.setGender(et_sex.getText().toString());
        if (ListUtils.isEmpty(selectList))
            bean.setDiagnosis(new ArrayList<>());
        else {
            List<SwitchPrescriptionBean.DiagnosisBean> list = new ArrayList<>();
            for (MedicalDiseaseData data : selectList) {
                SwitchPrescriptionBean.DiagnosisBean diagnosisBean = new SwitchPrescriptionBean.DiagnosisBean();
                diagnosisBean.setId(String.valueOf(data.getId()));
                diagnosisBean.setName(data.getName());
                list.add(diagnosisBean);
            }
            bean.setDiagnosis(list);

        }
        return bean;
    }

    /**
     * Preselects the entry matching myday. A pick updates the label and stores just the number:
     * "提前7天" becomes "7". The recipe is then marked unsaved.
     */
    private void selUntilDay() {
        untilDayDialog.setCurrentItem(getNowPos());
        untilDayDialog.showAtLocation(untilday, Gravity.BOTTOM, 0, 0);
        untilDayDialog.setBirthdayListener(new ChangeDatePopwindow.OnBirthListener() {
            @Override
            public void onClick(String type) {
                untilday.setText("用药到期" + type);
                myday = type.replace("提前", "").replace("天", "");
                changeToNewRecipe();
            }
        });
    }

    /**
     * Returns the first label containing myday + "天". For "3" this finds index 2 ("提前3天") before
     * "提前13天", because the shorter number comes first. With no match it falls back to 0.
     */
    private int getNowPos() {
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i).contains(myday + "天"))
                return i;
        }
        return 0;
    }


    /**
     * Asks the server to map the switch bean's patient and diagnoses for this kind of
     * prescription. The ids go as "4,9," with a trailing comma. A reply overwrites the non-empty
     * patient fields and, when it has diagnoses, rebuilds idsList, selectList and both diagnosis
     * strings.
     */
    private void switchPrescriptionData(SwitchPrescriptionBean switchPrescriptionBean) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("zx", "Z");
                    if (!StringUtil.isEmpty(switchPrescriptionBean.getName()))
                        jo.put("name", switchPrescriptionBean.getName());
                    if (!StringUtil.isEmpty(switchPrescriptionBean.getAge()))
                        jo.put("age", switchPrescriptionBean.getAge());
                    if (!StringUtil.isEmpty(switchPrescriptionBean.getGender()))
                        jo.put("gender", switchPrescriptionBean.getGender());

                    String ids = "";
                    for (SwitchPrescriptionBean.DiagnosisBean bean : switchPrescriptionBean.getDiagnosis()) {
                        if (!StringUtil.isEmpty(bean.getId()))
                            ids = String.format("%s%s,", ids, bean.getId());
                    }
                    jo.put("checkIds", ids);

                    RequestBody requestBody = RequestBody.create(
                            okhttp3.MediaType.parse("application/json;charset=UTF-8"), jo.toString());

                    addSubscribe(HttpManager.getInstance()
                            .getPinHuoNoCacheApi(TAG)
                            .switchPrescription(requestBody)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.<SwitchPrescriptionBean>handleResult())
                            .subscribeWith(new CommonSubscriber<SwitchPrescriptionBean>(XHThis, true, "正在注销") {

                                @Override
                                public void onNext(SwitchPrescriptionBean response) {
                                    super.onNext(response);
                                    if (response != null) {
                                        if (!StringUtil.isEmpty(response.getName())) {
                                            et_name.setText(response.getName());
                                            et_name.setSelection(et_name.getText().toString().length());
                                        }
                                        if (!StringUtil.isEmpty(response.getAge())) {
                                            et_age.setText(response.getAge());
                                            et_age.setSelection(et_age.getText().toString().length());
                                        }
                                        if (!StringUtil.isEmpty(response.getGender())) {
                                            et_sex.setText(response.getGender());
                                        }

                                        // Names are joined with a trailing comma ("A,B,"), while
                                        // checkResultIds is joined without one ("4,9"). A
                                        // diagnosis without an id is still added to selectList,
                                        // but not to idsList.
                                        if (!ListUtils.isEmpty(response.getDiagnosis())) {
                                            idsList.clear();
                                            checkResult = "";
                                            if (selectList == null)
                                                selectList = new ArrayList<>();
                                            selectList.clear();
                                            for (SwitchPrescriptionBean.DiagnosisBean bean : response.getDiagnosis()) {
                                                MedicalDiseaseData data = new MedicalDiseaseData();
                                                if (!StringUtil.isEmpty(bean.getId())) {
                                                    data.setId(Integer.parseInt(bean.getId()));
                                                    idsList.add(Integer.parseInt(bean.getId()));
                                                }
                                                if (!StringUtil.isEmpty(bean.getName())) {
                                                    data.setName(bean.getName());
                                                    checkResult = String.format("%s%s,", checkResult, bean.getName());
                                                }
                                                selectList.add(data);
                                            }
                                            checkResultIds = TextUtils.join(",", idsList);
                                            if (!StringUtil.isEmpty(checkResult))
                                                et_bed.setText(checkResult);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof ApiException) {
                                        String responseData = ((ApiException) e).getErrorMessage();
                                        Toast.makeText(XHThis, responseData, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);

    }
}
