/*
 * Checks on a 360x640 dp screen that entries and results lying below the bottom edge can still be
 * reached by scrolling before they are tapped or checked. Program.reach is given a root view and
 * either a text or nothing more. In the second test, its return is used as the root Program.tap
 * searches.
 */
package com.elrivia.be.jobs;

import android.view.View;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.index.PatientInviteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** On a 360x640 dp phone, a job whose entry or result lies below the screen's bottom is reached by scrolling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneSizeTest {

    @Test
    public void invitingADoctorFromTheHomeTabShowsTheDoctorCode() {
        MainActivity main = Program.login();
        // The invite entry is reached before it is tapped, since a tap needs the view on screen.
        Program.reach(main.getWindow().getDecorView(), "邀请患者");
        Program.tap(main, "邀请患者");
        PatientInviteActivity screen = Program.next(main);
        Program.click(screen, R.id.rl_invite_doctor);
        Program.reach(screen.findViewById(R.id.iv_code));
    }

    @Test
    public void theInboxFilterSheetReachesItsLabelsAndDoneAndListsTheLabelsPatients() {
        // Two patients write before login, so the inbox has rows to filter.
        ConsultTest.patientWrites("pt2001", "张伟", "2001", "3000", "林医生，药快吃完了");
        ConsultTest.patientWrites("pt2004", "陈强", "2004", "3003", "医生，我还想再问一下");
        MainActivity main = Program.login();
        // The inbox is read once before filtering, so the single row later is a narrowing of a
        // fuller list.
        ConsultTest.row(ConsultTest.inbox(main), "张伟");
        Program.click(main, R.id.right_tv);
        View sheet = Program.popup();
        Program.tap(Program.reach(sheet, "术后随访"), "术后随访");
        Program.tap(Program.reach(sheet, "完成"), "完成");
        List<String> rows = ConsultTest.inbox(main);
        // Only the filter label's patient remains: exactly one row, the one shown with the
        // cancelled-account mark.
        assertEquals(rows.toString(), 1, rows.size());
        ConsultTest.row(rows, "陈强(已注销)");
    }
}
