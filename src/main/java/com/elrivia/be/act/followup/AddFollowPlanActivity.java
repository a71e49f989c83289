/*
 * Builds or edits one patient's follow-up plan as a date-ordered list of follow-ups held in
 * scheduleList, which every editing path changes and then passes to sortSchedules to re-sort,
 * recompute year labels and rebind a fresh adapter. Dates are "yyyy-MM-dd" strings; each follow-up
 * keeps its full date, its year, its "MM-dd" part and its day offset from startDateStr, and
 * changing the start date moves only unsent follow-ups. Pickers return through onActivityResult by
 * request code, and check items go to and from SelectSheetAty through BWApplication.sheetMap.
 * Saving validates with checkInput, then posts the list as JSON, either as a dated plan or as a
 * template of day offsets.
 */
package com.elrivia.be.act.followup;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.followup.adapter.EditPlanAdapter;
import com.elrivia.be.act.followup.adapter.FollowTemplateAdapter;
import com.elrivia.be.act.followup.adapter.SheetMouldAdapter;
import com.elrivia.be.act.followup.bean.CheckModuleBean;
import com.elrivia.be.act.followup.bean.FollowupTemplateBean;
import com.elrivia.be.act.followup.bean.PlanDetailBean;
import com.elrivia.be.act.followup.bean.TemplateDetailBean;
import com.elrivia.be.act.followup.bean.UserBriefBean;
import com.elrivia.be.act.followup.bean.YearScheduleBean;
import com.elrivia.be.act.followup.model.ScheduleBean;
import com.elrivia.be.act.followup.model.SheetBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.DateUtil;
import com.elrivia.be.utils.InputUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.SelTimeUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.TimeUtil;
import com.elrivia.be.utils.ViewHub;
import com.elrivia.be.wheelview.adapter.ChangeDatePopwindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 新增 / 编辑随访计划. Without a "planId" extra a new plan is made for a patient picked in
 * ChooseOnePatientAty; with it the plan is loaded (Patient/PlanDetail) and edited. The follow-ups
 * are laid out from the start date by the interval and frequency picked in SelIntervalAty, from a
 * plan template (模板), or one by one; each has a date, a note and check items (from a check
 * template, or picked in SelectSheetAty). Follow-ups already sent stay as they are.
 */
public class AddFollowPlanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult, matched one by one in onActivityResult.
     */
    public static final int REQ_PATIENT = 0x7D1;
    public static final int REQ_INTERVAL = 0x7D2;
    public static final int REQ_SHEET = 0x7D3;

    /**
     * The single formatter that addToDate uses both to parse and to format, so every date it
     * produces has the zero-padded form that sortSchedules compares as text and setScheduleDate
     * cuts by position.
     */
    private final SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Empty for a new plan. It chooses the title, decides whether the patient row opens a picker,
     * and decides whether checkInput demands a patient. addOrUpdatePlan sends it as "0" when
     * empty.
     */
    private String planId;
    /**
     * Patient of a new plan (an edited plan keeps its patient).
     */
    private String mid;
    private TextView patientInfo;
    private EditText planName;
    private TextView startDate;
    private TextView sendTime;
    private TextView interval;
    private RecyclerView recyclerView;
    private EditPlanAdapter adapter;
    /**
     * The one list of follow-ups; the adapter is always handed this same object, so changes reach
     * the screen only through sortSchedules.
     */
    private List<ScheduleBean> scheduleList = new ArrayList<>();
    /**
     * Must stay in "yyyy-MM-dd" form: setScheduleDate, addToDate and the date pickers all take
     * their range or offset from it.
     */
    private String startDateStr = DateUtil.getCurrentDate();
    /**
     * An hour in "HH:00" form, as offered by selectSendTime; refreshDetailUI may replace it with
     * the server's value.
     */
    private String sendTimeStr = "09:00";
    /**
     * Strings from SelIntervalAty; refreshHeadUI shows the interval only when both numbers are
     * set, makeSchedules parses them, and applyTemplate clears all three.
     */
    private String intervalNum, freqNum, unitStr;
    /**
     * The follow-up whose check items are being picked.
     */
    private int sheetPos = -1;
    /**
     * Holds only the popup last opened by showPop; close buttons, list clicks and the sheet
     * buttons all dismiss through this field.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.add_follow_plan_activity);
        planId = getIntent().getStringExtra("planId");
        // Runs after planId is read because findViews picks the title from it.
        findViews();
        setViews();
        // Shows today's start date and the default send time at once; for an edited plan
        // refreshDetailUI overwrites both when the detail arrives.
        refreshHeadUI();
        if (!StringUtil.isEmpty(planId)) {
            // Loads asynchronously; refreshDetailUI then replaces the header and the whole
            // follow-up list.
            getPlanDetail();
        }
    }

    private void findViews() {
        findViewById(R.id.left_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_tv)).setText(StringUtil.isEmpty(planId) ? "新增随访计划" : "编辑随访计划");
        TextView right_tv = findViewById(R.id.right_tv);
        // The title bar's right text opens the plan-template popup through onClick.
        right_tv.setText("模板");
        right_tv.setOnClickListener(this);
        patientInfo = findViewById(R.id.patientInfo);
        planName = findViewById(R.id.planName);
        startDate = findViewById(R.id.startDate);
        sendTime = findViewById(R.id.sendTime);
        interval = findViewById(R.id.interval);
        recyclerView = findViewById(R.id.recyclerView);
        findViewById(R.id.patientRow).setOnClickListener(this);
        findViewById(R.id.startDateRow).setOnClickListener(this);
        findViewById(R.id.sendTimeRow).setOnClickListener(this);
        findViewById(R.id.intervalRow).setOnClickListener(this);
        findViewById(R.id.addSchedule).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.saveTemplate).setOnClickListener(this);
    }

    private void setViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(XHThis));
        recyclerView.setNestedScrollingEnabled(false);
        bindScheduleAdapter();
    }

    /**
     * EditPlanAdapter adds a text watcher each time a row is bound, and it keeps writing to the
     * follow-up the row showed first. So whenever the rows change, a new adapter (with new
     * rows) is set instead of rebinding the old rows.
     */
    private void bindScheduleAdapter() {
        // Each call makes a new adapter. The listener below looks up scheduleList by position at
        // click time, so positions refer to the list as last sorted.
        adapter = new EditPlanAdapter(XHThis);
        adapter.setItemClickListener(new EditPlanAdapter.ItemClickListener() {
            @Override
            public void changeDate(int position) {
                if (position < 0 || position >= scheduleList.size()) {
                    return;
                }
                ScheduleBean bean = scheduleList.get(position);
                // The picker runs from the start date to ten years after it and opens on the
                // follow-up's own date, or on the start date when it has none.
                TimeUtil.selectTimeWithDayTip(XHThis, "请选择", startDateStr, addToDate(startDateStr, Calendar.YEAR, 10),
                        StringUtil.isEmpty(bean.getFullTime()) ? startDateStr : bean.getFullTime(), (dateStr, selDayTips) -> {
                            setScheduleDate(bean, dateStr);
                            // A new date can move the follow-up past its neighbours, so the list
                            // is re-sorted and rebound.
                            sortSchedules();
                        });
            }

            @Override
            public void delete(int position) {
                if (position < 0 || position >= scheduleList.size()) {
                    return;
                }
                // Removing an entry can change which following entry shows a year label, and
                // sortSchedules recomputes those labels.
                scheduleList.remove(position);
                sortSchedules();
            }

            @Override
            public void selectSheet(int position) {
                if (position < 0 || position >= scheduleList.size()) {
                    return;
                }
                // Kept as an index for the popup and for the REQ_SHEET result; it points at the
                // intended follow-up only while the list keeps its order.
                sheetPos = position;
                showSheetPop();
            }

            @Override
            public void inputChange(int position) {
                // The adapter already writes the note back to the follow-up as it is typed.
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void refreshHeadUI() {
        startDate.setText(startDateStr);
        sendTime.setText("每天" + sendTimeStr);
        if (!StringUtil.isEmpty(intervalNum) && !StringUtil.isEmpty(freqNum)) {
            // For example interval "2", unit "周" and freq "3" show "每2周，共3次". When either number
            // is missing the old text stays, which is why applyTemplate clears it itself.
            interval.setText("每" + intervalNum + unitStr + "，共" + freqNum + "次");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.patientRow) {
            // An edited plan keeps its patient.
            if (StringUtil.isEmpty(planId)) {
                // The picked patient comes back under REQ_PATIENT and sets mid.
                startActivityForResult(new Intent(XHThis, ChooseOnePatientAty.class), REQ_PATIENT);
            }
        } else if (id == R.id.startDateRow) {
            // Lets the start date range from DateUtil.getCommonStartTime() to ten years after
            // today, opening on the current start date; the picked date goes to changeStartDate.
            SelTimeUtils.selectTime(XHThis, "开始日期", DateUtil.getCommonStartTime(),
                    DateUtil.getRealTimeStr(addToDate(DateUtil.getCurrentDate(), Calendar.YEAR, 10)),
                    DateUtil.getRealTimeStr(startDateStr), this::changeStartDate);
        } else if (id == R.id.sendTimeRow) {
            selectSendTime();
        } else if (id == R.id.intervalRow) {
            // The current values are passed so the picker opens on them; the new ones come back
            // under REQ_INTERVAL.
            startActivityForResult(new Intent(XHThis, SelIntervalAty.class)
                    .putExtra("interval", intervalNum)
                    .putExtra("freq", freqNum)
                    .putExtra("unit", unitStr), REQ_INTERVAL);
        } else if (id == R.id.addSchedule) {
            // A new follow-up on the day picked.
            TimeUtil.selectTimeWithDayTip(XHThis, "请选择", startDateStr, addToDate(startDateStr, Calendar.YEAR, 10),
                    startDateStr, (dateStr, selDayTips) -> {
                        ScheduleBean bean = new ScheduleBean();
                        // Starts with an empty item list, like the follow-ups makeSchedules
                        // builds.
                        bean.setItems(new ArrayList<>());
                        setScheduleDate(bean, dateStr);
                        scheduleList.add(bean);
                        sortSchedules();
                    });
        } else if (id == R.id.right_tv) {
            showTemplatePop();
        } else if (id == R.id.save) {
            if (checkInput(true)) {
                addOrUpdatePlan();
            }
        } else if (id == R.id.saveTemplate) {
            if (checkInput(false)) {
                addOrUpdateFollowupTemplate();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK is ignored for all three request codes.
        if (RESULT_OK != resultCode) {
            return;
        }
        if (REQ_PATIENT == requestCode && data != null) {
            // ChooseOnePatientAty returns the patient as a Serializable extra named "user"; only
            // its mid is sent when saving.
            UserBriefBean user = (UserBriefBean) data.getSerializableExtra("user");
            if (user != null) {
                mid = user.getMid();
                patientInfo.setText(user.getName() + " " + user.getAge() + "岁 " + user.getGender());
            }
        } else if (REQ_INTERVAL == requestCode && data != null) {
            intervalNum = data.getStringExtra("interval");
            freqNum = data.getStringExtra("freq");
            unitStr = data.getStringExtra("unit");
            refreshHeadUI();
            // A confirmed interval replaces the unsent follow-ups each time, and any made before
            // are dropped.
            makeSchedules();
        } else if (REQ_SHEET == requestCode) {
            // SelectSheetAty hands the picked items back in BWApplication.sheetMap.
            if (sheetPos >= 0 && sheetPos < scheduleList.size()) {
                // The picked set replaces the follow-up's items outright, so items deselected in
                // the picker are dropped; they come in the order sheetMap yields its values.
                scheduleList.get(sheetPos).setItems(new ArrayList<>(BWApplication.sheetMap.values()));
                sortSchedules();
            }
            // Cleared so a later sheet session starts from the follow-up's own items.
            BWApplication.sheetMap.clear();
        }
    }

    //----------------------------- dates -----------------------------

    /**
     * "yyyy-MM-dd" plus amount of the Calendar field; the text itself when it is no date.
     */
    private String addToDate(String date, int field, int amount) {
        // Calendar.add keeps the date valid: addToDate("2024-01-31", Calendar.MONTH, 1) gives
        // "2024-02-29". The formatter is lenient, so "2024-13-01" parses as 2025-01-01, and a null
        // date fails to parse and comes back as null.
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(ymd.parse(date));
            c.add(field, amount);
            return ymd.format(c.getTime());
        } catch (Exception e) {
            return date;
        }
    }

    private void setScheduleDate(ScheduleBean bean, String date) {
        // The date must have at least "yyyy-MM-dd" length, or substring throws. For "2024-05-20"
        // the year is "2024" and the date "05-20".
        bean.setFullTime(date);
        bean.setYear(date.substring(0, 4));
        bean.setDate(date.substring(5));
        // dayAfter is whatever DateUtil.getDayBetween gives for the current start date and this
        // date, so startDateStr must already hold the new start when this runs.
        bean.setDayAfter(DateUtil.getDayBetween(startDateStr, date));
    }

    /**
     * Orders the follow-ups by date; a year label shows only where the year changes.
     */
    private void sortSchedules() {
        // Zero-padded "yyyy-MM-dd" text sorts in date order. A null date becomes "null", which
        // sorts after every date because letters come after digits.
        Collections.sort(scheduleList, (a, b) -> String.valueOf(a.getFullTime()).compareTo(String.valueOf(b.getFullTime())));
        for (int i = 0; i < scheduleList.size(); i++) {
            // For years 2024, 2024, 2025 the flags are false, true, false; the first entry always
            // shows its year.
            scheduleList.get(i).setSameYearToLast(i > 0
                    && String.valueOf(scheduleList.get(i).getYear()).equals(scheduleList.get(i - 1).getYear()));
        }
        // A fresh adapter is bound before the list is handed over, for the reason given on
        // bindScheduleAdapter.
        bindScheduleAdapter();
        adapter.setNewData(scheduleList);
    }

    /**
     * Unsent follow-ups keep their distance from the start; sent ones keep their date.
     */
    private void changeStartDate(String date) {
        // Assigned first because setScheduleDate and the day count below both read startDateStr.
        startDateStr = date;
        for (ScheduleBean bean : scheduleList) {
            if (bean.isSent()) {
                bean.setDayAfter(DateUtil.getDayBetween(startDateStr, bean.getFullTime()));
            } else {
                // Example: start 2024-05-01 with an unsent follow-up 30 days later; moving the
                // start to 2024-06-01 moves it to 2024-07-01. A negative offset is clamped to 0,
                // so the follow-up lands on the start date.
                setScheduleDate(bean, addToDate(startDateStr, Calendar.DATE, Math.max(bean.getDayAfter(), 0)));
            }
        }
        refreshHeadUI();
        sortSchedules();
    }

    /**
     * Replaces the unsent follow-ups by freq ones, interval units apart from the start date.
     */
    private void makeSchedules() {
        int intervalValue, freqValue;
        // A missing or non-numeric value, including a null one, ends here with a toast, before
        // anything is removed, so the list stays as it was.
        try {
            intervalValue = Integer.parseInt(intervalNum.trim());
            freqValue = Integer.parseInt(freqNum.trim());
        } catch (Exception e) {
            ViewHub.showToast(XHThis, "请输入正确的复诊间隔与频率");
            return;
        }
        // "周" counts 7 days per step, "月" and "年" step the Calendar month or year, and any other
        // unit, including null, counts days.
        int field = Calendar.DATE;
        int step = intervalValue;
        if ("周".equals(unitStr)) {
            step = intervalValue * 7;
        } else if ("月".equals(unitStr)) {
            field = Calendar.MONTH;
        } else if ("年".equals(unitStr)) {
            field = Calendar.YEAR;
        }
        removeUnsent();
        // Each date is computed from the start, not from the previous follow-up, and the first one
        // is a whole interval after the start. Interval 2 "周", freq 3 from 2024-05-01 gives 05-15,
        // 05-29 and 06-12. Monthly from 01-31 gives 02-29 and 03-31, not a date drifting to the
        // 29th. A freq of 0 or less only removes the unsent ones.
        for (int i = 1; i <= freqValue; i++) {
            ScheduleBean bean = new ScheduleBean();
            bean.setItems(new ArrayList<>());
            setScheduleDate(bean, addToDate(startDateStr, field, step * i));
            scheduleList.add(bean);
        }
        sortSchedules();
    }

    private void removeUnsent() {
        // Walking backwards keeps the indices still to visit unchanged as entries are removed.
        for (int i = scheduleList.size() - 1; i >= 0; i--) {
            if (!scheduleList.get(i).isSent()) {
                scheduleList.remove(i);
            }
        }
    }

    private void selectSendTime() {
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Offers the 24 whole hours "00:00" to "23:00".
            hours.add(String.format(Locale.CHINA, "%02d:00", i));
        }
        // A loaded time that is not a whole hour gives indexOf -1, and the picker then opens on
        // "00:00".
        int index = Math.max(hours.indexOf(sendTimeStr), 0);
        ChangeDatePopwindow popwindow = new ChangeDatePopwindow(XHThis, index, hours);
        popwindow.showAtLocation(sendTime, Gravity.BOTTOM, 0, 0);
        // The picked hour text becomes the new send time and is shown at once.
        popwindow.setBirthdayListener(text -> {
            sendTimeStr = text;
            refreshHeadUI();
        });
    }

    //----------------------------- popups -----------------------------

    /**
     * A bottom sheet with a title and a list; buttons only in the check-item sheet.
     */
    private View showPop(String title, boolean showButtons) {
        View view = LayoutInflater.from(XHThis).inflate(R.layout.add_follow_plan_pop, null);
        // Each call builds a new, focusable popup and overwrites popupWindow, so dismiss calls
        // always reach the latest one.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((TextView) view.findViewById(R.id.popTitle)).setText(title);
        view.findViewById(R.id.popClose).setOnClickListener(v -> popupWindow.dismiss());
        view.findViewById(R.id.popButtons).setVisibility(showButtons ? View.VISIBLE : View.GONE);
        ((RecyclerView) view.findViewById(R.id.popRecyclerView)).setLayoutManager(new LinearLayoutManager(XHThis));
        popupWindow.setOutsideTouchable(true);
        // Dims the activity while the sheet is up; the dismiss listener restores full opacity
        // however the popup closes, whether by the close button, a tap outside or code.
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> backgroundAlpha(1f));
        return view;
    }

    private void showPopEmpty(View view, boolean isEmpty) {
        // Shows either the empty view or the list, never both.
        view.findViewById(R.id.popEmpty).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.popRecyclerView).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    // 随访计划模板
    private void showTemplatePop() {
        View view = showPop("随访计划模板", false);
        FollowTemplateAdapter templateAdapter = new FollowTemplateAdapter(XHThis);
        // Shared by the click callbacks and the loader; the loader refills it in place, so a click
        // position indexes the list as last loaded.
        List<FollowupTemplateBean> templates = new ArrayList<>();
        templateAdapter.setItemClickListener(new FollowTemplateAdapter.ItemClickListener() {
            @Override
            public void delete(int pos) {
                if (pos >= 0 && pos < templates.size()) {
                    // Passes the popup's view, adapter and list along so the same popup reloads
                    // after the delete.
                    deleteFollowupTemplate(templates.get(pos).getTemplateId(), view, templateAdapter, templates);
                }
            }

            @Override
            public void itemClick(int pos) {
                if (pos >= 0 && pos < templates.size()) {
                    // Closed before the detail loads; applyTemplate then rebuilds the list.
                    popupWindow.dismiss();
                    getFollowupTemplateDetail(templates.get(pos).getTemplateId());
                }
            }
        });
        ((RecyclerView) view.findViewById(R.id.popRecyclerView)).setAdapter(templateAdapter);
        // The popup is already showing, and the list fills in when the request returns.
        getFollowupTemplateList(view, templateAdapter, templates);
    }

    // 检查项: a check template adds all its items; the buttons open the item list or a new template.
    private void showSheetPop() {
        View view = showPop("选择检查项", true);
        SheetMouldAdapter mouldAdapter = new SheetMouldAdapter(XHThis);
        List<CheckModuleBean> modules = new ArrayList<>();
        mouldAdapter.setItemClickListener(pos -> {
            if (pos >= 0 && pos < modules.size() && sheetPos >= 0 && sheetPos < scheduleList.size()) {
                // A check template adds to the follow-up's items rather than replacing them; see
                // addItems.
                addItems(scheduleList.get(sheetPos), modules.get(pos).getItems());
                sortSchedules();
                popupWindow.dismiss();
            }
        });
        ((RecyclerView) view.findViewById(R.id.popRecyclerView)).setAdapter(mouldAdapter);
        view.findViewById(R.id.popAddMould).setOnClickListener(v -> {
            popupWindow.dismiss();
            // Started without a result. The popup is closed, and the next showSheetPop loads the
            // list again, new template included.
            startActivity(new Intent(XHThis, AddMouldAty.class));
        });
        view.findViewById(R.id.popMoreSheet).setOnClickListener(v -> {
            popupWindow.dismiss();
            // The picker shows the follow-up's current items as picked.
            BWApplication.sheetMap.clear();
            if (sheetPos >= 0 && sheetPos < scheduleList.size() && !ListUtils.isEmpty(scheduleList.get(sheetPos).getItems())) {
                for (SheetBean sheet : scheduleList.get(sheetPos).getItems()) {
                    // Keyed by checkId, so each check appears once in the picker and in the result
                    // read back under REQ_SHEET.
                    BWApplication.sheetMap.put(sheet.getCheckId(), sheet);
                }
            }
            startActivityForResult(new Intent(XHThis, SelectSheetAty.class), REQ_SHEET);
        });
        getCheckTemplateList(view, mouldAdapter, modules);
    }

    /**
     * Adds the items the follow-up does not hold yet (by checkId).
     */
    private void addItems(ScheduleBean bean, List<SheetBean> items) {
        // Works on a copy and stores it with setItems, so the follow-up's old list object is not
        // changed in place.
        List<SheetBean> current = bean.getItems() == null ? new ArrayList<>() : new ArrayList<>(bean.getItems());
        if (!ListUtils.isEmpty(items)) {
            for (SheetBean item : items) {
                boolean has = false;
                for (SheetBean old : current) {
                    // Matching is by checkId only. Duplicates inside the incoming items are also
                    // skipped, because each added item joins current before the next one is
                    // checked.
                    if (old.getCheckId().equals(item.getCheckId())) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    current.add(item);
                }
            }
        }
        bean.setItems(current);
    }

    private void applyTemplate(TemplateDetailBean bean) {
        // The template's name fills the plan name only when the user has not typed one.
        if (StringUtil.isEmpty(planName.getText().toString().trim()) && !StringUtil.isEmpty(bean.getTemplateName())) {
            planName.setText(bean.getTemplateName());
        }
        // The template's follow-ups replace the ones laid out by interval.
        intervalNum = null;
        freqNum = null;
        unitStr = null;
        interval.setText("");
        // Sent follow-ups stay; only unsent ones give way to the template's.
        removeUnsent();
        if (!ListUtils.isEmpty(bean.getSchedules())) {
            for (ScheduleBean schedule : bean.getSchedules()) {
                if (schedule.getItems() == null) {
                    schedule.setItems(new ArrayList<>());
                }
                // Template follow-ups count as new, so a later interval, template or start-date
                // change can move or replace them.
                schedule.setSent(false);
                // Dates come from the template's day offsets against the current start date, with
                // negative offsets treated as 0.
                setScheduleDate(schedule, addToDate(startDateStr, Calendar.DATE, Math.max(schedule.getDayAfter(), 0)));
                scheduleList.add(schedule);
            }
        }
        sortSchedules();
    }

    //----------------------------- save -----------------------------

    private boolean checkInput(boolean isPlan) {
        String name = planName.getText().toString().trim();
        // Only a new plan needs a picked patient; an edited plan sends its planId instead.
        if (isPlan && StringUtil.isEmpty(planId) && StringUtil.isEmpty(mid)) {
            ViewHub.showToast(XHThis, "请选择患者");
            return false;
        }
        if (StringUtil.isEmpty(name)) {
            ViewHub.showToast(XHThis, isPlan ? "请输入计划名称" : "请输入计划名称作为模板名称");
            return false;
        }
        // The trimmed name is the one sent, as the plan name or the template name.
        if (InputUtils.containsEmoji(name)) {
            ViewHub.showToast(XHThis, "请不要输入表情等非法字符哦");
            return false;
        }
        if (ListUtils.isEmpty(scheduleList)) {
            ViewHub.showToast(XHThis, "请添加随访");
            return false;
        }
        return true;
    }

    /**
     * Only itemId and itemName are sent; checkId, which addItems and sheetMap match on, is not. A
     * null or empty list gives an empty array.
     */
    private JSONArray itemsJson(List<SheetBean> items) throws JSONException {
        JSONArray array = new JSONArray();
        if (!ListUtils.isEmpty(items)) {
            for (SheetBean bean : items) {
                JSONObject item = new JSONObject();
                item.put("itemId", bean.getItemId());
                item.put("itemName", bean.getItemName());
                array.put(item);
            }
        }
        return array;
    }

    private RequestBody jsonBody(JSONObject json) {
        // Posts the JSON text as the whole request body with a UTF-8 JSON media type.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString());
    }

    private void addOrUpdatePlan() {
        JSONObject json = new JSONObject();
        try {
            // New plans and new follow-ups are both sent with id "0"; loaded ones keep their ids.
            json.put("planId", StringUtil.isEmpty(planId) ? "0" : planId);
            json.put("mid", StringUtil.isEmpty(mid) ? "" : mid);
            json.put("planName", planName.getText().toString().trim());
            json.put("startDate", startDateStr);
            json.put("sendingTime", sendTimeStr);
            JSONArray schedules = new JSONArray();
            for (ScheduleBean bean : scheduleList) {
                JSONObject schedule = new JSONObject();
                schedule.put("scheduleId", StringUtil.isEmpty(bean.getScheduleId()) ? "0" : bean.getScheduleId());
                schedule.put("date", bean.getFullTime());
                // Both the absolute date and the day offset are sent for each follow-up, sent ones
                // included.
                schedule.put("daysLater", bean.getDayAfter());
                schedule.put("content", bean.getContent());
                schedule.put("items", itemsJson(bean.getItems()));
                schedules.put(schedule);
            }
            json.put("schedules", schedules);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The request is made inside onGo, which goAuthorization is given together with
                // this activity.
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).AddOrUpdatePlan(jsonBody(json))
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<String>(XHThis, true, "保存中") {
                            @Override
                            public void onNext(String s) {
                                super.onNext(s);
                                ViewHub.showivToast("保存成功");
                                // A saved plan closes the screen.
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof NullPointerException) {
                                    ViewHub.showivToast("保存成功");
                                    finish();
                                } else if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    private void addOrUpdateFollowupTemplate() {
        JSONObject json = new JSONObject();
        try {
            // Always "0", so every save adds a template, and the screen stays open afterwards.
            json.put("templateId", "0");
            json.put("templateName", planName.getText().toString().trim());
            JSONArray schedules = new JSONArray();
            for (ScheduleBean bean : scheduleList) {
                JSONObject schedule = new JSONObject();
                // A template keeps only day offsets, content and items, without dates, so
                // applyTemplate can lay it out from any start date; sent follow-ups are included.
                schedule.put("daysLater", Math.max(bean.getDayAfter(), 0));
                schedule.put("content", bean.getContent());
                schedule.put("items", itemsJson(bean.getItems()));
                schedules.put(schedule);
            }
            json.put("schedules", schedules);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).AddOrUpdateFollowupTemplate(jsonBody(json))
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<String>(XHThis, true, "保存中") {
                            @Override
                            public void onNext(String s) {
                                super.onNext(s);
                                ViewHub.showivToast("已存为模板");
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof NullPointerException) {
                                    ViewHub.showivToast("已存为模板");
                                } else if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    //----------------------------- loads -----------------------------

    private void getPlanDetail() {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                // The result replaces the header and the whole list through refreshDetailUI.
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).PlanDetail(planId)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<PlanDetailBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(PlanDetailBean bean) {
                                super.onNext(bean);
                                if (bean != null) {
                                    refreshDetailUI(bean);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    private void refreshDetailUI(PlanDetailBean bean) {
        patientInfo.setText(bean.getMemberName() + " " + bean.getAge() + "岁 " + bean.getGender());
        planName.setText(bean.getPlanName());
        // An empty start date or send time from the server keeps the current value.
        if (!StringUtil.isEmpty(bean.getStartDate())) {
            startDateStr = bean.getStartDate();
        }
        if (!StringUtil.isEmpty(bean.getSendingTime())) {
            sendTimeStr = bean.getSendingTime();
        }
        refreshHeadUI();
        // The plan's follow-ups come grouped by year; each date is "MM-dd".
        scheduleList.clear();
        if (!ListUtils.isEmpty(bean.getYears())) {
            for (YearScheduleBean year : bean.getYears()) {
                if (ListUtils.isEmpty(year.getSchedules())) {
                    continue;
                }
                for (ScheduleBean schedule : year.getSchedules()) {
                    if (schedule.getItems() == null) {
                        schedule.setItems(new ArrayList<>());
                    }
                    schedule.setYear(year.getYear());
                    // Builds the full date from its parts, for example year "2024" and date
                    // "05-20" give "2024-05-20"; dayAfter and the sent flag stay as loaded.
                    schedule.setFullTime(year.getYear() + "-" + schedule.getDate());
                    scheduleList.add(schedule);
                }
            }
        }
        // The years may arrive in any order, so the list is sorted and the year labels are set
        // here.
        sortSchedules();
    }

    private void getFollowupTemplateList(View view, FollowTemplateAdapter templateAdapter, List<FollowupTemplateBean> templates) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getFollowupTemplateList(new HashMap<>())
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<FollowupTemplateBean>>(XHThis, false, "加载中") {
                            @Override
                            public void onNext(List<FollowupTemplateBean> data) {
                                super.onNext(data);
                                // Cleared and refilled in place, so the delete and click callbacks
                                // in showTemplatePop see the new list.
                                templates.clear();
                                if (!ListUtils.isEmpty(data)) {
                                    templates.addAll(data);
                                }
                                showPopEmpty(view, templates.isEmpty());
                                templateAdapter.setNewData(templates);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // After a failed load the empty view shows only if nothing was
                                // loaded before.
                                showPopEmpty(view, templates.isEmpty());
                                if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    private void deleteFollowupTemplate(String templateId, View view, FollowTemplateAdapter templateAdapter,
                                        List<FollowupTemplateBean> templates) {
        JSONObject json = new JSONObject();
        try {
            json.put("templateId", templateId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).DeleteFollowupTemplate(jsonBody(json))
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "删除中") {
                            @Override
                            public void onNext(Object o) {
                                super.onNext(o);
                                // Reloads the list so the deleted template leaves the open popup.
                                getFollowupTemplateList(view, templateAdapter, templates);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof NullPointerException) {
                                    getFollowupTemplateList(view, templateAdapter, templates);
                                } else if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    private void getFollowupTemplateDetail(String templateId) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                Map<String, Object> params = new HashMap<>();
                params.put("templateId", templateId);
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).getFollowupTemplateDetail(params)
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<TemplateDetailBean>(XHThis, true, "加载中") {
                            @Override
                            public void onNext(TemplateDetailBean bean) {
                                super.onNext(bean);
                                if (bean != null) {
                                    // Only a non-null detail is applied, so a failed or empty
                                    // reply leaves the current follow-ups untouched.
                                    applyTemplate(bean);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }

    private void getCheckTemplateList(View view, SheetMouldAdapter mouldAdapter, List<CheckModuleBean> modules) {
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG)
                        .CheckTemplateList(String.valueOf(1), String.valueOf(50), "")
                        .compose(RxUtil.rxSchedulerHelper())
                        .compose(RxUtil.handleResult())
                        .subscribeWith(new CommonSubscriber<List<CheckModuleBean>>(XHThis, false, "加载中") {
                            @Override
                            public void onNext(List<CheckModuleBean> data) {
                                super.onNext(data);
                                // Refilled in place. Templates whose items are null are left out,
                                // so a click position indexes this filtered list, which can be
                                // shorter than data.
                                modules.clear();
                                if (!ListUtils.isEmpty(data)) {
                                    // SheetMouldAdapter counts each template's items.
                                    for (CheckModuleBean module : data) {
                                        if (module.getItems() != null) {
                                            modules.add(module);
                                        }
                                    }
                                }
                                showPopEmpty(view, modules.isEmpty());
                                mouldAdapter.setNewData(modules);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // After a failed load the empty view shows only if no templates
                                // were loaded before.
                                showPopEmpty(view, modules.isEmpty());
                                if (e instanceof ApiException) {
                                    Toast.makeText(XHThis, ((ApiException) e).getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }));
                return null;
            }
        }, XHThis);
    }
}
