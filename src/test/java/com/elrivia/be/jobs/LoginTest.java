/*
 * Runs the doctor app end to end under Robolectric: the launcher guide, the agreement dialog and
 * login, the four bottom tabs, offline handling driven by connectivity broadcasts, token refresh,
 * activation states, an assistant's limited rights, and how EventBus notification events choose
 * the screen to open. Each test sets the preference flags it depends on before starting screens.
 * Screens are reached by clicking or tapping, Program.next takes the activity the previous screen
 * started, and Program.waitFor polls until asynchronous server replies have landed.
 */
package com.elrivia.be.jobs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elrivia.be.BWApplication;
import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.LoginActivity;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.NoNetActivity;
import com.elrivia.be.act.person.SettingActivity;
import com.elrivia.be.activity.PilotPageActivity;
import com.elrivia.be.eventbus.BusEvent;
import com.elrivia.be.jpush.NotifyBean;
import com.elrivia.be.service.ListenNetState;
import com.elrivia.be.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, the main shell, notification routing, and logging in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LoginTest {

    /**
     * Callers pass only intents that name an activity class; an intent without a component has
     * nothing to read here.
     */
    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** What the system's task list reports as the screen on top. */
    private static void onTop(Activity screen) {
        // A single task entry is enough: code that asks which screen is on top sees only the
        // screen given here.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName();
        shadowOf(screen.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void launcherLeadsThroughLoginToTheFourTabs() {
        Program.backend();
        PreferenceUtils.getInstance().saveProtocol(true); // a fresh install (the app's statics outlive a test)
        // With the logout flag set, the guide's go button leads to login; the last part of this
        // test shows the logged-in case.
        PreferenceUtils.getInstance().setLogout(true);
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent must resolve to the guide, and the guide is then started with that
        // same intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PilotPageActivity.class.getName(), className(launch));
        PilotPageActivity guide = Program.start(PilotPageActivity.class, launch);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        // The go button sits on the third guide page (index 2), so the pager is moved there first.
        Program.click(guide, R.id.view_go);
        LoginActivity login = Program.next(guide);
        // The agreement dialog opens over the login screen and must be accepted before logging in.
        Program.tapDialog("同意");
        Program.type(login, R.id.et_logon_account, Program.DOCTOR);
        Program.type(login, R.id.et_logon_password, Program.PASSWORD);
        Program.click(login, R.id.tv_logon_submit);
        // Login waits on the server, so the test polls until the login screen has started its next
        // activity.
        Program.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = Program.next(login);
        assertTrue(login.isFinishing());
        assertTrue(Program.texts(main).contains("林晓明医生互联网工作室"));
        assertEquals("dr1001", EMClient.getInstance().getCurrentUser()); // signed in to the chat service

        // Tab buttons and fragment tags pair by index: view_02 shows consult, view_03 msg, view_04
        // me, view_01 self.
        int[] tabs = {R.id.view_02, R.id.view_03, R.id.view_04, R.id.view_01};
        String[] shown = {"consult", "msg", "me", "self"};
        for (int i = 0; i < tabs.length; i++) {
            Program.click(main, tabs[i]);
            for (String tag : shown) {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
                // After each click exactly the chosen tab's fragment is visible and the other
                // three are hidden; the tag is the failure message.
                assertEquals(tag, tag.equals(shown[i]), f.isVisible());
            }
        }
        Program.click(main, R.id.view_04);
        assertTrue(Program.texts(main).contains("林晓明"));
        // the doctor info keeps the second QR code apart from the studio one
        assertTrue(BWApplication.getInstance().getUserData().getQrcode2().endsWith("/files/qr-1001-2.png"));

        // The network drops while a screen is open: the offline screen shows until it is back.
        Program.tap("设置");
        SettingActivity settings = Program.next(main);
        ConnectivityManager net = app.getSystemService(ConnectivityManager.class);
        // The current network info is kept so the connection can be restored later.
        NetworkInfo wifi = net.getActiveNetworkInfo();
        // The service is created so it exists when the connectivity broadcasts below are sent.
        Robolectric.buildService(ListenNetState.class).create();
        // The settings screen must be reported on top, since it is the screen the offline screen
        // is expected to be started from.
        onTop(settings);
        // A null active network stands for no connection at all.
        shadowOf(net).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Program.settle();
        NoNetActivity offline = Program.next(settings);
        // Reloading while still offline keeps the offline screen and only shows a toast.
        Program.click(offline, R.id.tv_re_load);
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
        // Now the offline screen is on top, so the restored network is expected to close it.
        onTop(offline);
        shadowOf(net).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Program.settle();
        assertTrue(offline.isFinishing());

        // Logged in, the guide leads straight to the main shell next time.
        PilotPageActivity again = Program.start(PilotPageActivity.class, launch);
        // Unlike the first start, the guide is not paged forward before the click.
        Program.click(again, R.id.view_go);
        assertEquals(MainActivity.class.getName(), className(Program.opened(again)));
    }

    @Test
    public void agreementFirstThenEmptyWrongAndUnknownCredentialsStayOnLogin() {
        Program.backend();
        // A fresh install: the agreement is not accepted yet.
        PreferenceUtils.getInstance().saveProtocol(true);
        LoginActivity login = Program.start(LoginActivity.class);
        // Declining leaves the login screen open with the agreement still pending.
        Program.tapDialog("暂不使用");
        // Until the agreement is accepted, every tap brings it back and leads nowhere.
        Program.click(login, R.id.tv_logon_register);
        // Program.opened gives null when the screen started nothing.
        assertNull(Program.opened(login));
        View agreement = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Program.texts(agreement).contains("服务协议和隐私政策"));
        // Its privacy-policy link opens the policy, before any login.
        TextView message = (TextView) Program.find(agreement, Program.texts(agreement).split("\n")[1]);
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        // The second clickable span is the privacy-policy link; calling onClick directly avoids
        // finding it by touch position.
        links[1].onClick(message);
        assertTrue(MyAccountTest.webText(Program.next(login)).contains("个人信息保护政策"));
        assertNull(Program.opened(login));
        Program.tap(agreement, "同意");
        assertFalse(PreferenceUtils.getInstance().getProtocol());

        Program.type(login, R.id.et_logon_account, Program.DOCTOR);
        // An empty password keeps the submit button disabled.
        Program.type(login, R.id.et_logon_password, "");
        assertFalse(login.findViewById(R.id.tv_logon_submit).isEnabled());
        ((EditText) login.findViewById(R.id.et_logon_password)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        Program.type(login, R.id.et_logon_password, "Elrivia2025");
        assertTrue(login.findViewById(R.id.tv_logon_submit).isEnabled());
        Program.click(login, R.id.tv_logon_submit);
        // A wrong password and an unknown account are told apart only by the toast each reply
        // leaves.
        Program.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        Program.type(login, R.id.et_logon_account, "13800009999");
        Program.click(login, R.id.tv_logon_submit);
        Program.waitFor(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Program.opened(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void anAccountNotYetActivatedAppliesAndSeesItsReviewStateAsDoesARefusedOne() {
        LoginActivity login = RegisterTest.loginScreen();
        // awaiting activation: it applies (申请激活); then under review; a refused one is told why
        String[][] cases = {{"13800138007", "账号未激活"}, {"13800138007", "账号激活审核中"},
                {"13800138009", "账号激活不通过\n原因:执业证书照片不清晰"}};
        // Order matters: the second case holds only because the first case's popup button applied
        // for activation.
        for (String[] c : cases) {
            Program.type(login, R.id.et_logon_account, c[0]);
            Program.type(login, R.id.et_logon_password, Program.PASSWORD);
            Program.click(login, R.id.tv_logon_submit);
            // The reply is asynchronous, so the test polls until a popup exists and is showing.
            Program.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                    && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
            assertTrue(Program.texts(Program.popup()), Program.texts(Program.popup()).contains(c[1]));
            // tv3 is the popup's button; settling lets its request finish before the next login
            // attempt.
            Program.popup().findViewById(R.id.tv3).performClick();
            Program.settle();
        }
        assertNull(Program.opened(login));
    }

    @Test
    public void tokenIsRefreshedBeforeItExpiresAndARefusedRefreshLeadsToLogin() {
        MainActivity main = Program.login(Program.DOCTOR, Program.PASSWORD);
        PreferenceUtils prefs = PreferenceUtils.getInstance();
        String oldToken = prefs.getAccessToken();
        // 100 s before expiry (inside the app's 2-minute margin) the next request refreshes first.
        prefs.saveCurrent_ExpiresIn(System.currentTimeMillis() - (prefs.getExpiresIn() - 100) * 1000);
        Program.click(main, R.id.view_04);
        // The tab's request is what triggers the refresh, seen as a changed access token.
        Program.waitFor(() -> !oldToken.equals(prefs.getAccessToken()));
        assertTrue(Program.texts(main).contains("林晓明"));
        assertNull(Program.opened(main));

        // An unknown refresh token makes the refresh fail on the next request.
        prefs.saveRefreshToken("no-such-refresh-token");
        prefs.saveCurrent_ExpiresIn(System.currentTimeMillis() - (prefs.getExpiresIn() - 100) * 1000);
        Program.click(main, R.id.view_04);
        // The failed refresh leaves the main screen starting another screen, polled for because
        // the reply is asynchronous.
        Program.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), className(Program.opened(main)));
    }

    @Test
    public void anAssistantOnlyReachesWhatTheDoctorGrantedAndCannotDeleteTheAccount() {
        MainActivity main = Program.login("13900139001", "Assist2024");
        for (int i = 0; i < 6; i++) {
            Program.frame(); // the assistant's rights load half a second after start
        }
        // Prescription records are not granted: the pushed prescription leads back to the main shell.
        EventBus.getDefault().post(BusEvent.getEvent(21, new Gson().fromJson("{recipeId:812,zx:'x'}", NotifyBean.class)));
        Program.settle();
        assertEquals(MainActivity.class.getName(), className(Program.opened(main)));
        Program.click(main, R.id.view_02);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("consult").isVisible());
        Program.click(main, R.id.view_04);
        Program.tap("银行卡");
        // The bank-card item is refused with a toast and opens nothing.
        assertEquals("请联系您的主管医生开通该权限", ShadowToast.getTextOfLatestToast());
        assertNull(Program.opened(main));
        Program.tap("设置");
        SettingActivity settings = Program.next(main);
        // The delete-account row is hidden for the assistant.
        assertEquals(android.view.View.GONE, settings.findViewById(R.id.delAccount).getVisibility());
    }

    @Test
    public void notificationsOpenTheirScreens() {
        MainActivity main = Program.login(Program.DOCTOR, Program.PASSWORD);
        Gson gson = new Gson();
        // Event 19 carries a patient id as a string; the chat screen receives it as the int extra
        // hz_mid.
        EventBus.getDefault().post(BusEvent.getEvent(19, "2001"));
        Program.settle();
        Intent chat = Program.opened(main);
        assertTrue(className(chat).endsWith(".ChatActivity"));
        assertEquals(2001, chat.getIntExtra("hz_mid", 0));

        // Event 21 picks its screen by zx: with 'x' and a recipeStatus it opens
        // DrugUseDetailActivity with the id as extra id; with 'Z' it opens ChineseNoOrderDetailAty
        // with extra recipeId.
        EventBus.getDefault().post(BusEvent.getEvent(21, gson.fromJson("{recipeId:812,zx:'x',recipeStatus:'2'}", NotifyBean.class)));
        Program.settle();
        Intent recipe = Program.opened(main);
        assertTrue(className(recipe).endsWith(".DrugUseDetailActivity"));
        assertEquals("812", recipe.getStringExtra("id"));
        EventBus.getDefault().post(BusEvent.getEvent(21, gson.fromJson("{recipeId:813,zx:'Z'}", NotifyBean.class)));
        Program.settle();
        Intent chinese = Program.opened(main);
        assertTrue(className(chinese).endsWith(".ChineseNoOrderDetailAty"));
        assertEquals("813", chinese.getStringExtra("recipeId"));

        // Event 22 passes orderId 77 on as the string extra itemId.
        EventBus.getDefault().post(BusEvent.getEvent(22, gson.fromJson("{orderId:77}", NotifyBean.class)));
        Program.settle();
        Intent schedule = Program.opened(main);
        assertTrue(className(schedule).endsWith(".ScheduleDetailActivity"));
        assertEquals("77", schedule.getStringExtra("itemId"));

        // Event 30 needs no payload and opens the follow-plan list on tab position 1.
        EventBus.getDefault().post(BusEvent.getEvent(30, null));
        Program.settle();
        Intent follow = Program.opened(main);
        assertTrue(className(follow).endsWith(".FollowPlanListActivity"));
        assertEquals(1, follow.getIntExtra("curTabPos", 0));
    }
}
