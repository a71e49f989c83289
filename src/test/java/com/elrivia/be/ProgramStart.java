package com.elrivia.be;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric (run by ./start.sh, not by the test suite): the backend stand-in
 * starts, Robolectric creates the manifest's Application, and the launcher activity is started from the
 * manifest as Android would. Then the user's first steps: the guide leads to the login screen, the seeded
 * doctor logs in, and the main shell shows each of its four tabs. Prints the texts of each screen and writes
 * a picture of it to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        Program.backend();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity guide = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        show(guide, "start");

        // The guide's last page leads on; logged out, that is the login screen.
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        Program.click(guide, R.id.view_go);
        Activity login = Program.next(guide);
        settle();
        show(login, "login");
        Program.tapDialog("同意");

        System.out.println("-- logging in as " + Program.DOCTOR);
        Program.type(login, R.id.et_logon_account, Program.DOCTOR);
        Program.type(login, R.id.et_logon_password, Program.PASSWORD);
        Program.click(login, R.id.tv_logon_submit);
        Program.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity main = Program.next(login);
        int[] tabs = {R.id.view_01, R.id.view_02, R.id.view_03, R.id.view_04};
        for (int i = 0; i < tabs.length; i++) {
            Program.click(main, tabs[i]);
            settle();
            show(main, "main-tab" + (i + 1));
        }
    }

    /** Lets background work (image loads, requests) finish and delivers its results on the main thread. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: target/" + name + ".png)");
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
