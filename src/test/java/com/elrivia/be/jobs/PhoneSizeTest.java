package com.elrivia.be.jobs;

import android.graphics.Rect;
import android.view.View;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.index.PatientInviteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** On a 360x640 dp phone, a job whose entry or result lies below the screen's bottom is reached by scrolling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneSizeTest {

    /** Scrolls `view` into its window, as a finger does, and checks that all of it is then on the screen. */
    static void reach(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Program.frame();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int bottom = view.getRootView().getHeight();
        assertTrue("not reached: " + at[1] + "+" + view.getHeight() + " of " + bottom,
                view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= bottom);
    }

    @Test
    public void invitingADoctorFromTheHomeTabShowsTheDoctorCode() {
        MainActivity main = Program.login();
        Program.frame();
        View invite = Program.find(main.getWindow().getDecorView(), "邀请患者");
        assertNotNull("the home tab's 邀请患者 is not laid out", invite);
        reach(invite);
        Program.tap(main, "邀请患者");
        PatientInviteActivity screen = Program.next(main);
        Program.click(screen, R.id.rl_invite_doctor);
        reach(screen.findViewById(R.id.iv_code));
    }
}
