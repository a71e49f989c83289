package com.elrivia.be.jobs;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.index.PatientInviteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a 360x640 dp phone, a job whose entry or result lies below the screen's bottom is reached by scrolling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneSizeTest {

    @Test
    public void invitingADoctorFromTheHomeTabShowsTheDoctorCode() {
        MainActivity main = Program.login();
        Program.reach(main.getWindow().getDecorView(), "邀请患者");
        Program.tap(main, "邀请患者");
        PatientInviteActivity screen = Program.next(main);
        Program.click(screen, R.id.rl_invite_doctor);
        Program.reach(screen.findViewById(R.id.iv_code));
    }
}
