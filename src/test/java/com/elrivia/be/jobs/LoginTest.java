package com.elrivia.be.jobs;

import com.elrivia.be.Program;
import com.elrivia.be.act.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void seededDoctorLogsInAndReachesTheMainShell() {
        Object main = Program.login();
        assertTrue(main instanceof MainActivity);
    }
}
