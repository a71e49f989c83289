/*
 * Robolectric tests of the consultation-fee list, the per-service fee form, the weekly
 * service-hours grid, the content fee and the clinic schedule with its branches. fees() and
 * settings() log in and open the two starting screens. price() drives the fee form. editText, cell
 * and findRecycler reach views that the tests do not look up by id: the text box of a dialog and a
 * cell of the nested hours grid. Each test saves through right_tv or a confirm control, then
 * reopens the screen or starts a fresh instance to check what was stored.
 */
package com.elrivia.be.jobs;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.person.AddCaseHospitalAty;
import com.elrivia.be.act.person.CaseFeeActivity;
import com.elrivia.be.act.person.CaseFeeAddActivity;
import com.elrivia.be.act.person.CaseHospitalActivity;
import com.elrivia.be.act.person.CaseNormalActivity;
import com.elrivia.be.act.selfdefinehome.MoreFunctionActivity;
import com.elrivia.be.activity.CommonSettingsActivity;
import com.elrivia.be.activity.ContentFeeAddActivity;
import com.elrivia.be.activity.ServiceTimeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Consultation fees and service hours, and the outpatient clinic schedule. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FeesScheduleTest {

    /**
     * Waits until the list holds the phone-consultation row, so callers tap rows only after the
     * list has loaded.
     */
    private static CaseFeeActivity fees() {
        MainActivity main = Program.login();
        Program.tap("诊费设置");
        CaseFeeActivity fees = Program.next(main);
        Program.waitFor(() -> Program.rows(fees.findViewById(R.id.rv)).toString().contains("电话咨询"));
        return fees;
    }

    /** Opens the fee screen of a service from the list and sets a uniform price through the price box. */
    private static CaseFeeAddActivity price(CaseFeeActivity fees, String service, String choice, String custom) {
        // The service argument picks the row; the three clicks after it turn the service on,
        // choose the uniform price and open the price box, whose option is tapped next.
        Program.tapRow(fees.findViewById(R.id.rv), service);
        CaseFeeAddActivity fee = Program.next(fees);
        Program.click(fee, R.id.rl_opened);
        Program.click(fee, R.id.rl_all_opened);
        Program.click(fee, R.id.view_et_price);
        Program.tap(choice);
        // With custom null no dialog is filled, so choice must be a listed price such as "29元";
        // with a value, choice is "自定义", which opens the dialog filled below.
        if (custom != null) {
            // The dialog is taken as the first of Program.windows(), and its first visible
            // EditText receives the price.
            editText(Program.windows().get(0)).setText(custom);
            Program.tapDialog("确定");
        }
        // right_tv saves; whether the form then finishes is left to the caller to check.
        Program.click(fee, R.id.right_tv);
        return fee;
    }

    /**
     * Depth-first search that returns the first EditText whose own visibility is VISIBLE; the
     * visibility of its parents is not checked, and null comes back when there is none.
     */
    private static android.widget.EditText editText(View root) {
        if (root instanceof android.widget.EditText && root.getVisibility() == View.VISIBLE) {
            return (android.widget.EditText) root;
        }
        // The condition fails at once for a plain view, so a leaf that is not a visible EditText
        // yields null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            android.widget.EditText found = editText(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void setAFeeWithinRange() {
        CaseFeeActivity fees = fees();
        CaseFeeAddActivity fee = price(fees, "电话咨询", "29元", null);
        // 29元 is within range, so the form finishes and toasts "设置成功".
        Program.waitFor(fee::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        Program.back(fees, fee);
        // The list row writes the price as "29元/次 | 电话咨询".
        Program.waitFor(() -> Program.rows(fees.findViewById(R.id.rv)).toString().contains("29元/次 | 电话咨询"));

        // a fee above the platform's limit is refused: the screen stays and the fee keeps its value
        CaseFeeAddActivity high = price(fees, "电话咨询", "自定义", "8000");
        // The box keeps 8000 while the form refuses it and stays open.
        assertEquals("8000", Program.text(high, R.id.et_price));
        assertFalse(high.isFinishing());
        // The refused form does not close itself, so it is finished here before going back to the
        // list.
        high.finish();
        Program.back(fees, high);
        // The row still reads 29, so the refused 8000 was never stored.
        Program.waitFor(() -> Program.rows(fees.findViewById(R.id.rv)).toString().contains("29元/次 | 电话咨询"));
    }

    @Test
    public void videoSecondPriceSurvivesAnotherSave() {
        CaseFeeActivity fees = fees();
        // open the (closed) video service with an instant-video price of 19
        Program.tapRow(fees.findViewById(R.id.rv), "视频问诊");
        CaseFeeAddActivity video = Program.next(fees);
        // "未开通" shows that the video service starts closed.
        Program.waitFor(() -> Program.text(video, R.id.et_price).equals("未开通"));
        Program.click(video, R.id.rl_opened);
        // Only the instant-video price is set here; no main price is chosen.
        Program.click(video, R.id.rl_commonvideo_now);
        Program.tap("19元");
        Program.click(video, R.id.right_tv);
        Program.waitFor(video::isFinishing);
        Program.back(fees, video);

        // saving it again without touching the second price keeps it
        Program.tapRow(fees.findViewById(R.id.rv), "视频问诊");
        CaseFeeAddActivity again = Program.next(fees);
        // The second opening loads the stored 19, and saving without touching it must send it back
        // unchanged.
        Program.waitFor(() -> Program.text(again, R.id.tv_commonvideo_now).equals("19"));
        Program.click(again, R.id.right_tv);
        Program.waitFor(again::isFinishing);
        Program.back(fees, again);
        Program.tapRow(fees.findViewById(R.id.rv), "视频问诊");
        CaseFeeAddActivity last = Program.next(fees);
        // With no main price ever chosen, the opened service reads "0", while the instant price
        // keeps 19 after two saves.
        Program.waitFor(() -> Program.text(last, R.id.et_price).equals("0"));
        assertEquals("19", Program.text(last, R.id.tv_commonvideo_now));
    }

    /**
     * The cell of an hour (top row 8:00) and a day (1 = 周一) as its adapter draws it (an unchecked cell of the
     * generated layout has no size, so the grid lays out none).
     */
    private static View cell(ServiceTimeActivity times, int hour, int dayOfWeek) {
        RecyclerView rows = times.findViewById(R.id.recycler_content);
        // The top row is 8:00, so hour 9 is position 1, hour 14 is position 6 and hour 20 is
        // position 12; a row that is not laid out gives null here, which is why callers render a
        // frame first and the class asks for a 2000dp-high screen.
        View row = rows.getLayoutManager().findViewByPosition(hour - 8);
        RecyclerView days = findRecycler((ViewGroup) row);
        // Instead of reading a laid-out child, a fresh holder is created and bound at day − 1
        // (Monday 0, Tuesday 1), with the view type taken from the same position so that the
        // matching layout is inflated.
        RecyclerView.ViewHolder cell = days.getAdapter().createViewHolder(days, days.getAdapter().getItemViewType(dayOfWeek - 1));
        // Binding applies the adapter's data to the new view, so its flag shows the current state
        // of that cell.
        days.getAdapter().bindViewHolder(cell, dayOfWeek - 1);
        return cell.itemView;
    }

    /**
     * Returns the first RecyclerView in child order, looking into nested groups, or null if there
     * is none; a nested group that holds one is searched twice, once to test and once to return.
     */
    private static RecyclerView findRecycler(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup && findRecycler((ViewGroup) child) != null) {
                return findRecycler((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void setServiceHours() {
        CaseFeeActivity fees = fees();
        Program.tapRow(fees.findViewById(R.id.rv), "视频问诊");
        CaseFeeAddActivity video = Program.next(fees);
        Program.click(video, R.id.ll_video);
        ServiceTimeActivity times = Program.next(video);
        Program.frame();
        // Monday 9:00 is already flagged, which shows that the stored hours have loaded before any
        // cell is clicked.
        Program.waitFor(() -> cell(times, 9, 1).findViewById(R.id.flag).getVisibility() == View.VISIBLE);
        // Clicking Tuesday 14:00 turns that hour on.
        cell(times, 14, 2).performClick();
        Program.click(times, R.id.right_tv);
        Program.tapDialog("确定");
        Program.waitFor(times::isFinishing);
        // The hours screen hands its result back to the video form, which then reads "已设置".
        Program.result(video, times);
        assertEquals("已设置", Program.text(video, R.id.tv_video_time));

        // A fresh screen loads from stored data, so both the hour just set and Wednesday 20:00,
        // which this test never touches, must show their flags.
        ServiceTimeActivity again = Program.start(ServiceTimeActivity.class);
        Program.frame();
        assertEquals(View.VISIBLE, cell(again, 14, 2).findViewById(R.id.flag).getVisibility());
        assertEquals(View.VISIBLE, cell(again, 20, 3).findViewById(R.id.flag).getVisibility());
    }

    private static CommonSettingsActivity settings() {
        MainActivity main = Program.login();
        // Waits for the home page to draw before tapping "更多" on it.
        Program.waitFor(() -> Program.texts(main.getWindow().getDecorView()).contains("邀请患者"));
        Program.tap("更多");
        MoreFunctionActivity more = Program.next(main);
        Program.waitFor(() -> Program.texts(more).contains("通用设置"));
        Program.tap("通用设置");
        return Program.next(more);
    }

    @Test
    public void contentFeeTakesACustomIndividualPrice() {
        CommonSettingsActivity settings = settings();
        Program.click(settings, R.id.s_07);
        ContentFeeAddActivity content = Program.next(settings);
        Program.click(content, R.id.rl_individual_price);
        // "自定义" opens a dialog whose box is filled with 8 and confirmed.
        Program.tap("自定义");
        editText(Program.windows().get(0)).setText("8");
        Program.tapDialog("确定");
        assertEquals("8", Program.text(content, R.id.et_individual_price));

        // an empty custom price changes nothing and the screen stays
        Program.click(content, R.id.rl_individual_price);
        Program.tap("自定义");
        // Confirming with the box left empty must keep the earlier 8.
        Program.tapDialog("确定");
        assertFalse(content.isFinishing());
        assertEquals("8", Program.text(content, R.id.et_individual_price));
    }

    @Test
    public void publishTheClinicScheduleAndItsBranches() {
        CommonSettingsActivity settings = settings();
        Program.click(settings, R.id.s_02);
        CaseNormalActivity schedule = Program.next(settings);
        // Waits for the stored schedule: tv_hospital_down_three reads 城东分院, and the first morning
        // shows the home branch and the expert type.
        Program.waitFor(() -> Program.text(schedule, R.id.tv_hospital_down_three).equals("城东分院"));
        assertEquals("本院区", Program.text(schedule, R.id.tv_hospital_up_one));
        assertEquals("专家", Program.text(schedule, R.id.tv_expert_up_one));

        // a branch in the schedule can't be deleted; a new one can be added and deleted
        Program.click(schedule, R.id.rl_manage);
        CaseHospitalActivity branches = Program.next(schedule);
        Program.waitFor(() -> Program.rows(branches.findViewById(R.id.data_xlv)).toString().contains("城东分院"));
        // 城东分院 already appears in the schedule, so its deletion is refused with a toast.
        Program.tapRow(branches.findViewById(R.id.data_xlv), "城东分院");
        Program.click(branches, R.id.tvdel);
        Program.waitFor(() -> "该院区已有坐诊安排，请先修改坐诊安排".equals(ShadowToast.getTextOfLatestToast()));
        Program.click(branches, R.id.tvadd);
        AddCaseHospitalAty add = Program.next(branches);
        Program.type(add, R.id.input, "城西分院");
        Program.click(add, R.id.tv_confirm);
        // The new branch comes back as an activity result, and the list then shows it.
        Program.result(branches, add);
        Program.waitFor(() -> Program.rows(branches.findViewById(R.id.data_xlv)).toString().contains("城西分院"));
        Program.back(schedule, branches);

        // Tuesday morning gets a clinic at the home branch
        Program.click(schedule, R.id.iv_check_up_two);
        // This option gives the Tuesday morning slot the home branch.
        Program.popup().findViewById(R.id.item_popupwindows_4).performClick();
        assertEquals("本院区", Program.text(schedule, R.id.tv_hospital_up_two));
        // and Monday morning is no longer held (不出诊)
        Program.click(schedule, R.id.tv_expert_up_one);
        // This option takes Monday morning out of the schedule; after reloading, its row
        // rl_item_up_one is GONE.
        Program.popup().findViewById(R.id.item_popupwindows_1).performClick();
        Program.click(schedule, R.id.right_tv);
        Program.waitFor(schedule::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A fresh instance reloads the saved schedule: Tuesday morning is visible with the home
        // branch, Monday morning is hidden, and tv_hospital_down_three, which this test never
        // touched, still reads 城东分院.
        CaseNormalActivity again = Program.start(CaseNormalActivity.class);
        Program.waitFor(() -> Program.text(again, R.id.tv_hospital_up_two).equals("本院区"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_item_up_two).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.rl_item_up_one).getVisibility());
        assertEquals("城东分院", Program.text(again, R.id.tv_hospital_down_three));
    }
}
