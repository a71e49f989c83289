/*
 * Drives a logged-in doctor from the home page into one live broadcast, checking its title, time
 * and non-empty content, then into the usage help and one tutorial, whose HTML is read back from
 * the web view that received it. Each step taps a visible text, takes the screen that tap started
 * with Program.next, and lets a frame pass before reading views.
 */
package com.elrivia.be.jobs;

import android.webkit.WebView;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.live.LiveDetailAty;
import com.elrivia.be.act.live.MyLiveListAty;
import com.elrivia.be.activity.HelpActivity;
import com.elrivia.be.activity.XiHaoWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctor's live broadcasts and the usage help, both from the home page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LivesAndHelpTest {

    @Test
    public void opensALiveBroadcastAndAHelpTutorialFromTheHomePage() {
        MainActivity main = Program.login();
        Program.frame();
        Program.tap(main, "更多视频");
        MyLiveListAty lives = Program.next(main);
        Program.frame();
        Program.tap(lives, "高血压患者的居家血压管理");
        LiveDetailAty live = Program.next(lives);
        Program.frame();
        assertEquals("高血压患者的居家血压管理", Program.text(live, R.id.liveTitle));
        assertEquals("直播时间：2024-05-20 19:30:00", Program.text(live, R.id.liveTime));
        assertTrue(Program.text(live, R.id.liveContent).length() > 0);

        // The main screen is still alive under the live screens, so the help flow starts from the
        // home page without backing out.
        Program.tap(main, "使用教程");
        HelpActivity help = Program.next(main);
        Program.frame();
        Program.tap(help, "2、如何设置咨询费用？");
        XiHaoWebActivity page = Program.next(help);
        assertEquals("教程详情", Program.text(page, R.id.title_tv));
        // the X5 view shows the page through the system WebView here
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webview)).getView();
        // The tutorial is handed over as an HTML string with a base URL rather than loaded from a
        // URL, so the last loadDataWithBaseURL call holds the page.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The HTML itself is the failure message, so a failed check prints the whole page.
        assertTrue(html, html.contains("<h3>如何设置咨询费用？</h3>") && html.contains("分别开启图文、电话、视频咨询"));
    }
}
