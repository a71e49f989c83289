/*
 * Edits dosage details of the drug held in BWApplication.drugData, keeping changes in local fields
 * until saveDrug writes them back. Each of the four choice rows sets selectPos and runs
 * DataGetAsyncTask to fetch options from MasterApi, after which showPopWindow lists them in a
 * grid; confirming stores the picked use_name through setCurrentChoice, and 自定义 opens
 * SelfDefineActivity whose result is selected directly. Long-press marks items with drid > 0,
 * which delData deletes through a PinHuo endpoint and delItem removes locally while keeping
 * selectItemPos aligned. saveDrug checks the quantity, builds the dosage text, adjusts promotion
 * counts and posts ACTION_REFRESH_COMMONDRUG.
 */
package com.elrivia.be.act.index;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.index.adapter.DrugEditAdapter;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.api.PinHuoApi;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.eventbus.EventBusId;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.presenter.api.MasterApi;
import com.elrivia.be.presenter.data.DrugData;
import com.elrivia.be.presenter.data.UseInfoData;
import com.elrivia.be.utils.FunctionHelper;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 编辑一味西药的用法用量：数量、服药频次、每次用量及单位、用法、用药周期和天数、备注。
 * 药品为 BWApplication.drugData。"isEdit" 为 true 时编辑处方里已有的药，可删除；否则是从添加药品页
 * 选的新药，确定后放进 BWApplication.selectDrugHm。结果以事件 ACTION_REFRESH_COMMONDRUG 通知
 * 处方页：数据 0 为已修改/已添加，1 为已删除。
 */
public class DrugEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 选项列表：0 服药频次，1 单位，2 用法，3 用药周期（与 SelfDefineActivity 的 type 一致）
     */
    private static final int POS_USE_NUM = 0;
    private static final int POS_UNIT = 1;
    private static final int POS_USE_INFO = 2;
    private static final int POS_CYCLE = 3;
    /**
     * Request code for SelfDefineActivity, matched in onActivityResult.
     */
    private static final int DEFINE_RESULT = 100;

    /**
     * From the "isEdit" extra, false when absent; controls the delete button, the save label and
     * whether saving adds to selectDrugHm.
     */
    private boolean isEdit = false;
    /**
     * The same object as BWApplication.drugData, changed in place by saveDrug, so whatever else
     * holds this reference sees the saved values.
     */
    private DrugData drugData;

    private TextView tv_name, tv_info, tv_company, tv_price;
    private EditText et_num, et_day_use_num, et_days, et_remark;
    private TextView tv_day_use, tv_unit, tv_use_type, tv_use_cycle;
    private TextView tv_del, tv_save;

    /**
     * 编辑中的值，确定时才写回 drugData
     */
    private String dayUse = "", unitName = "", useType = "", useCycle = "";

    /**
     * Which list is active, one of the POS_ constants or -1 before any choice row is tapped; read
     * by the task in the background, by both choice accessors and as the popup adapter's type.
     */
    private int selectPos = -1;
    /**
     * Index in mDataList of the item highlighted in the popup, -1 when none.
     */
    private int selectItemPos = -1;
    /**
     * Shared by the loading task and the popup adapter; cleared and refilled on each load.
     */
    private List<UseInfoData> mDataList = new ArrayList<>();
    private DrugEditAdapter drugEditAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.drug_edit_activity);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        drugData = BWApplication.drugData;
        // Finishing without views; the return keeps setViews from reading the null drug.
        if (drugData == null) {
            finish();
            return;
        }
        findViews();
        setViews();
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("用法用量");
        ImageView left_iv = (ImageView) findViewById(R.id.left_iv);
        left_iv.setVisibility(View.VISIBLE);
        left_iv.setImageResource(R.drawable.topbar_back);
        left_iv.setOnClickListener(v -> finish());

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_price = (TextView) findViewById(R.id.tv_price);
        et_num = (EditText) findViewById(R.id.et_num);
        et_day_use_num = (EditText) findViewById(R.id.et_day_use_num);
        et_days = (EditText) findViewById(R.id.et_days);
        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_day_use = (TextView) findViewById(R.id.tv_day_use);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_use_type = (TextView) findViewById(R.id.tv_use_type);
        tv_use_cycle = (TextView) findViewById(R.id.tv_use_cycle);
        tv_del = (TextView) findViewById(R.id.tv_del);
        tv_save = (TextView) findViewById(R.id.tv_save);

        findViewById(R.id.tv_num_del).setOnClickListener(this);
        findViewById(R.id.tv_num_add).setOnClickListener(this);
        tv_day_use.setOnClickListener(this);
        tv_unit.setOnClickListener(this);
        tv_use_type.setOnClickListener(this);
        tv_use_cycle.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    private void setViews() {
        if (!StringUtil.isEmpty(drugData.getCommonName())) {
            // A drug with name X and common name Y shows as "X(Y)"; without a common name only the
            // name is shown.
            tv_name.setText(drugData.getDrugName() + "(" + drugData.getCommonName() + ")");
        } else {
            tv_name.setText("" + drugData.getDrugName());
        }
        tv_info.setText(text(drugData.getStandard()));
        tv_company.setText(text(drugData.getProducer()));
        // ¥ is prefixed only to a non-empty price.
        tv_price.setText(StringUtil.isEmpty(drugData.getPrice()) ? "" : "¥" + drugData.getPrice());

        // The regex drops a trailing dot and zeros, e.g. "2.0" becomes "2" and "3.00" becomes "3",
        // while "2.50" stays as is and later parses to 0 in getNum.
        String num = text(drugData.getUserNum()).replaceAll("\\.0+$", "");
        // A drug with no stored quantity starts at 1.
        et_num.setText(StringUtil.isEmpty(num) ? "1" : num);
        et_day_use_num.setText(text(drugData.getDay_use_num()));
        // Zero or negative days show as an empty field.
        et_days.setText(drugData.getDays() > 0 ? String.valueOf(drugData.getDays()) : "");
        et_remark.setText(text(drugData.getRemark()));
        // The four choices are copied into local fields so cancelling the page leaves drugData
        // untouched.
        dayUse = text(drugData.getDay_use());
        unitName = text(drugData.getUnit_name());
        useType = text(drugData.getUser_type());
        useCycle = text(drugData.getUse_cycle());
        refreshChoiceUI();

        // Only an existing drug can be deleted; the button reads 保存 (save) when editing and 确定
        // (confirm) when adding.
        tv_del.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        tv_save.setText(isEdit ? "保存" : "确定");
    }

    private String text(String s) {
        return StringUtil.isEmpty(s) ? "" : s;
    }

    private void refreshChoiceUI() {
        // Empty values show the placeholder 请选择 (please select), or 单位 (unit) for the unit row.
        tv_day_use.setText(StringUtil.isEmpty(dayUse) ? "请选择" : dayUse);
        tv_unit.setText(StringUtil.isEmpty(unitName) ? "单位" : unitName);
        tv_use_type.setText(StringUtil.isEmpty(useType) ? "请选择" : useType);
        tv_use_cycle.setText(StringUtil.isEmpty(useCycle) ? "请选择" : useCycle);
    }

    private int getNum() {
        try {
            // Empty, decimal, non-numeric or out-of-int-range text all yield 0, e.g. "" or "2.5"
            // give 0.
            return Integer.parseInt(et_num.getText().toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_num_del) {
            int num = getNum();
            // Minus stops at 1; unparseable text (0) is left as typed.
            if (num > 1) {
                et_num.setText(String.valueOf(num - 1));
                // Moves the cursor to the end after the text is replaced.
                et_num.setSelection(et_num.getText().length());
            }
        } else if (id == R.id.tv_num_add) {
            // Plus on unparseable text gives 1, since getNum returns 0.
            et_num.setText(String.valueOf(getNum() + 1));
            et_num.setSelection(et_num.getText().length());
        } else if (id == R.id.tv_day_use) {
            loadChoices(POS_USE_NUM);
        } else if (id == R.id.tv_unit) {
            loadChoices(POS_UNIT);
        } else if (id == R.id.tv_use_type) {
            loadChoices(POS_USE_INFO);
        } else if (id == R.id.tv_use_cycle) {
            loadChoices(POS_CYCLE);
        } else if (id == R.id.tv_del) {
            // Delete only posts the event with 1 and finishes; drugData and selectDrugHm are left
            // for the receiver to handle.
            EventBus.getDefault().post(BusEvent.getEvent(EventBusId.ACTION_REFRESH_COMMONDRUG, 1));
            finish();
        } else if (id == R.id.tv_save) {
            saveDrug();
        }
    }

    private void loadChoices(int pos) {
        // Ignores rapid repeat taps so only one options request and popup start.
        if (FunctionHelper.isFastClick())
            return;
        // Set before the task starts because doInBackground reads it to choose the list.
        selectPos = pos;
        new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }

    /**
     * 写回 drugData。用法说明 dosage 由 用法、频次、每次用量、周期 以逗号连成，列表里显示为"/"分隔。
     */
    private void saveDrug() {
        int num = getNum();
        // Catches empty or non-numeric input as well, since getNum maps those to 0.
        if (num <= 0) {
            ViewHub.showToast(XHThis, "请输入药品数量");
            return;
        }
        String dayUseNum = et_day_use_num.getText().toString().trim();
        int days = 0;
        try {
            // Unparseable or empty days become 0, which setViews later shows as an empty field.
            days = Integer.parseInt(et_days.getText().toString().trim());
        } catch (Exception e) {
            days = 0;
        }
        // Stored as a plain integer string, e.g. "2".
        drugData.setUserNum(String.valueOf(num));
        drugData.setDay_use(dayUse);
        drugData.setDay_use_num(dayUseNum);
        drugData.setUnit_name(unitName);
        drugData.setUser_type(useType);
        drugData.setUse_cycle(useCycle);
        drugData.setDays(days);
        drugData.setRemark(et_remark.getText().toString().trim());

        // Worked example: useType U, dayUse F, dayUseNum "2", unitName T, useCycle C give
        // "U,F,每次2T,C"; empty parts are skipped without extra commas, and an empty dayUseNum drops
        // the unit too.
        StringBuilder dosage = new StringBuilder();
        appendDosage(dosage, useType);
        appendDosage(dosage, dayUse);
        if (!StringUtil.isEmpty(dayUseNum))
            appendDosage(dosage, "每次" + dayUseNum + unitName);
        appendDosage(dosage, useCycle);
        drugData.setDosage_from(dosage.toString());

        // 促销药品：促销数量之外按原价
        if (drugData.isPromotion()) {
            // e.g. quantity 5 with promotionPriceNum 2 gives 3 at normal price; quantity 1 with 2
            // is clamped to 0.
            drugData.setNormalPriceNum(Math.max(num - drugData.getPromotionPriceNum(), 0));
            // An empty normalPrice falls back to the current price.
            if (StringUtil.isEmpty(drugData.getNormalPrice()))
                drugData.setNormalPrice(drugData.getPrice());
        }

        if (!isEdit) {
            // Keyed by drugId, so adding the same drug again replaces the earlier entry; edit mode
            // leaves the map alone.
            BWApplication.selectDrugHm.put(drugData.getDrugId(), drugData);
        }
        // Data 0 tells the receiver the drug was saved; it is posted before finishing so the
        // receiver sees the updated drugData.
        EventBus.getDefault().post(BusEvent.getEvent(EventBusId.ACTION_REFRESH_COMMONDRUG, 0));
        // DrugAddActivity refreshes on any return from this page, so the result code matters only
        // to other callers.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void appendDosage(StringBuilder sb, String s) {
        // Empty parts are skipped and a comma is added only between two non-empty parts.
        if (StringUtil.isEmpty(s))
            return;
        if (sb.length() > 0)
            sb.append(",");
        sb.append(s);
    }

    private String getCurrentChoice() {
        // Maps selectPos to its local field; any other value gives "".
        switch (selectPos) {
            case POS_USE_NUM:
                return dayUse;
            case POS_UNIT:
                return unitName;
            case POS_USE_INFO:
                return useType;
            case POS_CYCLE:
                return useCycle;
            default:
                return "";
        }
    }

    private void setCurrentChoice(String value) {
        // An unknown selectPos changes nothing, but the choice rows are still redrawn.
        switch (selectPos) {
            case POS_USE_NUM:
                dayUse = value;
                break;
            case POS_UNIT:
                unitName = value;
                break;
            case POS_USE_INFO:
                useType = value;
                break;
            case POS_CYCLE:
                useCycle = value;
                break;
        }
        refreshChoiceUI();
    }

    /**
     * 选项弹窗：点选一项后保存；长按显示自定义项的删除按钮；"自定义"打开 SelfDefineActivity。
     */
    private void showPopWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.pop_roomrecommend_druginfo, null);
        // Full-screen and focusable, with a translucent dark background behind the options.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        TextView tv_cancel = popupView.findViewById(R.id.tv_cancel);
        GridView gv_items = popupView.findViewById(R.id.gv_items);
        TextView tv_define = popupView.findViewById(R.id.tv_define);
        TextView tv_save = popupView.findViewById(R.id.tv_save);

        // Reset, then set to the first item whose use_name equals the current value, so -1 remains
        // when none matches.
        selectItemPos = -1;
        // A new adapter each time over the shared mDataList, typed by the active list.
        drugEditAdapter = new DrugEditAdapter(XHThis, mDataList);
        drugEditAdapter.setType(selectPos);
        drugEditAdapter.setDelLister((bean, type, pos) -> delData(bean, type, pos));
        gv_items.setAdapter(drugEditAdapter);
        String selectItem = getCurrentChoice();
        drugEditAdapter.setSelectItem(selectItem);
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getUse_name().equals(selectItem)) {
                selectItemPos = i;
                break;
            }
        }
        gv_items.setOnItemClickListener((parent, view, position, id) -> {
            selectItemPos = position;
            // Only highlights; nothing is stored until the confirm button is tapped.
            drugEditAdapter.setSelectItem("" + mDataList.get(position).getUse_name());
        });
        gv_items.setOnItemLongClickListener((parent, view, position, id) -> {
            // Every item with drid > 0 is flagged, not just the pressed one; returning true
            // consumes the press so no item click follows.
            for (UseInfoData data : mDataList) {
                if (data.getDrid() > 0)
                    data.is_check = true;
            }
            drugEditAdapter.notifyDataSetChanged();
            return true;
        });
        // The popup closes before SelfDefineActivity opens, and the active list is passed as
        // "type".
        tv_define.setOnClickListener(v -> {
            popupWindow.dismiss();
            Intent intent = new Intent(XHThis, SelfDefineActivity.class);
            intent.putExtra("type", selectPos);
            startActivityForResult(intent, DEFINE_RESULT);
        });
        tv_save.setOnClickListener(v -> {
            popupWindow.dismiss();
            // Confirming with no highlighted item clears the choice, e.g. after the selected item
            // was deleted.
            setCurrentChoice(selectItemPos == -1 ? "" : "" + mDataList.get(selectItemPos).getUse_name());
        });
        tv_cancel.setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 删除医生自定义的选项：频次 MasterData/delUseNum，用法 delUseInfo，周期 delUseCycle（单位没有删除接口）
     */
    private void delData(UseInfoData bean, final int type, final int pos) {
        // A null item only shows a toast; unit items return silently.
        if (bean == null) {
            ViewHub.showShortToast(XHThis, "数据为空");
            return;
        }
        if (type == POS_UNIT)
            return;
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject jb = new JSONObject();
                try {
                    jb.put("pkid", bean.getPkid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body is the JSON object with the item's pkid.
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jb.toString());
                PinHuoApi api = HttpManager.getInstance().getPinHuoNoCacheApi(TAG);
                // POS_USE_NUM uses delUseNum, POS_USE_INFO delUseInfo, and any other type
                // delUseCycle.
                addSubscribe((type == POS_USE_NUM ? api.delUseNum(body)
                        : type == POS_USE_INFO ? api.delUseInfo(body) : api.delUseCycle(body))
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(Object o) {
                                super.onNext(o);
                                // The local list changes only after the server call succeeds.
                                delItem(pos);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // A NullPointerException reaching onError is also treated as a
                                // completed delete; any other error leaves the list as it is.
                                if (e instanceof NullPointerException)
                                    delItem(pos);
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    private void delItem(int delPos) {
        // Worked example with selectItemPos 3: deleting 1 moves it to 2, deleting 3 clears it to
        // -1, deleting 5 leaves it at 3.
        if (delPos == selectItemPos) {
            selectItemPos = -1;
        } else if (delPos < selectItemPos) {
            selectItemPos -= 1;
        }
        // An out-of-range position removes nothing, though the adapter is still refreshed.
        if (delPos >= 0 && delPos < mDataList.size()) {
            mDataList.remove(delPos);
        }
        if (drugEditAdapter != null)
            drugEditAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 自定义的新值直接选中
        if (resultCode == RESULT_OK && requestCode == DEFINE_RESULT && data != null) {
            // Hides the keyboard left open by the custom-value page.
            FunctionHelper.hideSoftInput(this);
            // Uses the returned "type", falling back to the current selectPos, so the value lands
            // in the right row.
            selectPos = data.getIntExtra("type", selectPos);
            String content = data.getStringExtra("content");
            // An empty returned value is ignored and keeps the previous choice.
            if (!StringUtil.isEmpty(content))
                setCurrentChoice(content);
        }
    }

    /**
     * MasterData/baseUseNumList | baseUseUnitList | baseUseInfoList | baseUseCycleList
     */
    private class DataGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * A fresh MasterApi per task; getUseInfoList is read from it after the request.
         */
        MasterApi restApi = new MasterApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Started here and stopped first thing in onPostExecute, whatever the result.
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            switch (selectPos) {
                case POS_USE_NUM:
                    return restApi.baseUseNumListGet();
                case POS_UNIT:
                    return restApi.baseUseUnitListGet();
                case POS_USE_INFO:
                    return restApi.baseUseInfoListGet();
                case POS_CYCLE:
                    return restApi.baseUseCycleListGet();
                // With no valid selectPos no request is made and the success sentinel is returned,
                // so the popup opens on whatever list the API holds.
                default:
                    return "Request Success";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            // A finishing activity gets no popup; the dialog has already been stopped.
            if (isFinishing()) {
                return;
            }
            // "Request Success" is the success sentinel; any other string is toasted as the error.
            if (result.equals("Request Success")) {
                mDataList.clear();
                // A null list leaves mDataList empty, and the popup still opens with no items.
                if (restApi.getUseInfoList() != null)
                    mDataList.addAll(restApi.getUseInfoList());
                showPopWindow();
            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
