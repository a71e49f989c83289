/*
 * End-to-end Robolectric tests of the doctor's appointment screens, run against the seeded backend
 * data that the asserted rows quote. The static helpers walk from the logged-in home screen
 * through 更多 to 门诊安排. They also flatten the schedule list into text and open a row's detail
 * screen, and each test chains them after Program.login. The first test reviews pending
 * appointments: it accepts one, refuses one with a reason and meets an account that was closed.
 * The second test calls and ends a phone consultation, then reads the counters on 我的预约.
 */
package com.elrivia.be.jobs;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.index.ScheduleDetailActivity;
import com.elrivia.be.act.person.MineAppointmentActivity;
import com.elrivia.be.act.selfdefinehome.MoreFunctionActivity;
import com.elrivia.be.activity.ScheduleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Appointments (the schedule, reviewing, serving and ending them) and my appointments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AppointmentsTest {

    /** Home -> more functions -> the schedule. */
    static ScheduleActivity schedule(MainActivity main) {
        // getView is dereferenced at once, so the home fragment tagged "self" must already be
        // attached and laid out; this is why the helper is only called after login.
        View grid = main.getSupportFragmentManager().findFragmentByTag("self").getView().findViewById(R.id.main_recyclerview);
        Program.tap(Program.reach(grid, "更多"), "更多");
        MoreFunctionActivity more = Program.next(main);
        // 门诊安排 sits in the last group: the list is scrolled to its end, as a finger does on a phone
        ((RecyclerView) more.findViewById(R.id.recyclerView)).scrollBy(0, 100000);
        // A frame runs between the scroll and the tap, so the rows brought into view are laid out
        // when the tap looks for the entry's text.
        Program.frame();
        Program.tap(more, "门诊安排");
        return Program.next(more);
    }

    /**
     * Joins the text of every row in the schedule list with newlines, so the tests can search it
     * with contains and print the whole list as the failure message.
     */
    static String rows(ScheduleActivity schedule) {
        return String.join("\n", Program.rows(schedule.findViewById(R.id.data_xlv)));
    }

    /**
     * Taps the row whose text holds name and returns the detail screen it opens; the row must be
     * in the tab that is currently selected.
     */
    static ScheduleDetailActivity open(ScheduleActivity schedule, String name) {
        Program.tapRow(schedule.findViewById(R.id.data_xlv), name);
        return Program.next(schedule);
    }

    @Test
    public void appointmentsAreAcceptedOrRefusedOnReview() {
        MainActivity main = Program.login();
        ScheduleActivity schedule = schedule(main);
        // The schedule is expected to open on its first tab, whose indicator is visible.
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.tab1_oval).getVisibility());
        assertTrue(rows(schedule), rows(schedule).contains("张伟 | 期望预约时间：2030-06-18 09:30 | 待审核 | 电话咨询"));

        // accept a phone appointment at the time the patient asked for
        ScheduleDetailActivity detail = open(schedule, "张伟");
        // While an appointment still awaits review, the detail screen hides the record/end button.
        assertFalse(detail.findViewById(R.id.tv_b4_record).isShown());
        Program.click(detail, R.id.tv_b1_accept);
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
        // A successful review closes the detail screen. Back then returns to the schedule, where
        // the row shows the confirmed time with seconds and the 待付款 state.
        assertTrue(detail.isFinishing());
        Program.back(schedule, detail);
        assertTrue(rows(schedule), rows(schedule).contains("张伟 | 会诊时间：2030-06-18 09:30:00 | 待付款 | 电话咨询"));

        // an offline one needs the place; a refusal needs a reason
        ScheduleDetailActivity offline = open(schedule, "李娜");
        Program.click(offline, R.id.tv_b1_accept);
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        // Accepting an offline consultation without a place is refused with a toast and nothing is
        // sent.
        assertEquals("出诊地点不能为空", ShadowToast.getTextOfLatestToast());
        Program.popup().performClick();
        Program.click(offline, R.id.tv_b1_refuse);
        View refuse = Program.popup();
        refuse.findViewById(R.id.tv_item_ok).performClick();
        // An empty reason is refused first, so the same popup is reused once the reason is typed.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) refuse.findViewById(R.id.tv_reason)).setText("本周门诊已约满，请改约下周");
        refuse.findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
        Program.back(schedule, offline);
        // After the refusal the appointment is listed under the third tab as 已关闭, still with the
        // time that was asked for.
        Program.click(schedule, R.id.rltab3);
        assertTrue(rows(schedule), rows(schedule).contains("李娜 | 会诊时间：2030-06-20 14:00 | 已关闭 | 线下咨询"));

        // a patient who deleted his account can't be reviewed
        Program.click(schedule, R.id.rltab1);
        ScheduleDetailActivity gone = open(schedule, "陈强");
        Program.click(gone, R.id.tv_b1_accept);
        // The account check fires on the accept tap itself, before any confirmation popup is
        // opened.
        assertEquals("该用户已注销", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhoneConsultationIsCalledAndEndedAndMyAppointmentsCountThem() {
        MainActivity main = Program.login();
        ScheduleActivity schedule = schedule(main);
        // The second tab lists appointments that are waiting for service.
        Program.click(schedule, R.id.rltab2);
        assertTrue(rows(schedule), rows(schedule).contains("赵敏 | 会诊时间：2030-06-16 16:00:00 | 待服务 | 电话咨询"));
        ScheduleDetailActivity detail = open(schedule, "赵敏");
        Program.click(detail, R.id.tv_b4_call);
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertEquals("呼叫成功", ShadowToast.getTextOfLatestToast());

        // 结束咨询, then the popup's 结束咨询: ended without a prescription
        assertEquals("结束咨询", Program.reach((TextView) detail.findViewById(R.id.tv_b4_record)).getText().toString());
        // The end button was scrolled into reach above, so tapping its text by name finds it.
        Program.tap("结束咨询");
        assertTrue(Program.texts(Program.popup()).contains("去开方"));
        Program.tap(Program.popup(), "结束咨询");
        assertTrue(Program.texts(detail), Program.texts(detail).contains("医生已结束本次咨询"));
        // a finished phone visit has nothing more to end
        assertEquals(View.GONE, detail.findViewById(R.id.tv_b4_record).getVisibility());
        // a finished visit offers the help page
        assertEquals(View.VISIBLE, detail.findViewById(R.id.right_tv).getVisibility());
        Program.click(detail, R.id.right_tv);
        assertTrue(MyAccountTest.webText(Program.next(detail)).contains("设置出诊时间后，患者可在医生主页查看您的门诊安排并预约。"));
        Program.back(schedule, detail);
        Program.click(schedule, R.id.rltab3);
        assertTrue(rows(schedule), rows(schedule).contains("赵敏 | 会诊时间：2030-06-16 16:00:00 | 已结束 | 电话咨询"));

        // my appointments: video ones, by outcome
        schedule.finish();
        Program.click(main, R.id.view_04);
        Program.tap(main, "我的预约");
        MineAppointmentActivity mine = Program.next(main);
        Program.click(mine, R.id.appoint_video_tv);
        // The video counters are read as text; the expected values are 0 succeeded, 1 in progress
        // and 1 failed.
        assertEquals("0", Program.text(mine, R.id.success_num_tv));
        assertEquals("1", Program.text(mine, R.id.doing_num_tv));
        assertEquals("1", Program.text(mine, R.id.failed_num_tv));
    }
}
