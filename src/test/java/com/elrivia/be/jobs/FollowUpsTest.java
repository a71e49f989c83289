/*
 * Robolectric tests of follow-up plans. They cover building a plan for one patient from an
 * interval and a count, the checks on empty input, sending a reminder from the plan list and
 * editing that plan, and plan and check templates. Three shared helpers support them: pick sets
 * the number wheel of the current popup, row scrolls a RecyclerView until a label shows, and
 * daysFromToday formats a date the way the screens print it under the "N天后" headings. Expected
 * dates are computed from the clock at run time, so they move with the day the tests run, except
 * those of the plan dated 2030-05-01.
 */
package com.elrivia.be.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.followup.AddFollowPlanActivity;
import com.elrivia.be.act.followup.AddMouldAty;
import com.elrivia.be.act.followup.ChooseOnePatientAty;
import com.elrivia.be.act.followup.FollowPlanListActivity;
import com.elrivia.be.act.followup.PlanDetailActivity;
import com.elrivia.be.act.followup.SelIntervalAty;
import com.elrivia.be.act.followup.SelectSheetAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Plan patient follow-ups. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FollowUpsTest {

    /** Turns the wheel of the popup shown last to `value` and confirms. */
    static void pick(String value) {
        // The wheel is looked up in the popup shown last, so the popup to be set must be the
        // newest one.
        View pop = Program.popup();
        NumberPicker wheel = pop.findViewById(R.id.np_pop_items);
        // The wheel's value is an index into its displayed values, so the given value, e.g. "周",
        // must be one of them.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(value));
        pop.findViewById(R.id.tv_pop_sure).performClick();
        // A frame lets the screen redraw with the picked value before the caller reads it.
        Program.frame();
    }

    /** The row of a list that shows `label`, scrolling the list as far as needed. */
    static View row(RecyclerView list, String label) {
        // Scrolls one position at a time and renders a frame, then checks every attached child, so
        // a label already in view is found on the first pass and a far one only after one frame
        // per position.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            Program.frame();
            // Only attached rows are checked, so the returned view is the row actually drawn, not
            // an adapter position.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Program.find(list.getChildAt(i), label) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        // Reached after the last position without a match, failing the test with the label in the
        // message.
        throw new AssertionError("no row shows " + label);
    }

    static String daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // "MM-dd" matches the dates under the "N天后" headings; for example, daysFromToday(7) is the
        // date one week ahead.
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(c.getTime());
    }

    @Test
    public void plansFollowUpsForAPatientByIntervalAndFrequency() {
        MainActivity main = Program.login();
        Program.frame();
        // The frame before the tap lets "随访计划" be drawn first.
        Program.tap(main, "随访计划");
        FollowPlanListActivity list = Program.next(main);
        Program.click(list, R.id.right_tv);
        AddFollowPlanActivity add = Program.next(list);

        Program.click(add, R.id.patientRow);
        ChooseOnePatientAty choose = Program.next(add);
        Program.frame();
        Program.tap(choose, "王芳");
        // The chosen patient comes back as a result, and patientInfo then starts with the name and
        // a space.
        Program.result(add, choose);
        assertTrue(Program.text(add, R.id.patientInfo).startsWith("王芳 "));
        Program.type(add, R.id.planName, "冠心病复查");

        // every week, three times
        Program.click(add, R.id.intervalRow);
        SelIntervalAty interval = Program.next(add);
        // An interval of 1 and a count of 3, with the unit set to 周 below, give follow-ups at 7,
        // 14 and 21 days.
        Program.type(interval, R.id.input1, "1");
        Program.type(interval, R.id.input2, "3");
        Program.click(interval, R.id.sel1);
        pick("周");
        Program.click(interval, R.id.save);
        Program.result(add, interval);
        Program.frame();
        assertEquals("每1周，共3次", Program.text(add, R.id.interval));
        String shown = Program.texts(add);
        // The first follow-up is 1 × 7 = 7 days out and the third is 3 × 7 = 21.
        assertTrue(shown, shown.contains("7天后\n" + daysFromToday(7)) && shown.contains("21天后\n" + daysFromToday(21)));
        // a note for each follow-up, then check items from a template (the rows are drawn again)
        String[] notes = {"查足背动脉搏动", "复查血糖与肝功能", "复查血脂"};
        RecyclerView rows = add.findViewById(R.id.recyclerView);
        for (int i = 0; i < 3; i++) {
            ((EditText) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.input)).setText(notes[i]);
            rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.selectSheet).performClick();
            Program.frame();
            // The template is found in the popup by label, and its add control applies it to the
            // current follow-up.
            row(Program.popup().findViewById(R.id.popRecyclerView), "高血压复查(4项)").findViewById(R.id.add).performClick();
            Program.frame();
        }

        Program.click(add, R.id.save);
        Program.waitFor(add::isFinishing);
        Program.back(list, add);
        Program.frame();
        assertTrue(Program.texts(list).contains("冠心病复查"));
        Program.tap(list, "冠心病复查");
        PlanDetailActivity detail = Program.next(list);
        Program.frame();
        shown = Program.texts(detail);
        // Only three follow-ups exist, so none at 28 days may show.
        assertTrue(shown, shown.contains("王芳 ") && !shown.contains("28天后"));
        for (int i = 0; i < 3; i++) {
            // For i = 0, 1 and 2 this expects 7天后, 14天后 and 21天后, each followed by its date and
            // its note.
            assertTrue(shown, shown.contains((i + 1) * 7 + "天后\n" + daysFromToday((i + 1) * 7) + "\n" + notes[i]));
        }
    }

    @Test
    public void intervalsNeedBothNumbersAndPlansAPatientANameAndFollowUps() {
        Program.login();
        SelIntervalAty interval = Program.start(SelIntervalAty.class);
        // The screen opens with 2, and two reductions end at 1, so the value does not go below 1.
        assertEquals("2", Program.text(interval, R.id.input1));
        Program.click(interval, R.id.rl_reduce1);
        Program.click(interval, R.id.rl_reduce1);
        assertEquals("1", Program.text(interval, R.id.input1));
        // Each empty field is reported by its own toast, and the screen stays open.
        Program.type(interval, R.id.input1, "");
        Program.click(interval, R.id.save);
        assertEquals("请输入复诊间隔", ShadowToast.getTextOfLatestToast());
        Program.type(interval, R.id.input1, "3");
        Program.type(interval, R.id.input2, "");
        Program.click(interval, R.id.save);
        assertEquals("请输入复诊频率", ShadowToast.getTextOfLatestToast());
        assertFalse(interval.isFinishing());

        AddFollowPlanActivity add = Program.start(AddFollowPlanActivity.class);
        Program.click(add, R.id.save);
        // Saving a plan needs a patient; saving a template needs a name and then at least one
        // follow-up, checked in that order.
        assertEquals("请选择患者", ShadowToast.getTextOfLatestToast());
        Program.click(add, R.id.saveTemplate);
        assertEquals("请输入计划名称作为模板名称", ShadowToast.getTextOfLatestToast());
        Program.type(add, R.id.planName, "空模板");
        Program.click(add, R.id.saveTemplate);
        assertEquals("请添加随访", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remindsThePatientOfHisNextFollowUp() {
        Program.login();
        // a follow-up notice opens the list on its second tab
        FollowPlanListActivity list = Program.start(FollowPlanListActivity.class, new Intent().putExtra("curTabPos", 1));
        Program.frame();
        String shown = Program.texts(list);
        assertTrue(shown, shown.contains("高血压出院随访(2项)") && shown.contains("2030-05-01") && shown.contains("未检查"));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The first row's send control is visible before the reminder goes out.
        View send = rows.getChildAt(0).findViewById(R.id.sendnotice);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        Program.frame();
        assertEquals("提醒已发送", ShadowToast.getTextOfLatestToast());
        // The row is fetched again after the click; once the reminder is sent, the control is
        // INVISIBLE and keeps its space.
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.sendnotice).getVisibility());

        Program.tap(list, "高血压出院随访(2项)");
        PlanDetailActivity detail = Program.next(list);
        Program.frame();
        shown = Program.texts(detail);
        // The first follow-up is 7 days after 05-01, on 05-08, and is partly checked; reminders go
        // out daily at 09:00.
        assertTrue(shown, shown.contains("7天后\n05-08") && shown.contains("部分检查") && shown.contains("每天09:00发送"));

        // edit the plan: the follow-up already sent stays as it is
        Program.click(detail, R.id.editPlan);
        AddFollowPlanActivity edit = Program.next(detail);
        // Waits for the stored plan to load before the name is changed.
        Program.waitFor(() -> Program.text(edit, R.id.planName).equals("高血压出院随访"));
        Program.type(edit, R.id.planName, "高血压出院随访（加强）");
        Program.click(edit, R.id.save);
        Program.waitFor(edit::isFinishing);
        Program.back(detail, edit);
        Program.frame();
        shown = Program.texts(detail);
        // After the rename, the sent follow-up keeps 7天后 and 05-08.
        assertTrue(shown, shown.contains("高血压出院随访（加强）") && shown.contains("7天后\n05-08"));
    }

    @Test
    public void usesPlanAndCheckTemplatesAndSavesItsOwn() {
        Program.login();
        AddFollowPlanActivity add = Program.start(AddFollowPlanActivity.class);
        Program.click(add, R.id.right_tv);
        // Picking a plan template fills in the name, a follow-up 30 days out and its note.
        Program.tap(Program.popup(), "高血压术后随访");
        Program.frame();
        String shown = Program.texts(add);
        assertTrue(shown, shown.contains("高血压术后随访") && shown.contains("30天后\n" + daysFromToday(30))
                && shown.contains("复查肾功能和血脂"));

        // a new check template, then its items added to the first follow-up
        RecyclerView rows = add.findViewById(R.id.recyclerView);
        rows.getChildAt(0).findViewById(R.id.selectSheet).performClick();
        // popAddMould starts a new check template from the popup.
        Program.popup().findViewById(R.id.popAddMould).performClick();
        AddMouldAty mould = Program.next(add);
        Program.click(mould, R.id.selectSheet);
        SelectSheetAty sheets = Program.next(mould);
        Program.frame();
        // Two items are added from the sheet list, then sheetCar returns them to the template form
        // as a result.
        row(sheets.findViewById(R.id.recyclerView), "肝功能").findViewById(R.id.rlAdd).performClick();
        row(sheets.findViewById(R.id.recyclerView), "空腹血糖").findViewById(R.id.rlAdd).performClick();
        Program.click(sheets, R.id.sheetCar);
        Program.result(mould, sheets);
        Program.type(mould, R.id.input_name, "肝糖复查");
        Program.click(mould, R.id.save);
        Program.waitFor(mould::isFinishing);
        // The template is saved with a toast, and the plan form is back in front.
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        Program.back(add, mould);
        rows.getChildAt(0).findViewById(R.id.selectSheet).performClick();
        Program.frame();
        // The new template lists its two items, and after applying it the first row shows 心电图,
        // then 清空, then 肝功能.
        row(Program.popup().findViewById(R.id.popRecyclerView), "肝糖复查(2项)").findViewById(R.id.add).performClick();
        Program.frame();
        assertTrue(Program.texts(rows.getChildAt(0)).contains("心电图\n清空\n肝功能"));

        Program.type(add, R.id.planName, "我的肝糖随访");
        // Saving as a template uses the plan name typed just before.
        Program.click(add, R.id.saveTemplate);
        assertEquals("已存为模板", ShadowToast.getTextOfLatestToast());
        Program.click(add, R.id.right_tv);
        View pop = Program.popup();
        assertTrue(Program.texts(pop).contains("我的肝糖随访"));
        // The template just saved appears in the plan-template popup, and its delete control
        // removes it there.
        row(pop.findViewById(R.id.popRecyclerView), "我的肝糖随访").findViewById(R.id.delete).performClick();
        Program.frame();
        assertFalse(Program.texts(pop).contains("我的肝糖随访"));
    }
}
