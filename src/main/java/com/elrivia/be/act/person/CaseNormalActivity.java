/*
 * Shows a doctor's weekly clinic timetable as a grid of 21 slots (seven days, each with a morning,
 * afternoon and evening slot), lets the user set each slot's clinic type and branch location, and
 * posts the grid back as JSON. onResume starts background tasks: one loads the saved schedule,
 * which refreshInitUI and refreshWeekUI paint into the grid; the other loads the branch names used
 * by the location wheel. A tap on a slot stores a slot code in selectPos and opens either the type
 * popup or the location wheel; the choice lands in selectExpert or selectHospital, and refreshUI
 * then uses selectPos to find the slot's views. The TextViews hold the edited state: submitData
 * reads them back, turns each type name into a number and sends the array through
 * DataPostAsyncTask, which closes the screen when the server answers "Request Success".
 */
package com.elrivia.be.act.person;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.lib.common.loopview.LoopView;
import cn.lib.common.loopview.OnItemSelectedListener;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.dialog.LoadingDialog;
import com.elrivia.be.presenter.api.DoctorApi;
import com.elrivia.be.presenter.api.DrScheduleApi;
import com.elrivia.be.presenter.data.DrScheduleData;
import com.elrivia.be.presenter.data.HospitalData;
import com.elrivia.be.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All network work runs in the three AsyncTask inner classes at the end. Their onPostExecute
 * callbacks run on the main thread and write the list fields and views below, so the click
 * handlers and the refresh methods never run at the same time as those writes.
 */
public class CaseNormalActivity extends BaseActivity {


    /**
     * Filled only by HospitalDataGetAsyncTask: a locally built 本院区 entry first, then every server
     * entry, including entries with empty names. Names with no text are skipped in
     * hospitalNameList but kept here, so the same index need not name the same branch in both
     * lists.
     */
    private List<HospitalData> hospitalList = new ArrayList<>();
    /**
     * Items of the location wheel, written only by HospitalDataGetAsyncTask. It stays empty until
     * a successful load returns at least one branch; after that it holds 本院区 at index 0, followed
     * by each non-empty branch name in server order. Example: server names [A, "", B] give [本院区,
     * A, B]. While it is empty, a location tap shows the tip popup instead of the wheel.
     */
    private List<String> hospitalNameList = new ArrayList<>();
    /**
     * Schedule as returned by the server: one entry per location, each with an item list of week
     * records that refreshInitUI walks. A successful load replaces the content rather than merging
     * it, so stale entries from an earlier load never stay behind.
     */
    private List<DrScheduleData> doctorTimes = new ArrayList<>();
    /**
     * Turned true by the first successful schedule load, even one that returns no entries. A
     * failure leaves it false. onResume reads it, so later resumes do not repaint the grid from
     * the server over edits the user has made since.
     */
    private boolean scheduleLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_case_normal);
        // findViews must run before setViews: setViews attaches listeners to fields that findViews
        // assigns, so swapping the two calls would dereference null fields. The layout set above
        // must contain every id looked up there, plus parent_ll, which the tip popup uses as its
        // anchor.
        findViews();
        setViews();
    }

    /**
     * Evening row containers, one per weekday from Monday (01) to Sunday (07). refreshUI and
     * refreshWeekUI show one when its evening slot has a type and hide it again, showing the
     * matching iv_0n, when the type is cleared.
     */
    private  View ll_01,ll_02,ll_03,ll_04,ll_05,ll_06,ll_07;

    /**
     * Title-bar button that saves the grid: its text is set to 确定 and a tap goes to submitData.
     */
    private TextView mRightTv;
    private ImageView mTopLeftIv;

    private ImageView iv_01, iv_02, iv_03, iv_04, iv_05, iv_06, iv_07;     //晚上出诊标识
    /**
     * Add icons of the daytime slots; up is the morning slot and down the afternoon slot, one to
     * seven for Monday to Sunday. An icon is visible while its slot has no type and is set GONE
     * once a type is chosen or loaded.
     */
    private ImageView iv_check_up_one, iv_check_down_one, iv_check_up_two, iv_check_down_two, iv_check_up_three, iv_check_down_three;
    private ImageView iv_check_up_four, iv_check_down_four, iv_check_up_five, iv_check_down_five, iv_check_up_six, iv_check_down_six, iv_check_up_seven, iv_check_down_seven;

    /**
     * Filled-slot rows, the counterpart of the add icons above. Each refresh path switches an icon
     * and its row in the same step: the icon GONE with the row VISIBLE, or the reverse.
     */
    private LinearLayout rl_item_up_one, rl_item_down_one, rl_item_up_two, rl_item_down_two, rl_item_up_three, rl_item_down_three;
    private LinearLayout rl_item_up_four, rl_item_down_four, rl_item_up_five, rl_item_down_five, rl_item_up_six, rl_item_down_six, rl_item_up_seven, rl_item_down_seven;

    /**
     * Type text of each daytime slot. submitData treats a non-empty text as a filled slot and
     * turns the text into clinic_type, so what these views show is what gets saved.
     */
    private TextView tv_expert_up_one, tv_expert_down_one, tv_expert_up_two, tv_expert_down_two, tv_expert_up_three, tv_expert_down_three;
    private TextView tv_expert_up_four, tv_expert_down_four, tv_expert_up_five, tv_expert_down_five, tv_expert_up_six, tv_expert_down_six, tv_expert_up_seven, tv_expert_down_seven;

    /**
     * Location text of each daytime slot; it is sent unchanged as the location field and is also
     * the tap target that opens the location wheel.
     */
    private TextView tv_hospital_up_one, tv_hospital_down_one, tv_hospital_up_two, tv_hospital_down_two, tv_hospital_up_three, tv_hospital_down_three;
    private TextView tv_hospital_up_four, tv_hospital_down_four, tv_hospital_up_five, tv_hospital_down_five, tv_hospital_up_six, tv_hospital_down_six, tv_hospital_up_seven, tv_hospital_down_seven;

    /**
     * Evening location texts for Monday to Sunday, the evening counterparts of tv_hospital_*; they
     * are sent as the location of evening entries.
     */
    private TextView tv_001, tv_002, tv_003, tv_004, tv_005, tv_006, tv_007;
    /**
     * Evening type texts for Monday to Sunday, the evening counterparts of tv_expert_*; a
     * non-empty text makes submitData add an evening entry.
     */
    private TextView tv_01, tv_02, tv_03, tv_04, tv_05, tv_06, tv_07;

    /**
     * Rows that open the branch management screen and the help screen.
     */
    private RelativeLayout rl_manage, rl_help;

    /**
     * Written only by onClick and read only by refreshUI once a popup choice is made. The popup
     * choice is applied to whichever code was stored last, so the value must stay unchanged while
     * a popup is open. Example: Thursday afternoon's type view stores 44, its location view -44,
     * and Thursday evening's location view 304.
     */
    private  int selectPos = -1;     //正数选出诊类型（1-7 上午，11-77 下午），负数选对应院区；201-207 为晚上出诊类型，301-307 为晚上院区
    /**
     * Type picked in the type popup: the label text of one of its three items, or an empty string
     * from the clear item. refreshUI compares it with 普通, 特诊 and 专家 to choose a text color.
     */
    private String selectExpert = "";
    /**
     * Branch name picked on the wheel. Each opening of the wheel resets it to the first name, and
     * each wheel move updates it; it is written to the grid only when done is pressed.
     */
    private String selectHospital = "";

    /**
     * Binds the title bar and every slot view to its field. It attaches the shared onClick to the
     * two title-bar buttons and to the evening views here; the daytime slot views and the two
     * entry rows get their listeners in setViews.
     */
    private void findViews() {
        TextView topCenter = (TextView) findViewById(R.id.title_tv);
        topCenter.setText("出诊详情");

        mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTopLeftIv.setVisibility(View.VISIBLE);
        mTopLeftIv.setImageResource(R.drawable.topbar_back);
        mTopLeftIv.setOnClickListener(onClick);

        // The right-hand title text acts as the save button; onClick sends its taps to submitData.
        mRightTv = (TextView) findViewById(R.id.right_tv);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("确定");
        mRightTv.setOnClickListener(onClick);

        // Evening marker icons for Monday to Sunday; a tap opens the type popup with slot code 200
        // plus the day number.
        iv_01 = (ImageView) findViewById(R.id.iv_01);
        iv_02 = (ImageView) findViewById(R.id.iv_02);
        iv_03 = (ImageView) findViewById(R.id.iv_03);
        iv_04 = (ImageView) findViewById(R.id.iv_04);
        iv_05 = (ImageView) findViewById(R.id.iv_05);
        iv_06 = (ImageView) findViewById(R.id.iv_06);
        iv_07 = (ImageView) findViewById(R.id.iv_07);

        iv_01.setOnClickListener(onClick);
        iv_02.setOnClickListener(onClick);
        iv_03.setOnClickListener(onClick);
        iv_04.setOnClickListener(onClick);
        iv_05.setOnClickListener(onClick);
        iv_06.setOnClickListener(onClick);
        iv_07.setOnClickListener(onClick);

        // The evening containers get no listener; they are only shown or hidden by the refresh
        // methods.
        ll_01 = findViewById(R.id.ll_01);
        ll_02 = findViewById(R.id.ll_02);
        ll_03 = findViewById(R.id.ll_03);
        ll_04 = findViewById(R.id.ll_04);
        ll_05 = findViewById(R.id.ll_05);
        ll_06 = findViewById(R.id.ll_06);
        ll_07 = findViewById(R.id.ll_07);

        // Evening type texts; a tap reopens the type popup for that evening slot, using the same
        // code as its marker icon.
        tv_01 = (TextView) findViewById(R.id.tv_01);
        tv_02 = (TextView) findViewById(R.id.tv_02);
        tv_03 = (TextView) findViewById(R.id.tv_03);
        tv_04 = (TextView) findViewById(R.id.tv_04);
        tv_05 = (TextView) findViewById(R.id.tv_05);
        tv_06 = (TextView) findViewById(R.id.tv_06);
        tv_07 = (TextView) findViewById(R.id.tv_07);

        tv_01.setOnClickListener(onClick);
        tv_02.setOnClickListener(onClick);
        tv_03.setOnClickListener(onClick);
        tv_04.setOnClickListener(onClick);
        tv_05.setOnClickListener(onClick);
        tv_06.setOnClickListener(onClick);
        tv_07.setOnClickListener(onClick);

        // Evening location texts; a tap opens the location wheel with slot code 300 plus the day
        // number.
        tv_001 = (TextView) findViewById(R.id.tv_001);
        tv_002 = (TextView) findViewById(R.id.tv_002);
        tv_003 = (TextView) findViewById(R.id.tv_003);
        tv_004 = (TextView) findViewById(R.id.tv_004);
        tv_005 = (TextView) findViewById(R.id.tv_005);
        tv_006 = (TextView) findViewById(R.id.tv_006);
        tv_007 = (TextView) findViewById(R.id.tv_007);

        tv_001.setOnClickListener(onClick);
        tv_002.setOnClickListener(onClick);
        tv_003.setOnClickListener(onClick);
        tv_004.setOnClickListener(onClick);
        tv_005.setOnClickListener(onClick);
        tv_006.setOnClickListener(onClick);
        tv_007.setOnClickListener(onClick);

        // Morning and afternoon add icons in day order; the listeners are attached in setViews.
        iv_check_up_one = (ImageView) findViewById(R.id.iv_check_up_one);
        iv_check_down_one = (ImageView) findViewById(R.id.iv_check_down_one);
        iv_check_up_two = (ImageView) findViewById(R.id.iv_check_up_two);
        iv_check_down_two = (ImageView) findViewById(R.id.iv_check_down_two);
        iv_check_up_three = (ImageView) findViewById(R.id.iv_check_up_three);
        iv_check_down_three = (ImageView) findViewById(R.id.iv_check_down_three);
        iv_check_up_four = (ImageView) findViewById(R.id.iv_check_up_four);
        iv_check_down_four = (ImageView) findViewById(R.id.iv_check_down_four);
        iv_check_up_five = (ImageView) findViewById(R.id.iv_check_up_five);
        iv_check_down_five = (ImageView) findViewById(R.id.iv_check_down_five);
        iv_check_up_six = (ImageView) findViewById(R.id.iv_check_up_six);
        iv_check_down_six = (ImageView) findViewById(R.id.iv_check_down_six);
        iv_check_up_seven = (ImageView) findViewById(R.id.iv_check_up_seven);
        iv_check_down_seven = (ImageView) findViewById(R.id.iv_check_down_seven);

        // Rows that appear in place of the add icons once a slot has a type.
        rl_item_up_one = (LinearLayout) findViewById(R.id.rl_item_up_one);
        rl_item_down_one = (LinearLayout) findViewById(R.id.rl_item_down_one);
        rl_item_up_two = (LinearLayout) findViewById(R.id.rl_item_up_two);
        rl_item_down_two = (LinearLayout) findViewById(R.id.rl_item_down_two);
        rl_item_up_three = (LinearLayout) findViewById(R.id.rl_item_up_three);
        rl_item_down_three = (LinearLayout) findViewById(R.id.rl_item_down_three);
        rl_item_up_four = (LinearLayout) findViewById(R.id.rl_item_up_four);
        rl_item_down_four = (LinearLayout) findViewById(R.id.rl_item_down_four);
        rl_item_up_five = (LinearLayout) findViewById(R.id.rl_item_up_five);
        rl_item_down_five = (LinearLayout) findViewById(R.id.rl_item_down_five);
        rl_item_up_six = (LinearLayout) findViewById(R.id.rl_item_up_six);
        rl_item_down_six = (LinearLayout) findViewById(R.id.rl_item_down_six);
        rl_item_up_seven = (LinearLayout) findViewById(R.id.rl_item_up_seven);
        rl_item_down_seven = (LinearLayout) findViewById(R.id.rl_item_down_seven);

        // Type texts of the daytime slots, read back by submitData.
        tv_expert_up_one = (TextView) findViewById(R.id.tv_expert_up_one);
        tv_expert_down_one = (TextView) findViewById(R.id.tv_expert_down_one);
        tv_expert_up_two = (TextView) findViewById(R.id.tv_expert_up_two);
        tv_expert_down_two = (TextView) findViewById(R.id.tv_expert_down_two);
        tv_expert_up_three = (TextView) findViewById(R.id.tv_expert_up_three);
        tv_expert_down_three = (TextView) findViewById(R.id.tv_expert_down_three);
        tv_expert_up_four = (TextView) findViewById(R.id.tv_expert_up_four);
        tv_expert_down_four = (TextView) findViewById(R.id.tv_expert_down_four);
        tv_expert_up_five = (TextView) findViewById(R.id.tv_expert_up_five);
        tv_expert_down_five = (TextView) findViewById(R.id.tv_expert_down_five);
        tv_expert_up_six = (TextView) findViewById(R.id.tv_expert_up_six);
        tv_expert_down_six = (TextView) findViewById(R.id.tv_expert_down_six);
        tv_expert_up_seven = (TextView) findViewById(R.id.tv_expert_up_seven);
        tv_expert_down_seven = (TextView) findViewById(R.id.tv_expert_down_seven);

        // Location texts of the daytime slots, also read back by submitData.
        tv_hospital_up_one = (TextView) findViewById(R.id.tv_hospital_up_one);
        tv_hospital_down_one = (TextView) findViewById(R.id.tv_hospital_down_one);
        tv_hospital_up_two = (TextView) findViewById(R.id.tv_hospital_up_two);
        tv_hospital_down_two = (TextView) findViewById(R.id.tv_hospital_down_two);
        tv_hospital_up_three = (TextView) findViewById(R.id.tv_hospital_up_three);
        tv_hospital_down_three = (TextView) findViewById(R.id.tv_hospital_down_three);
        tv_hospital_up_four = (TextView) findViewById(R.id.tv_hospital_up_four);
        tv_hospital_down_four = (TextView) findViewById(R.id.tv_hospital_down_four);
        tv_hospital_up_five = (TextView) findViewById(R.id.tv_hospital_up_five);
        tv_hospital_down_five = (TextView) findViewById(R.id.tv_hospital_down_five);
        tv_hospital_up_six = (TextView) findViewById(R.id.tv_hospital_up_six);
        tv_hospital_down_six = (TextView) findViewById(R.id.tv_hospital_down_six);
        tv_hospital_up_seven = (TextView) findViewById(R.id.tv_hospital_up_seven);
        tv_hospital_down_seven = (TextView) findViewById(R.id.tv_hospital_down_seven);

        // Entry rows for branch management and help; the management screen changes the branch list
        // that onResume reloads.
        rl_manage = (RelativeLayout) findViewById(R.id.rl_manage);
        rl_help = (RelativeLayout) findViewById(R.id.rl_help);
    }

    /**
     * Attaches the shared onClick to the daytime add icons, type texts and location texts and to
     * the two entry rows. onClick is the only dispatcher, so any of these views left out here
     * would ignore taps.
     */
    private void setViews() {

        iv_check_up_one.setOnClickListener(onClick);
        iv_check_down_one.setOnClickListener(onClick);

        iv_check_up_two.setOnClickListener(onClick);
        iv_check_down_two.setOnClickListener(onClick);

        iv_check_up_three.setOnClickListener(onClick);
        iv_check_down_three.setOnClickListener(onClick);

        iv_check_up_four.setOnClickListener(onClick);
        iv_check_down_four.setOnClickListener(onClick);

        iv_check_up_five.setOnClickListener(onClick);
        iv_check_down_five.setOnClickListener(onClick);

        iv_check_up_six.setOnClickListener(onClick);
        iv_check_down_six.setOnClickListener(onClick);

        iv_check_up_seven.setOnClickListener(onClick);
        iv_check_down_seven.setOnClickListener(onClick);

        // A type text shares its add icon's slot code in onClick, so tapping a filled slot's type
        // reopens the type popup for that same slot.
        tv_expert_up_one.setOnClickListener(onClick);
        tv_expert_down_one.setOnClickListener(onClick);

        tv_expert_up_two.setOnClickListener(onClick);
        tv_expert_down_two.setOnClickListener(onClick);

        tv_expert_up_three.setOnClickListener(onClick);
        tv_expert_down_three.setOnClickListener(onClick);

        tv_expert_up_four.setOnClickListener(onClick);
        tv_expert_down_four.setOnClickListener(onClick);

        tv_expert_up_five.setOnClickListener(onClick);
        tv_expert_down_five.setOnClickListener(onClick);

        tv_expert_up_six.setOnClickListener(onClick);
        tv_expert_down_six.setOnClickListener(onClick);

        tv_expert_up_seven.setOnClickListener(onClick);
        tv_expert_down_seven.setOnClickListener(onClick);

        // Location texts open the wheel with the negated slot code instead of the type popup.
        tv_hospital_up_one.setOnClickListener(onClick);
        tv_hospital_down_one.setOnClickListener(onClick);

        tv_hospital_up_two.setOnClickListener(onClick);
        tv_hospital_down_two.setOnClickListener(onClick);

        tv_hospital_up_three.setOnClickListener(onClick);
        tv_hospital_down_three.setOnClickListener(onClick);

        tv_hospital_up_four.setOnClickListener(onClick);
        tv_hospital_down_four.setOnClickListener(onClick);

        tv_hospital_up_five.setOnClickListener(onClick);
        tv_hospital_down_five.setOnClickListener(onClick);

        tv_hospital_up_six.setOnClickListener(onClick);
        tv_hospital_down_six.setOnClickListener(onClick);

        tv_hospital_up_seven.setOnClickListener(onClick);
        tv_hospital_down_seven.setOnClickListener(onClick);

        // The management and help rows only start other screens and do not touch selectPos.
        rl_manage.setOnClickListener(onClick);
        rl_help.setOnClickListener(onClick);
    }

    /**
     * Single dispatcher for every clickable view, keyed on the view id. The title and entry
     * buttons act at once. A slot view first records its slot code in selectPos and then opens a
     * popup, whose later choice refreshUI applies to that slot. The add icon and the type text of
     * a slot map to the same code; its location text maps to the negated code for daytime slots,
     * or 300 plus the day number for evening slots.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.left_iv) {
                finish();
            } else if (id == R.id.right_tv) {
                // Saves whatever the grid shows at this moment. No check is made that any slot is
                // filled, so an empty grid posts an empty JSON array.
                submitData();
            } else if (id == R.id.rl_manage) {
                // Opens branch management. When the user comes back, onResume reloads
                // hospitalNameList, so newly added branches appear in the wheel.
                Intent regIntent = new Intent(CaseNormalActivity.this, CaseHospitalActivity.class);
                startActivity(regIntent);
            } else if (id == R.id.rl_help) {
                Intent regIntent = new Intent(CaseNormalActivity.this, CaseHelpActivity.class);
                startActivity(regIntent);
            } else if (id == R.id.iv_check_up_one || id == R.id.tv_expert_up_one) {
                selectPos = 1;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_check_down_one || id == R.id.tv_expert_down_one) {
                // Monday afternoon is 11; the two-digit codes keep the afternoon apart from the
                // single-digit morning codes within one switch.
                selectPos = 11;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_check_up_two || id == R.id.tv_expert_up_two) {
                selectPos = 2;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_check_down_two || id == R.id.tv_expert_down_two) {
                selectPos = 22;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_check_up_three || id == R.id.tv_expert_up_three) {
                selectPos = 3;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_check_down_three || id == R.id.tv_expert_down_three) {
                selectPos = 33;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_check_up_four || id == R.id.tv_expert_up_four) {
                selectPos = 4;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_check_down_four || id == R.id.tv_expert_down_four) {
                selectPos = 44;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_check_up_five || id == R.id.tv_expert_up_five) {
                selectPos = 5;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_check_down_five || id == R.id.tv_expert_down_five) {
                selectPos = 55;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_check_up_six || id == R.id.tv_expert_up_six) {
                selectPos = 6;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_check_down_six || id == R.id.tv_expert_down_six) {
                selectPos = 66;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_check_up_seven || id == R.id.tv_expert_up_seven) {
                selectPos = 7;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_check_down_seven || id == R.id.tv_expert_down_seven) {
                selectPos = 77;
                showExpertDatePopWindow();
            } else if (id == R.id.tv_hospital_up_one) {
                selectPos = -1;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_hospital_down_one) {
                selectPos = -11;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_hospital_up_two) {
                selectPos = -2;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_hospital_down_two) {
                selectPos = -22;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_hospital_up_three) {
                selectPos = -3;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_hospital_down_three) {
                selectPos = -33;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_hospital_up_four) {
                selectPos = -4;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_hospital_down_four) {
                selectPos = -44;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_hospital_up_five) {
                selectPos = -5;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_hospital_down_five) {
                selectPos = -55;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_hospital_up_six) {
                selectPos = -6;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_hospital_down_six) {
                selectPos = -66;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_hospital_up_seven) {
                selectPos = -7;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_hospital_down_seven) {
                selectPos = -77;
                showHospitalDatePopWindow();
            } else if (id == R.id.iv_01) {
                selectPos = 201;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_02) {
                selectPos = 202;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_03) {
                selectPos = 203;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_04) {
                selectPos = 204;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_05) {
                selectPos = 205;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_06) {
                selectPos = 206;
                showExpertDatePopWindow();
            } else if (id == R.id.iv_07) {
                selectPos = 207;
                showExpertDatePopWindow();
            } else if (id == R.id.tv_01) {
                selectPos = 201;
                showExpertDatePopWindow();
            } else if (id == R.id.tv_02) {
                selectPos = 202;
                showExpertDatePopWindow();
            } else if (id == R.id.tv_03) {
                selectPos = 203;
                showExpertDatePopWindow();
            } else if (id == R.id.tv_04) {
                selectPos = 204;
                showExpertDatePopWindow();
            } else if (id == R.id.tv_05) {
                selectPos = 205;
                showExpertDatePopWindow();
            } else if (id == R.id.tv_06) {
                selectPos = 206;
                showExpertDatePopWindow();
            } else if (id == R.id.tv_07) {
                selectPos = 207;
                showExpertDatePopWindow();
            } else if (id == R.id.tv_001) {
                selectPos = 301;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_002) {
                selectPos = 302;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_003) {
                selectPos = 303;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_004) {
                selectPos = 304;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_005) {
                selectPos = 305;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_006) {
                selectPos = 306;
                showHospitalDatePopWindow();
            } else if (id == R.id.tv_007) {
                selectPos = 307;
                showHospitalDatePopWindow();
            }
        }
    };

    /**
     * Applies the latest popup choice to the one slot named by selectPos. Codes 1-7, 11-77 and
     * 201-207 take selectExpert: an empty value brings back the add icon, hides the row and blanks
     * the location; otherwise the row is shown and the type is written, colored and given a
     * location. Codes -1 to -77 and 301-307 only write selectHospital into the location text. A
     * code that no case matches leaves the grid unchanged.
     */
    private void refreshUI() {
        switch (selectPos) {
            case 1: //上午星期一
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_check_up_one.setVisibility(View.VISIBLE);
                    rl_item_up_one.setVisibility(View.GONE);
                    tv_hospital_up_one.setText("");
                } else {
                    iv_check_up_one.setVisibility(View.GONE);
                    rl_item_up_one.setVisibility(View.VISIBLE);
                    tv_expert_up_one.setText("" + selectExpert);
                    // Color by type: 普通 black, 特诊 red, 专家 main blue. Any other text keeps the
                    // view's current color, so the labels in the type popup must match these
                    // strings exactly.
                    switch (selectExpert) {
                        case "普通":
                            tv_expert_up_one.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_expert_up_one.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_expert_up_one.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    // Both branches end with 本院区 as the location. When hospitalNameList is
                    // non-empty, HospitalDataGetAsyncTask has always put 本院区 at index 0, and the
                    // else branch writes it directly. So choosing or changing a type also resets a
                    // branch picked earlier back to 本院区.
                    if (StringUtil.isEmpty(tv_hospital_up_one.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_hospital_up_one.setText(hospitalNameList.get(0));
                    } else {
                        tv_hospital_up_one.setText("本院区");
                    }
                }
                break;
            // Monday afternoon, code 11, reached from iv_check_down_one or tv_expert_down_one; the
            // steps are those of code 1, applied to the down views.
            case 11: //下午星期一
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_check_down_one.setVisibility(View.VISIBLE);
                    rl_item_down_one.setVisibility(View.GONE);
                    tv_hospital_down_one.setText("");
                } else {
                    iv_check_down_one.setVisibility(View.GONE);
                    rl_item_down_one.setVisibility(View.VISIBLE);
                    tv_expert_down_one.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_expert_down_one.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_expert_down_one.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_expert_down_one.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_hospital_down_one.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_hospital_down_one.setText(hospitalNameList.get(0));
                    } else {
                        tv_hospital_down_one.setText("本院区");
                    }
                }
                break;
            case 2: //上午星期二
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_check_up_two.setVisibility(View.VISIBLE);
                    rl_item_up_two.setVisibility(View.GONE);
                    tv_hospital_up_two.setText("");
                } else {
                    iv_check_up_two.setVisibility(View.GONE);
                    rl_item_up_two.setVisibility(View.VISIBLE);
                    tv_expert_up_two.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_expert_up_two.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_expert_up_two.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_expert_up_two.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_hospital_up_two.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_hospital_up_two.setText(hospitalNameList.get(0));
                    } else {
                        tv_hospital_up_two.setText("本院区");
                    }
                }
                break;
            // Tuesday afternoon, code 22: the same steps on the *_down_two views; its location can
            // be changed afterwards through code -22.
            case 22: //下午星期二
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_check_down_two.setVisibility(View.VISIBLE);
                    rl_item_down_two.setVisibility(View.GONE);
                    tv_hospital_down_two.setText("");
                } else {
                    iv_check_down_two.setVisibility(View.GONE);
                    rl_item_down_two.setVisibility(View.VISIBLE);
                    tv_expert_down_two.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_expert_down_two.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_expert_down_two.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_expert_down_two.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_hospital_down_two.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_hospital_down_two.setText(hospitalNameList.get(0));
                    } else {
                        tv_hospital_down_two.setText("本院区");
                    }
                }
                break;
            case 3: //上午星期三
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_check_up_three.setVisibility(View.VISIBLE);
                    rl_item_up_three.setVisibility(View.GONE);
                    tv_hospital_up_three.setText("");
                } else {
                    iv_check_up_three.setVisibility(View.GONE);
                    rl_item_up_three.setVisibility(View.VISIBLE);
                    tv_expert_up_three.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_expert_up_three.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_expert_up_three.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_expert_up_three.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_hospital_up_three.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_hospital_up_three.setText(hospitalNameList.get(0));
                    } else {
                        tv_hospital_up_three.setText("本院区");
                    }
                }
                break;
            case 33: //下午星期三
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_check_down_three.setVisibility(View.VISIBLE);
                    rl_item_down_three.setVisibility(View.GONE);
                    tv_hospital_down_three.setText("");
                } else {
                    iv_check_down_three.setVisibility(View.GONE);
                    rl_item_down_three.setVisibility(View.VISIBLE);
                    tv_expert_down_three.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_expert_down_three.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_expert_down_three.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_expert_down_three.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_hospital_down_three.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_hospital_down_three.setText(hospitalNameList.get(0));
                    } else {
                        tv_hospital_down_three.setText("本院区");
                    }
                }
                break;
            case 4: //上午星期四
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_check_up_four.setVisibility(View.VISIBLE);
                    rl_item_up_four.setVisibility(View.GONE);
                    tv_hospital_up_four.setText("");
                } else {
                    iv_check_up_four.setVisibility(View.GONE);
                    rl_item_up_four.setVisibility(View.VISIBLE);
                    tv_expert_up_four.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_expert_up_four.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_expert_up_four.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_expert_up_four.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_hospital_up_four.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_hospital_up_four.setText(hospitalNameList.get(0));
                    } else {
                        tv_hospital_up_four.setText("本院区");
                    }
                }
                break;
            // Thursday afternoon, code 44; the location default above applies here too, so picking
            // a type after a branch gives 本院区 again.
            case 44: //下午星期四
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_check_down_four.setVisibility(View.VISIBLE);
                    rl_item_down_four.setVisibility(View.GONE);
                    tv_hospital_down_four.setText("");
                } else {
                    iv_check_down_four.setVisibility(View.GONE);
                    rl_item_down_four.setVisibility(View.VISIBLE);
                    tv_expert_down_four.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_expert_down_four.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_expert_down_four.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_expert_down_four.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_hospital_down_four.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_hospital_down_four.setText(hospitalNameList.get(0));
                    } else {
                        tv_hospital_down_four.setText("本院区");
                    }
                }
                break;
            case 5: //上午星期五
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_check_up_five.setVisibility(View.VISIBLE);
                    rl_item_up_five.setVisibility(View.GONE);
                    tv_hospital_up_five.setText("");
                } else {
                    iv_check_up_five.setVisibility(View.GONE);
                    rl_item_up_five.setVisibility(View.VISIBLE);
                    tv_expert_up_five.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_expert_up_five.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_expert_up_five.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_expert_up_five.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_hospital_up_five.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_hospital_up_five.setText(hospitalNameList.get(0));
                    } else {
                        tv_hospital_up_five.setText("本院区");
                    }
                }
                break;
            case 55: //下午星期五
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_check_down_five.setVisibility(View.VISIBLE);
                    rl_item_down_five.setVisibility(View.GONE);
                    tv_hospital_down_five.setText("");
                } else {
                    iv_check_down_five.setVisibility(View.GONE);
                    rl_item_down_five.setVisibility(View.VISIBLE);
                    tv_expert_down_five.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_expert_down_five.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_expert_down_five.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_expert_down_five.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_hospital_down_five.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_hospital_down_five.setText(hospitalNameList.get(0));
                    } else {
                        tv_hospital_down_five.setText("本院区");
                    }
                }
                break;
            case 6: //上午星期六
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_check_up_six.setVisibility(View.VISIBLE);
                    rl_item_up_six.setVisibility(View.GONE);
                    tv_hospital_up_six.setText("");
                } else {
                    iv_check_up_six.setVisibility(View.GONE);
                    rl_item_up_six.setVisibility(View.VISIBLE);
                    tv_expert_up_six.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_expert_up_six.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_expert_up_six.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_expert_up_six.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_hospital_up_six.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_hospital_up_six.setText(hospitalNameList.get(0));
                    } else {
                        tv_hospital_up_six.setText("本院区");
                    }
                }
                break;
            case 66: //下午星期六
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_check_down_six.setVisibility(View.VISIBLE);
                    rl_item_down_six.setVisibility(View.GONE);
                    tv_hospital_down_six.setText("");
                } else {
                    iv_check_down_six.setVisibility(View.GONE);
                    rl_item_down_six.setVisibility(View.VISIBLE);
                    tv_expert_down_six.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_expert_down_six.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_expert_down_six.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_expert_down_six.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_hospital_down_six.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_hospital_down_six.setText(hospitalNameList.get(0));
                    } else {
                        tv_hospital_down_six.setText("本院区");
                    }
                }
                break;
            // Sunday uses the *_seven views and codes 7 and 77; Sunday is day 7, matching 星期日 in
            // refreshWeekUI and submitData.
            case 7: //上午星期日
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_check_up_seven.setVisibility(View.VISIBLE);
                    rl_item_up_seven.setVisibility(View.GONE);
                    tv_hospital_up_seven.setText("");
                } else {
                    iv_check_up_seven.setVisibility(View.GONE);
                    rl_item_up_seven.setVisibility(View.VISIBLE);
                    tv_expert_up_seven.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_expert_up_seven.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_expert_up_seven.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_expert_up_seven.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_hospital_up_seven.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_hospital_up_seven.setText(hospitalNameList.get(0));
                    } else {
                        tv_hospital_up_seven.setText("本院区");
                    }
                }
                break;
            case 77: //下午星期日
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_check_down_seven.setVisibility(View.VISIBLE);
                    rl_item_down_seven.setVisibility(View.GONE);
                    tv_hospital_down_seven.setText("");
                } else {
                    iv_check_down_seven.setVisibility(View.GONE);
                    rl_item_down_seven.setVisibility(View.VISIBLE);
                    tv_expert_down_seven.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_expert_down_seven.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_expert_down_seven.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_expert_down_seven.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_hospital_down_seven.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_hospital_down_seven.setText(hospitalNameList.get(0));
                    } else {
                        tv_hospital_down_seven.setText("本院区");
                    }
                }
                break;
            // Location cases write the wheel's pick as it is and leave the icon, row and type
            // alone. Example: code -3 with selectHospital 本院区 sets tv_hospital_up_three to 本院区.
            case -1:
                tv_hospital_up_one.setText("" + selectHospital);
                break;
            case -11:
                tv_hospital_down_one.setText("" + selectHospital);
                break;
            case -2:
                tv_hospital_up_two.setText("" + selectHospital);
                break;
            case -22:
                tv_hospital_down_two.setText("" + selectHospital);
                break;
            case -3:
                tv_hospital_up_three.setText("" + selectHospital);
                break;
            case -33:
                tv_hospital_down_three.setText("" + selectHospital);
                break;
            case -4:
                tv_hospital_up_four.setText("" + selectHospital);
                break;
            case -44:
                tv_hospital_down_four.setText("" + selectHospital);
                break;
            case -5:
                tv_hospital_up_five.setText("" + selectHospital);
                break;
            case -55:
                tv_hospital_down_five.setText("" + selectHospital);
                break;
            case -6:
                tv_hospital_up_six.setText("" + selectHospital);
                break;
            case -66:
                tv_hospital_down_six.setText("" + selectHospital);
                break;
            case -7:
                tv_hospital_up_seven.setText("" + selectHospital);
                break;
            case -77:
                tv_hospital_down_seven.setText("" + selectHospital);
                break;

            //------------------晚上----------------
            case 201: //晚上星期一
                // Monday evening, code 201: iv_01 and ll_01 act as the add icon and row, tv_01
                // holds the type and tv_001 the location; the steps are those of the daytime
                // slots.
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_01.setVisibility(View.VISIBLE);
                    ll_01.setVisibility(View.GONE);
                    tv_001.setText("");
                } else {
                    iv_01.setVisibility(View.GONE);
                    ll_01.setVisibility(View.VISIBLE);
                    tv_01.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    // As for the daytime slots, any type choice ends with 本院区 in the evening
                    // location text.
                    if (StringUtil.isEmpty(tv_001.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_001.setText(hospitalNameList.get(0));
                    } else {
                        tv_001.setText("本院区");
                    }
                }
                break;
            case 202: //晚上星期二
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_02.setVisibility(View.VISIBLE);
                    ll_02.setVisibility(View.GONE);
                    tv_002.setText("");
                } else {
                    iv_02.setVisibility(View.GONE);
                    ll_02.setVisibility(View.VISIBLE);
                    tv_02.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_002.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_002.setText(hospitalNameList.get(0));
                    } else {
                        tv_002.setText("本院区");
                    }
                }
                break;
            case 203: //晚上星期三
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_03.setVisibility(View.VISIBLE);
                    ll_03.setVisibility(View.GONE);
                    tv_003.setText("");
                } else {
                    iv_03.setVisibility(View.GONE);
                    ll_03.setVisibility(View.VISIBLE);
                    tv_03.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_003.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_003.setText(hospitalNameList.get(0));
                    } else {
                        tv_003.setText("本院区");
                    }
                }
                break;
            case 204: //晚上星期四
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_04.setVisibility(View.VISIBLE);
                    ll_04.setVisibility(View.GONE);
                    tv_004.setText("");
                } else {
                    iv_04.setVisibility(View.GONE);
                    ll_04.setVisibility(View.VISIBLE);
                    tv_04.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_04.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_04.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_04.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_004.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_004.setText(hospitalNameList.get(0));
                    } else {
                        tv_004.setText("本院区");
                    }
                }
                break;
            case 205: //晚上星期五
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_05.setVisibility(View.VISIBLE);
                    ll_05.setVisibility(View.GONE);
                    tv_005.setText("");
                } else {
                    iv_05.setVisibility(View.GONE);
                    ll_05.setVisibility(View.VISIBLE);
                    tv_05.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_05.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_05.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_05.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_005.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_005.setText(hospitalNameList.get(0));
                    } else {
                        tv_005.setText("本院区");
                    }
                }
                break;
            case 206: //晚上星期六
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_06.setVisibility(View.VISIBLE);
                    ll_06.setVisibility(View.GONE);
                    tv_006.setText("");
                } else {
                    iv_06.setVisibility(View.GONE);
                    ll_06.setVisibility(View.VISIBLE);
                    tv_06.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_06.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_06.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_06.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_006.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_006.setText(hospitalNameList.get(0));
                    } else {
                        tv_006.setText("本院区");
                    }
                }
                break;
            // Sunday evening, code 207, works on the _07 views.
            case 207: //晚上星期日
                if (StringUtil.isEmpty(selectExpert)) {     //为空，就说明取回来放图片，置空
                    iv_07.setVisibility(View.VISIBLE);
                    ll_07.setVisibility(View.GONE);
                    tv_007.setText("");
                } else {
                    iv_07.setVisibility(View.GONE);
                    ll_07.setVisibility(View.VISIBLE);
                    tv_07.setText("" + selectExpert);
                    switch (selectExpert) {
                        case "普通":
                            tv_07.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                            break;
                        case "特诊":
                            tv_07.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                            break;
                        case "专家":
                            tv_07.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                            break;
                    }
                    if (StringUtil.isEmpty(tv_007.getText().toString()) && hospitalNameList.size() > 0) {    //如果已经为空，
                        tv_007.setText(hospitalNameList.get(0));
                    } else {
                        tv_007.setText("本院区");
                    }
                }
                break;
            // Evening location codes 301 to 307 map to tv_001 to tv_007 in day order.
            case 301:
                tv_001.setText("" + selectHospital);
                break;
            case 302:
                tv_002.setText("" + selectHospital);
                break;
            case 303:
                tv_003.setText("" + selectHospital);
                break;
            case 304:
                tv_004.setText("" + selectHospital);
                break;
            case 305:
                tv_005.setText("" + selectHospital);
                break;
            case 306:
                tv_006.setText("" + selectHospital);
                break;
            case 307:
                tv_007.setText("" + selectHospital);
                break;
        }
    }

    /**
     * Paints the loaded schedule into the grid. For each location entry in doctorTimes it passes
     * every item's week name and week-info string to refreshWeekUI along with the entry's
     * location, so each painted slot shows the location of the entry it came from. Slots missing
     * from the data keep the state they already have. When two entries fill the same slot, the one
     * later in doctorTimes wins because it is written last.
     */
    private void refreshInitUI() {

        //循环身上所有数据，根据位置和时间信息确定该埃数据应该显示在哪
        for (int i = 0; i < doctorTimes.size(); i++) {        //每一个DrSchedule对应的就是一个分院区的time信息 ，以医院信息确定哪些行的icon隐藏而已
            DrScheduleData data=doctorTimes.get(i);
            String location=data.getLocation();
            List<DrScheduleData> timeList=data.getItemList();
            // An entry whose item list is null or empty adds nothing to the grid.
            if(timeList!=null && timeList.size()>0){
                for(int j=0;j<timeList.size();j++){
                    DrScheduleData time = timeList.get(j);
                    String clinicType=time.getWeekInfo();
                    refreshWeekUI(time.getWeek(),clinicType,location);
                }
            }
        }
    }

    /**
     * Fills the slots of one weekday from a week-info string. week must equal one of 星期一 to 星期日
     * exactly; any other value matches no branch and nothing is drawn. dayInfo holds '/'-separated
     * segments shaped like 上午(专家): the text before '(' picks the slot and the text inside picks
     * the type. Example: week 星期三 with dayInfo "上午(普通)/晚上(特诊)" shows 普通 in black on Wednesday
     * morning and 特诊 in red on Wednesday evening, both with hospitalName as the location.
     */
    private void refreshWeekUI(String week,String dayInfo,String hospitalName){
        // trim and equals are called before any null check, so getWeekInfo and getWeek must return
        // non-null strings for every item.
        dayInfo = dayInfo.trim();
        if(week.equals("星期一")){
            // Java's split drops trailing empty pieces, and the blank check below skips the inner
            // ones. So "上午(普通)/" yields one segment, and "a//b" has an empty middle that is
            // skipped.
            String[] infos = dayInfo.split("/");
            for (int j = 0; j < infos.length; j++) {
                if (!StringUtil.isEmpty(infos[j].trim())) {
                    String [] weekinfo = splitWeekinfo(infos[j]);
                    if(weekinfo[0].equals("上午")){
                        iv_check_up_one.setVisibility(View.GONE);
                        rl_item_up_one.setVisibility(View.VISIBLE);
                        tv_expert_up_one.setText("" + weekinfo[1]);  //专家等级
                        // ""+weekinfo[1] is the same string. A switch on a String needs it
                        // non-null, and splitWeekinfo provides that by starting both parts as
                        // empty strings.
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_expert_up_one.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_expert_up_one.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_expert_up_one.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        // Unlike refreshUI, the location comes straight from the schedule entry,
                        // so a loaded branch other than 本院区 is kept as it is.
                        tv_hospital_up_one.setText(""+hospitalName);
                    }else if(weekinfo[0].equals("下午")){
                        iv_check_down_one.setVisibility(View.GONE);
                        rl_item_down_one.setVisibility(View.VISIBLE);
                        tv_expert_down_one.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_expert_down_one.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_expert_down_one.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_expert_down_one.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_hospital_down_one.setText(""+hospitalName);
                    }else{
                        iv_01.setVisibility(View.GONE);
                        ll_01.setVisibility(View.VISIBLE);
                        tv_01.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_01.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_001.setText(""+hospitalName);
                    }
                }
            }
        }else if(week.equals("星期二")){
            // Tuesday: the same parsing on the _two views, with evening views _02 and _002.
            String[] infos = dayInfo.split("/");
            for (int j = 0; j < infos.length; j++) {
                if (!StringUtil.isEmpty(infos[j].trim())) {
                    String [] weekinfo = splitWeekinfo(infos[j]);
                    if(weekinfo[0].equals("上午")){
                        iv_check_up_two.setVisibility(View.GONE);
                        rl_item_up_two.setVisibility(View.VISIBLE);
                        tv_expert_up_two.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_expert_up_two.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_expert_up_two.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_expert_up_two.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_hospital_up_two.setText(""+hospitalName);
                    }else if(weekinfo[0].equals("下午")){
                        iv_check_down_two.setVisibility(View.GONE);
                        rl_item_down_two.setVisibility(View.VISIBLE);
                        tv_expert_down_two.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_expert_down_two.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_expert_down_two.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_expert_down_two.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_hospital_down_two.setText(""+hospitalName);
                    }else{
                        iv_02.setVisibility(View.GONE);
                        ll_02.setVisibility(View.VISIBLE);
                        tv_02.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_02.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_002.setText("" + hospitalName);
                    }
                }
            }
        }else if(week.equals("星期三")){
            String[] infos = dayInfo.split("/");
            for (int j = 0; j < infos.length; j++) {
                if (!StringUtil.isEmpty(infos[j].trim())) {
                    String [] weekinfo = splitWeekinfo(infos[j]);
                    if(weekinfo[0].equals("上午")){
                        iv_check_up_three.setVisibility(View.GONE);
                        rl_item_up_three.setVisibility(View.VISIBLE);
                        tv_expert_up_three.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_expert_up_three.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_expert_up_three.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_expert_up_three.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_hospital_up_three.setText(""+hospitalName);
                    }else if(weekinfo[0].equals("下午")){
                        iv_check_down_three.setVisibility(View.GONE);
                        rl_item_down_three.setVisibility(View.VISIBLE);
                        tv_expert_down_three.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_expert_down_three.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_expert_down_three.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_expert_down_three.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_hospital_down_three.setText(""+hospitalName);
                    }else{
                        iv_03.setVisibility(View.GONE);
                        ll_03.setVisibility(View.VISIBLE);
                        tv_03.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_03.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_003.setText("" + hospitalName);
                    }
                }
            }
        }else if(week.equals("星期四")){
            String[] infos = dayInfo.split("/");
            for (int j = 0; j < infos.length; j++) {
                if (!StringUtil.isEmpty(infos[j].trim())) {
                    String [] weekinfo = splitWeekinfo(infos[j]);
                    if(weekinfo[0].equals("上午")){
                        iv_check_up_four.setVisibility(View.GONE);
                        rl_item_up_four.setVisibility(View.VISIBLE);
                        tv_expert_up_four.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_expert_up_four.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_expert_up_four.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_expert_up_four.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_hospital_up_four.setText(""+hospitalName);
                    }else if(weekinfo[0].equals("下午")){
                        iv_check_down_four.setVisibility(View.GONE);
                        rl_item_down_four.setVisibility(View.VISIBLE);
                        tv_expert_down_four.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_expert_down_four.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_expert_down_four.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_expert_down_four.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_hospital_down_four.setText(""+hospitalName);
                    }else{
                        iv_04.setVisibility(View.GONE);
                        ll_04.setVisibility(View.VISIBLE);
                        tv_04.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_04.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_04.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_04.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_004.setText("" + hospitalName);
                    }
                }
            }
        }else if(week.equals("星期五")){
            String[] infos = dayInfo.split("/");
            for (int j = 0; j < infos.length; j++) {
                if (!StringUtil.isEmpty(infos[j].trim())) {
                    String [] weekinfo = splitWeekinfo(infos[j]);
                    if(weekinfo[0].equals("上午")){
                        iv_check_up_five.setVisibility(View.GONE);
                        rl_item_up_five.setVisibility(View.VISIBLE);
                        tv_expert_up_five.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_expert_up_five.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_expert_up_five.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_expert_up_five.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_hospital_up_five.setText(""+hospitalName);
                    }else if(weekinfo[0].equals("下午")){
                        iv_check_down_five.setVisibility(View.GONE);
                        rl_item_down_five.setVisibility(View.VISIBLE);
                        tv_expert_down_five.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_expert_down_five.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_expert_down_five.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_expert_down_five.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_hospital_down_five.setText(""+hospitalName);
                    }else{
                        iv_05.setVisibility(View.GONE);
                        ll_05.setVisibility(View.VISIBLE);
                        tv_05.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_05.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_05.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_05.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_005.setText("" + hospitalName);
                    }
                }
            }
        }else if(week.equals("星期六")){
            String[] infos = dayInfo.split("/");
            for (int j = 0; j < infos.length; j++) {
                if (!StringUtil.isEmpty(infos[j].trim())) {
                    String [] weekinfo = splitWeekinfo(infos[j]);
                    if(weekinfo[0].equals("上午")){
                        iv_check_up_six.setVisibility(View.GONE);
                        rl_item_up_six.setVisibility(View.VISIBLE);
                        tv_expert_up_six.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_expert_up_six.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_expert_up_six.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_expert_up_six.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_hospital_up_six.setText(""+hospitalName);
                    }else if(weekinfo[0].equals("下午")){
                        iv_check_down_six.setVisibility(View.GONE);
                        rl_item_down_six.setVisibility(View.VISIBLE);
                        tv_expert_down_six.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_expert_down_six.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_expert_down_six.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_expert_down_six.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_hospital_down_six.setText(""+hospitalName);
                    }else{
                        iv_06.setVisibility(View.GONE);
                        ll_06.setVisibility(View.VISIBLE);
                        tv_06.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_06.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_06.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_06.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_006.setText("" + hospitalName);
                    }
                }
            }
        }else if(week.equals("星期日")){
            // Only the exact text 星期日 reaches the Sunday views, the same label submitData sends
            // for Sunday.
            String[] infos = dayInfo.split("/");
            for (int j = 0; j < infos.length; j++) {
                if (!StringUtil.isEmpty(infos[j].trim())) {
                    String [] weekinfo = splitWeekinfo(infos[j]);
                    if(weekinfo[0].equals("上午")){
                        iv_check_up_seven.setVisibility(View.GONE);
                        rl_item_up_seven.setVisibility(View.VISIBLE);
                        tv_expert_up_seven.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_expert_up_seven.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_expert_up_seven.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_expert_up_seven.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_hospital_up_seven.setText(""+hospitalName);
                    }else if(weekinfo[0].equals("下午")){
                        iv_check_down_seven.setVisibility(View.GONE);
                        rl_item_down_seven.setVisibility(View.VISIBLE);
                        tv_expert_down_seven.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_expert_down_seven.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_expert_down_seven.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_expert_down_seven.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_hospital_down_seven.setText(""+hospitalName);
                    }else{
                        iv_07.setVisibility(View.GONE);
                        ll_07.setVisibility(View.VISIBLE);
                        tv_07.setText("" + weekinfo[1]);  //专家等级
                        switch ("" + weekinfo[1]) {
                            case "普通":
                                tv_07.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));
                                break;
                            case "特诊":
                                tv_07.setTextColor(ContextCompat.getColor(XHThis, R.color.xh_element_txt_red));
                                break;
                            case "专家":
                                tv_07.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
                                break;
                        }
                        tv_007.setText("" + hospitalName);
                    }
                }
            }
        }
    }

    /**
     * Splits one segment such as 下午(特诊) at '(' into a time part and a type part. The part before
     * '(' is kept as it is, and the last character of the part after is dropped, which removes the
     * closing ')'. Example: "上午(专家)" gives tmp = ["上午", "专家)"] and returns {"上午", "专家"}. A segment
     * with no '(' returns {"", ""}.
     */
    private String [] splitWeekinfo(String time){
        String [] weekinfo = {"",""};           //0=时间信息  1=名称信息
        if(!StringUtil.isEmpty(time) &&time.contains("(")){
            // String.split takes a regular expression, so '(' has to be escaped; unescaped it
            // would not compile as a pattern.
            String[] tmp = time.split("\\(");
            weekinfo[0] = tmp[0];
            weekinfo[1] = tmp[1].substring(0,tmp[1].length()-1);
        }
        return weekinfo;
    }

    //数据提交  判断上下午专家类型填充
    private void submitData() {
        // Builds one JSON object for each slot whose type text is non-empty, in day order from
        // Monday to Sunday and within a day morning, afternoon, evening. The array's string form
        // is then posted on the application's executor. Each object carries week, time,
        // clinic_type (the number from getClenicTypeByName) and location (the slot's location
        // text, possibly empty). Example: Tuesday afternoon showing 专家 at 本院区 becomes
        // {"week":"星期二","time":"下午","clinic_type":2,"location":"本院区"}.
        JSONArray jsonArray = new JSONArray();
        if (!StringUtil.isEmpty(tv_expert_up_one.getText().toString())) {
            JSONObject weekOne = new JSONObject();
            // With literal keys and string or int values these puts do not throw. Even if one did,
            // the catch only prints the trace, and the partly filled object would still be added
            // below.
            try {
                weekOne.put("week", "星期一");
                weekOne.put("time", "上午");
                weekOne.put("clinic_type", getClenicTypeByName(tv_expert_up_one.getText().toString()));
                weekOne.put("location", tv_hospital_up_one.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_expert_down_one.getText().toString())) {
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期一");
                weekOne.put("time", "下午");
                weekOne.put("clinic_type", getClenicTypeByName(tv_expert_down_one.getText().toString()));
                weekOne.put("location", tv_hospital_down_one.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_01.getText().toString())) {          //如果专家信息不为空，就添加一条数据
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期一");
                // Evening entries send 晚上 as time, take the type from tv_0n and the location from
                // tv_00n.
                weekOne.put("time", "晚上");
                weekOne.put("clinic_type", getClenicTypeByName(tv_01.getText().toString()));
                weekOne.put("location", tv_001.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_expert_up_two.getText().toString())) {          //如果专家信息不为空，就添加一条数据
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期二");
                weekOne.put("time", "上午");
                weekOne.put("clinic_type", getClenicTypeByName(tv_expert_up_two.getText().toString()));
                weekOne.put("location", tv_hospital_up_two.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_expert_down_two.getText().toString())) {
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期二");
                weekOne.put("time", "下午");
                weekOne.put("clinic_type", getClenicTypeByName(tv_expert_down_two.getText().toString()));
                weekOne.put("location", tv_hospital_down_two.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_02.getText().toString())) {          //如果专家信息不为空，就添加一条数据
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期二");
                weekOne.put("time", "晚上");
                weekOne.put("clinic_type", getClenicTypeByName(tv_02.getText().toString()));
                weekOne.put("location", tv_002.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_expert_up_three.getText().toString())) {          //如果专家信息不为空，就添加一条数据
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期三");
                weekOne.put("time", "上午");
                weekOne.put("clinic_type", getClenicTypeByName(tv_expert_up_three.getText().toString()));
                weekOne.put("location", tv_hospital_up_three.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_expert_down_three.getText().toString())) {
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期三");
                weekOne.put("time", "下午");
                weekOne.put("clinic_type", getClenicTypeByName(tv_expert_down_three.getText().toString()));
                weekOne.put("location", tv_hospital_down_three.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_03.getText().toString())) {          //如果专家信息不为空，就添加一条数据
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期三");
                weekOne.put("time", "晚上");
                weekOne.put("clinic_type", getClenicTypeByName(tv_03.getText().toString()));
                weekOne.put("location", tv_003.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }

        if (!StringUtil.isEmpty(tv_expert_up_four.getText().toString())) {          //如果专家信息不为空，就添加一条数据
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期四");
                weekOne.put("time", "上午");
                weekOne.put("clinic_type", getClenicTypeByName(tv_expert_up_four.getText().toString()));
                weekOne.put("location", tv_hospital_up_four.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_expert_down_four.getText().toString())) {
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期四");
                weekOne.put("time", "下午");
                weekOne.put("clinic_type", getClenicTypeByName(tv_expert_down_four.getText().toString()));
                weekOne.put("location", tv_hospital_down_four.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_04.getText().toString())) {          //如果专家信息不为空，就添加一条数据
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期四");
                weekOne.put("time", "晚上");
                weekOne.put("clinic_type", getClenicTypeByName(tv_04.getText().toString()));
                weekOne.put("location", tv_004.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }

        if (!StringUtil.isEmpty(tv_expert_up_five.getText().toString())) {          //如果专家信息不为空，就添加一条数据
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期五");
                weekOne.put("time", "上午");
                weekOne.put("clinic_type", getClenicTypeByName(tv_expert_up_five.getText().toString()));
                weekOne.put("location", tv_hospital_up_five.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_expert_down_five.getText().toString())) {
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期五");
                weekOne.put("time", "下午");
                weekOne.put("clinic_type", getClenicTypeByName(tv_expert_down_five.getText().toString()));
                weekOne.put("location", tv_hospital_down_five.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_05.getText().toString())) {          //如果专家信息不为空，就添加一条数据
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期五");
                weekOne.put("time", "晚上");
                weekOne.put("clinic_type", getClenicTypeByName(tv_05.getText().toString()));
                weekOne.put("location", tv_005.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }

        if (!StringUtil.isEmpty(tv_expert_up_six.getText().toString())) {          //如果专家信息不为空，就添加一条数据
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期六");
                weekOne.put("time", "上午");
                weekOne.put("clinic_type", getClenicTypeByName(tv_expert_up_six.getText().toString()));
                weekOne.put("location", tv_hospital_up_six.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_expert_down_six.getText().toString())) {
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期六");
                weekOne.put("time", "下午");
                weekOne.put("clinic_type", getClenicTypeByName(tv_expert_down_six.getText().toString()));
                weekOne.put("location", tv_hospital_down_six.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_06.getText().toString())) {          //如果专家信息不为空，就添加一条数据
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期六");
                weekOne.put("time", "晚上");
                weekOne.put("clinic_type", getClenicTypeByName(tv_06.getText().toString()));
                weekOne.put("location", tv_006.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }

        // Sunday is sent as 星期日, the same label refreshWeekUI matches when loading, so a saved
        // grid loads back into the same slots.
        if (!StringUtil.isEmpty(tv_expert_up_seven.getText().toString())) {          //如果专家信息不为空，就添加一条数据
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期日");
                weekOne.put("time", "上午");
                weekOne.put("clinic_type", getClenicTypeByName(tv_expert_up_seven.getText().toString()));
                weekOne.put("location", tv_hospital_up_seven.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_expert_down_seven.getText().toString())) {
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期日");
                weekOne.put("time", "下午");
                weekOne.put("clinic_type", getClenicTypeByName(tv_expert_down_seven.getText().toString()));
                weekOne.put("location", tv_hospital_down_seven.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        if (!StringUtil.isEmpty(tv_07.getText().toString())) {          //如果专家信息不为空，就添加一条数据
            JSONObject weekOne = new JSONObject();
            try {
                weekOne.put("week", "星期日");
                weekOne.put("time", "晚上");
                weekOne.put("clinic_type", getClenicTypeByName(tv_07.getText().toString()));
                weekOne.put("location", tv_007.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(weekOne);
        }
        // The array is passed as text and arrives in doInBackground as params[0]. The screen stays
        // open until DataPostAsyncTask reports the outcome.
        new DataPostAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService(), jsonArray.toString());
    }


    /**
     * Turns type text into the number sent as clinic_type: 普通 gives 1, 专家 gives 2, 特诊 gives 3. The
     * order differs from the order of the color switch in refreshUI. name must be non-null;
     * callers pass getText().toString().
     */
    private int getClenicTypeByName(String name) {
        if (name.equals("普通")) {
            return 1;
        } else if (name.equals("专家")) {
            return 2;
        } else if (name.equals("特诊")) {
            return 3;
        }
        // Any other non-empty text also yields 1, so it is saved as 普通.
        return 1;
    }

    /**
     * Opens a popup at the bottom of the screen with a clear item, three type items and a cancel
     * item. Each type item copies its own label into selectExpert, so the labels in
     * pop_case_expert decide both the coloring and the saved number. Every item except cancel
     * calls refreshUI with the selectPos stored by the tap that opened the popup, then dismisses
     * the popup.
     */
    private void showExpertDatePopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_case_expert, null);
        // The true argument makes the popup focusable, so it takes the touches and the back key
        // while it is open.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);
        final View popupLayout = view.findViewById(R.id.ll_popup);

        TextView tv_clear = (TextView) view.findViewById(R.id.item_popupwindows_1);
        TextView tv_type_1 = (TextView) view.findViewById(R.id.item_popupwindows_2);
        TextView tv_type_2 = (TextView) view.findViewById(R.id.item_popupwindows_3);
        TextView tv_type_3 = (TextView) view.findViewById(R.id.item_popupwindows_4);
        TextView tv_cancel = (TextView) view.findViewById(R.id.item_popupwindows_5);

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear sets an empty type, which refreshUI turns back into the slot's add icon
                // with a blank location.
                selectExpert = "";
                refreshUI();
                popupWindow.dismiss();
            }
        });

        tv_type_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is read when the item is tapped, not when the popup opens.
                selectExpert = tv_type_1.getText().toString();
                refreshUI();
                popupWindow.dismiss();
            }
        });

        tv_type_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectExpert = tv_type_2.getText().toString();
                refreshUI();
                popupWindow.dismiss();
            }
        });

        tv_type_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectExpert = tv_type_3.getText().toString();
                refreshUI();
                popupWindow.dismiss();
            }
        });

        // Cancel dismisses without touching selectExpert or the grid.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
                0, 0);  //设置layout在PopupWindow中显示的位置
        // Handles touches on the popup's root view. Lifting the finger above the top or below the
        // bottom of ll_popup dismisses the popup, and returning true consumes every touch so none
        // reaches the activity behind. Example: with ll_popup spanning y 1400 to 1920, an
        // ACTION_UP at y 600 dismisses the popup, while one at y 1500 does not.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = popupLayout.getTop();
                int bottom = popupLayout.getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > bottom) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Opens the location wheel for the slot in selectPos, or the tip popup when no branch names
     * are loaded. The wheel lists hospitalNameList. selectHospital starts at the first name and
     * follows the wheel, and only the done button writes it into the grid through refreshUI. After
     * cancel the grid is unchanged, although selectHospital keeps the wheel's last value until the
     * next opening resets it.
     */
    private void showHospitalDatePopWindow() {
        if (hospitalNameList.size() == 0) {
            showTipPopWindow();             //提示要先前往添加医院区
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_case_hospital, null);
            // The height wraps the content here, while the type popup fills the screen; so this
            // popup's place on screen comes from the offset passed to showAtLocation below.
            final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
            popupWindow.setAnimationStyle(R.style.LightPopDialogAnim);
            final View popupLayout = view.findViewById(R.id.ll_popup);

            LoopView loopView = (LoopView) view.findViewById(R.id.loopView);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView tv_done = (TextView) view.findViewById(R.id.tv_done);

            loopView.setNotLoop();
            loopView.setItems(hospitalNameList);
            // Because of this default, pressing done without scrolling writes the first name,
            // which is 本院区 whenever the list came from a successful load.
            selectHospital = hospitalNameList.get(0);       //默认取第一个

            // Each wheel change stores the name at the reported index; an empty list returns early
            // so get is not called on it.
            loopView.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    if(hospitalNameList.size()==0){
                        return;
                    }
                    selectHospital = hospitalNameList.get(index);
                }
            });

            loopView.setInitPosition(0);

            // Done applies selectHospital to the slot named by selectPos, a negative code or 301
            // to 307.
            tv_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshUI();
                    popupWindow.dismiss();
                }
            });

            // Cancel only closes the popup.
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupWindow.setOutsideTouchable(true);
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            // Example: on a screen 1920 pixels high the offset is 1920 / 2 - (0 - 0) / 2 = 960
            // pixels above the bottom edge.
            int screenHeight = mDisplayMetrics.heightPixels;
            int height1 = view.getTop();
            int y = view.getBottom();
            // The unlaid view reads 0 for top and bottom, so the wheel is lifted by half the screen
            // height.
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
                    0, screenHeight / 2 - (y - height1) / 2);  //设置layout在PopupWindow中显示的位置
            // Same outside-tap dismissal as in the type popup; every touch is also logged under
            // the tag yu with its y value and the bounds of ll_popup.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int height = popupLayout.getTop();
                    int bottom = popupLayout.getBottom();
                    int y = (int) event.getY();
                    Log.e("yu","y=>"+y+"==>height==>"+height +"==>>bottom=>>"+bottom);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height || y > bottom) {
                            popupWindow.dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Shows a centred message popup, reusing pop_score_rule with its title hidden, that tells the
     * user to add branches under 管理分院区 first. While it is open the activity window is dimmed to
     * alpha 0.7, and alpha 1 comes back on dismiss, whether by the cancel text or by an outside
     * touch.
     */
    private void showTipPopWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_score_rule, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        // Hiding the reused layout's title leaves only the message and the cancel text.
        title.setVisibility(View.GONE);
        tv_content.setText("请先进入“管理分院区”中添加分院区才能进行分院区的选择");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        try {
            // measure(0, 0) measures with both specs UNSPECIFIED, so the content view has a size
            // before it is shown; any exception is swallowed and the popup is shown anyway.
            contentView.measure(0, 0);
        } catch (Exception e) {
        }
        // The window is dimmed before showing; the dismiss listener below is what undoes it.
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        // The listener is registered just after showing. Dismissal needs a later user action, so
        // it is in place before it can fire, and the alpha always comes back to 1.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Sets the alpha of the activity window's attributes: 0.7 dims the screen behind the tip popup
     * and 1 restores it. Because it overrides the base class method, calls made through
     * BaseActivity get this behaviour too.
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Loads the schedule until one load succeeds, and reloads the hospital list on every return to
     * this screen, so hospitals added on the manage screen appear in the picker. refreshInitUI reads only doctorTimes, so
     * drawing the schedule does not wait on the hospital list.
     */
    @Override
    protected void onResume() {

        super.onResume();
        // While a load is in flight the flag is still false, so a quick pause and resume can start
        // a second task. Each success clears doctorTimes first, so entries are not doubled, but
        // the grid is painted again from server data.
        if (!scheduleLoaded) {
            new DocrTimeGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
        }
        // Runs on every resume, including the first, on the same executor as the schedule load, so
        // the two results may arrive in either order.
        new HospitalDataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts the schedule JSON off the main thread, with a loading dialog shown for the length of
     * the call. The reply string decides the outcome: exactly "Request Success" shows 保存成功 and
     * closes the screen. Any other string is shown as a toast and the screen stays open, so the
     * user can try again with the grid unchanged.
     */
    private class DataPostAsyncTask extends AsyncTask<String, String, String> {
        private DrScheduleApi restApi;

        public DataPostAsyncTask() {
            restApi = new DrScheduleApi();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Started here and stopped first thing in onPostExecute on both outcomes, so the
            // dialog never outlives the request.
            LoadingDialog.getInstance(XHThis).start("加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the JSON array string from submitData; the reply string goes to
            // onPostExecute.
            return restApi.SaveSchedulePost(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDialog.getInstance(XHThis).stop();
            // equals is called on the reply, so SaveSchedulePost must return a non-null string.
            if (result.equals("Request Success")) {
                // The toast uses the application context, so it is not tied to this activity,
                // which finishes on the next line.
                Toast.makeText(BWApplication.getInstance(), "保存成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    //医院分院区数据请求
    private class HospitalDataGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * A new DrScheduleApi for each task; getHospitalList is read from the same instance after
         * DrBranchHospitalGet, so the fetch and the read must use one object.
         */
        private DrScheduleApi restApi;

        public HospitalDataGetAsyncTask() {
            restApi = new DrScheduleApi();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return restApi.DrBranchHospitalGet();
        }

        @Override
        protected void onPostExecute(String result) {
            // On any other reply both lists stay as they were, so a failed reload keeps the
            // branches from an earlier load.
            if (result.equals("Request Success")) {
                List<HospitalData> list = restApi.getHospitalList();
                // The lists are cleared before the size check, so a successful reply with no
                // branches empties them, and the next location tap shows the tip popup.
                hospitalList.clear();
                hospitalNameList.clear();

                if (list.size() > 0) {
                    HospitalData benhospital = new HospitalData();       //自己创建数据默认添加到首位
                    benhospital.setName("本院区");
                    // The local entry comes first and every server entry follows, including those
                    // with empty names.
                    hospitalList.add(benhospital);  //本院区
                    hospitalList.addAll(list);

                    // 本院区 is added only when the server list is non-empty, which is why refreshUI
                    // and the wheel find it at index 0.
                    hospitalNameList.add("本院区");
                    //获取到所有的数据然后赋值
                    for (int i = 0; i < list.size(); i++) {
                        if (!StringUtil.isEmpty(list.get(i).getName())) {
                            hospitalNameList.add("" + list.get(i).getName());
                        }
                    }
                }
            }
            super.onPostExecute(result);
        }
    }

    //坐诊安排数据请求
    private class DocrTimeGetAsyncTask extends AsyncTask<String, String, String> {
        /**
         * A new DoctorApi for each task; getScheduleList is read from the same instance after
         * drSchedulesGetForSet.
         */
        private DoctorApi restApi;

        public DocrTimeGetAsyncTask() {
            restApi = new DoctorApi();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs the schedule fetch off the main thread; its reply string goes to onPostExecute.
            return restApi.drSchedulesGetForSet();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                List<DrScheduleData> list = restApi.getScheduleList();
                doctorTimes.clear();
                // Set on any success, including an empty list, so an empty schedule is not fetched
                // again on later resumes.
                scheduleLoaded = true;
                // refreshInitUI runs only when there is data; with none the grid keeps the state
                // it already has.
                if (list != null && list.size() > 0) {
                    doctorTimes.addAll(list);
                    refreshInitUI();
                }
            } else {
                // A failure shows the reply text and leaves scheduleLoaded false.
                Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
