/*
 * Walks the doctor's own area end to end: the home menu and its editable layout, banners and the
 * lucky draw, profile edits, avatar upload, settings pages, logout, deleting the account, and the
 * patient, date and image pickers. Most tests register a fresh qualified doctor, so their edits
 * stay away from the shared account, then log in and drive screens through Program helpers.
 * Results are checked in the UI and, where the server's view matters, by calling the backend's
 * DoctorInfo endpoint directly with the saved access token. webText and findWebView read what a
 * screen's web view was given, searching child views so a web view nested in wrappers is still
 * found.
 */
package com.elrivia.be.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrivia.be.BWApplication;
import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.LoginActivity;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.account.RemoveAccountActivity;
import com.elrivia.be.act.common.ChoosePatientActivity;
import com.elrivia.be.act.common.ChooseTimeActivity;
import com.elrivia.be.act.common.ImageViewActivity;
import com.elrivia.be.act.person.SettingActivity;
import com.elrivia.be.activity.PilotPageActivity;
import com.elrivia.be.presenter.api.UserApi;

import devin.com.picturepicker.activity.PictureCropActivity;
import com.elrivia.be.utils.PreferenceUtils;
import com.hyphenate.chat.EMClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.Sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page and function menu, my profile, settings (about, log out), deleting my account and shared
 * viewers, from the main shell.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyAccountTest {

    /** A new doctor whose qualification is through (the stand-in approves it at once). */
    private static String qualifiedDoctor(String name) {
        // Registers a new doctor and returns its mobile, which is also its login account.
        String mobile = RegisterTest.newDoctor(name);
        // One certificate entry for each of file types 1, 2, 3, 7 and 8; only the first carries a
        // type field.
        String files = "[{\"file_type\":1,\"file_path\":\"f1.png\",\"type\":\"0\"},{\"file_type\":2,\"file_path\":\"f2.png\"},"
                + "{\"file_type\":3,\"file_path\":\"f3.png\"},{\"file_type\":7,\"file_path\":\"f7.png\"},{\"file_type\":8,\"file_path\":\"f8.png\"}]";
        // The upload must be accepted for the later logins to show a certified doctor.
        assertEquals("Request Success", new UserApi().setCertFicateFilesPost(files));
        return mobile;
    }

    private static String opened(Activity from) {
        Intent intent = Program.opened(from);
        // Drops the package and keeps the simple class name, so tests compare against names like
        // RoomRecordsActivity; null means nothing was started.
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private static SettingActivity settings(MainActivity main) {
        // Settings is reached from the fourth tab, view_04, whose row is then tapped by its text.
        Program.click(main, R.id.view_04);
        Program.tap("设置");
        return Program.next(main);
    }

    /** The page a screen's web view (R.id.webview) shows. */
    static String webText(Activity screen) {
        // Reads the HTML of the last loadDataWithBaseURL call; pages loaded by URL are checked
        // through findWebView and getLastLoadedUrl instead.
        return findWebView(screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Depth-first search for the first platform WebView at or under a view, returning its shadow,
     * or null when there is none.
     */
    private static org.robolectric.shadows.ShadowWebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return shadowOf((android.webkit.WebView) view);
        }
        // The instanceof test sits in the loop condition, so a leaf that is not a WebView skips
        // the loop and returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            org.robolectric.shadows.ShadowWebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void homeMenuOpensItsFunctionsAndMoreOffersTheRest() {
        MainActivity main = Program.login(Program.DOCTOR, Program.PASSWORD);
        String home = Program.texts(main);
        // Texts are joined by newlines, so consecutive lines check both the header and the order
        // of the first four menu items.
        assertTrue(home.contains("林晓明医生互联网工作室\n心血管内科 ｜ 主治医师"));
        assertTrue(home.contains("邀请患者\n开处方\n处方记录\n随访计划"));
        Program.tap("处方记录");
        assertEquals("RoomRecordsActivity", opened(main));

        Program.tap("更多");
        Activity more = Program.next(main);
        String all = Program.texts(more);
        assertTrue(all.contains("患者服务\n邀请患者\n随访计划\n群发消息"));
        assertTrue(all.contains("个人中心\n门诊安排"));
        Program.tap("群发消息");
        assertEquals("SendGroupMsgActivity", opened(more));
        // A function already on the home page is not opened from here.
        Program.tap("调查问卷");
        assertNull(opened(more));

        // swotch opens the home-layout screen; choosing the default home swaps the shell from the
        // self fragment to index and closes that screen.
        Program.click(main, R.id.swotch);
        Activity config = Program.next(main);
        Program.tap("默认首页");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("index").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("self").isVisible());
        assertTrue(config.isFinishing());
    }

    @Test
    public void homeLayoutIsSavedAndShown() {
        MainActivity main = Program.login(qualifiedDoctor("钱明"), RegisterTest.PASSWORD);
        // A new doctor's home lacks group messaging until it is added to the layout.
        assertFalse(Program.texts(main).contains("群发消息"));
        Program.click(main, R.id.swotch);
        Activity config = Program.next(main);
        // On the layout screen the tap adds the item; save stores the layout and closes the
        // screen.
        Program.tap("群发消息");
        Program.click(config, R.id.save);
        assertTrue(config.isFinishing());
        // Settling lets the home page redraw with the new layout before the item is tapped there.
        Program.settle();
        Program.tap("群发消息");
        assertEquals("SendGroupMsgActivity", opened(main));
        // The layout was stored: a new login shows it too.
        main = Program.login(PreferenceUtils.getInstance().getAccount(), RegisterTest.PASSWORD);
        assertTrue(Program.texts(main).contains("群发消息"));
    }

    /** Taps page `position` (from 1) of the home banner, as a finger on the page shown there does. */
    private static void tapBanner(View home, int position) {
        // The banner's ViewPager2 keeps its pages in a RecyclerView, its first child.
        androidx.viewpager2.widget.ViewPager2 pages = ((com.youth.banner.Banner) home.findViewById(R.id.banner)).getViewPager2();
        // Without smooth scrolling the page is in place after one frame, so its view holder exists
        // when clicked.
        pages.setCurrentItem(position, false);
        Program.frame();
        ((RecyclerView) pages.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView.performClick();
        Program.settle();
    }

    @Test
    public void homeBannersAndTheLuckyDrawOpenTheirPages() {
        MainActivity main = Program.login(Program.DOCTOR, Program.PASSWORD);
        View self = main.getSupportFragmentManager().findFragmentByTag("self").getView();
        // Page 2 opens an article given as HTML; page 1 opens a URL, so it is checked by the last
        // loaded URL.
        tapBanner(self, 2);
        Activity article = Program.next(main);
        assertTrue(Program.texts(article).contains("春季积分抽奖\n发布时间：2024-04-01 09:00:00"));
        assertTrue(webText(article).contains("活动期间每日签到可获得抽奖机会"));
        tapBanner(self, 1);
        assertTrue(findWebView(Program.next(main).findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/files/banner-1.html"));

        // The default home offers the running lucky draw, opened for this doctor.
        Program.click(main, R.id.swotch);
        Program.next(main);
        Program.tap("默认首页");
        main.getSupportFragmentManager().findFragmentByTag("index").getView().findViewById(R.id.luckdraw).performClick();
        Activity draw = Program.next(main);
        assertEquals("春季积分抽奖", Program.text(draw, R.id.title_tv));
        org.robolectric.shadows.ShadowWebView page = findWebView(draw.findViewById(R.id.webview));
        assertTrue(page.getLastLoadedUrl().endsWith("/files/activity-1.html?activityId=1"));
        // The draw page is requested with the app's Authorization header, which ties it to this
        // doctor.
        assertEquals(BWApplication.getAuthorization(), page.getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void profileShowsTheDoctorAndSavesSkillsAndIntroduction() {
        MainActivity main = Program.login(qualifiedDoctor("许知远"), RegisterTest.PASSWORD);
        Program.click(main, R.id.view_04);
        assertTrue(Program.texts(main).contains("许知远\n个人信息\n心血管内科\n主治医师\n0\n0\n0\n0"));
        // The checked mark shows because the qualification went through.
        assertEquals(View.VISIBLE, main.findViewById(R.id.checked).getVisibility());
        Program.click(main, R.id.personinfo);
        Activity info = Program.next(main);
        assertTrue(Program.texts(info).contains("许知远\n男\n杭州市第一人民医院\n心血管内科\n主治医师"));
        assertEquals("已认证", Program.text(info, R.id.et_auth_professior));
        Program.click(info, R.id.et_hobby);
        Activity input = Program.next(info);
        assertEquals("擅长", Program.text(input, R.id.title_tv));
        Program.type(input, R.id.et_input_multi, "哮喘、慢阻肺");
        Program.click(input, R.id.tv_confirm);
        // Program.result hands the input screen's result back to the profile screen, which is how
        // the typed text reaches the form.
        Program.result(info, input);
        Program.click(info, R.id.et_intro);
        input = Program.next(info);
        Program.type(input, R.id.et_input_multi, "呼吸内科十年");
        Program.click(input, R.id.tv_confirm);
        Program.result(info, input);
        // public_bottom_tv saves; the profile screen finishes only after the save, so the test
        // polls for that.
        Program.click(info, R.id.public_bottom_tv);
        Activity saved = info;
        Program.waitFor(saved::isFinishing);

        // The profile is opened afresh, so the values shown come from what was saved.
        Program.click(main, R.id.personinfo);
        info = Program.next(main);
        assertEquals("哮喘、慢阻肺", Program.text(info, R.id.et_hobby));
        assertEquals("呼吸内科十年", Program.text(info, R.id.et_intro));
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        MainActivity main = Program.login(qualifiedDoctor("郑雪"), RegisterTest.PASSWORD);
        Program.click(main, R.id.view_04);
        // Granting storage and camera lets the avatar menu open the picker without a permission
        // prompt.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Program.click(main, R.id.logo_iv);
        Program.tap("从相册选择");
        // The gallery is asked through an ACTION_PICK intent started for a result.
        ShadowActivity.IntentForResult pick = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(main.getCacheDir(), "photo.png");
        // A 60x40 PNG with one red pixel is a real image the app can decode and crop.
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xff0000);
        ImageIO.write(image, "png", photo);
        // Returning the file's URI as the pick result sends the app on to cropping.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Program.settle();
        // Intents without a component are skipped until the one naming the crop screen comes up.
        Intent cropIntent = shadowOf(main).getNextStartedActivity();
        while (cropIntent.getComponent() == null) { // the gallery's own request
            cropIntent = shadowOf(main).getNextStartedActivity();
        }
        Activity crop = Program.start(PictureCropActivity.class, cropIntent);
        Program.tap("完成");
        // The cropped result goes back to the main screen, which uploads it.
        Program.result(main, crop);
        // Polls the server until the doctor's record holds a /files/ address.
        Program.waitFor(() -> doctorInfo(PreferenceUtils.getInstance().getAccessToken()).contains("/files/"));
        String head = new JSONObject(doctorInfo(PreferenceUtils.getInstance().getAccessToken())).getJSONObject("data").getString("Head");
        // The stored Head URL must serve the file, answering 200.
        assertEquals(200, ((HttpURLConnection) new URL(head).openConnection()).getResponseCode());
    }

    @Test
    public void settingsShowAboutAgreementsAndChangeTheMobile() {
        String mobile = qualifiedDoctor("周岚");
        SettingActivity settings = settings(Program.login(mobile, RegisterTest.PASSWORD));
        // The settings screen shows the mobile the doctor registered with.
        assertEquals(mobile, Program.text(settings, R.id.et_mobile));

        Program.click(settings, R.id.view_about);
        Activity about = Program.next(settings);
        assertEquals("V1.0.4", Program.text(about, R.id.tv_vertion));
        assertEquals("云溪医生 1.0.4", Program.text(about, R.id.tv_tittle));
        assertEquals("已是最新版本", Program.text(about, R.id.state));
        assertTrue(webText(about).contains("移动诊疗平台"));
        Program.click(settings, R.id.view_protocol);
        assertTrue(webText(Program.next(settings)).contains("用户服务协议"));
        Program.click(settings, R.id.view_yin);
        assertTrue(webText(Program.next(settings)).contains("个人信息保护政策"));

        Program.click(settings, R.id.view_contact_us);
        // The label is matched exactly, including its surrounding spaces.
        Program.tap("呼叫  400-820-6600  ");
        Intent dial = Program.opened(settings);
        // ACTION_DIAL only fills in the number in the dialer; nothing is called.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-820-6600", dial.getDataString());

        Program.click(settings, R.id.view_chang_password);
        Activity password = Program.next(settings);
        assertEquals("修改密码", Program.text(password, R.id.tv_title));
        Program.type(password, R.id.mobile_et, mobile);
        // Only the code request is checked here; the password itself is not changed.
        Program.click(password, R.id.code_tv);
        Program.waitFor(() -> "验证码已发送，请查收".equals(ShadowToast.getTextOfLatestToast()));

        Program.click(settings, R.id.view_mobile);
        Activity change = Program.next(settings);
        // The shared test account's number is already registered, so no code is sent for it.
        Program.type(change, R.id.mobile_et, Program.DOCTOR);
        Program.click(change, R.id.code_tv);
        Program.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        String newMobile = RegisterTest.newMobile();
        Program.type(change, R.id.mobile_et, newMobile);
        Program.click(change, R.id.code_tv);
        // Sms.lastCode reads the code the backend sent to that number, null until one is sent.
        Program.waitFor(() -> Sms.lastCode(newMobile) != null);
        Program.type(change, R.id.code_et, Sms.lastCode(newMobile));
        Program.click(change, R.id.tv_confirm);
        Program.waitFor(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Logging in with the new number and the old password shows the change reached the server.
        assertTrue(Program.texts(Program.login(newMobile, RegisterTest.PASSWORD)).contains("周岚医生互联网工作室"));
    }

    @Test
    public void logoutClearsTheSavedLoginAndEndsTheSession() throws Exception {
        SettingActivity settings = settings(Program.login(Program.DOCTOR, Program.PASSWORD));
        String token = PreferenceUtils.getInstance().getAccessToken();
        // The token is accepted by the server before logging out.
        assertEquals(200, doctorInfoStatus(token));
        Program.click(settings, R.id.tv_logout);
        LoginActivity login = Program.next(settings);
        PreferenceUtils prefs = PreferenceUtils.getInstance();
        assertTrue(prefs.isLogout());
        assertEquals("", prefs.getAccessToken());
        assertEquals("", prefs.getRrefreshToken());
        assertEquals("", prefs.getUserObjId());
        assertNull(EMClient.getInstance().getCurrentUser());
        // The account stays filled in on the login screen while the password is cleared.
        assertEquals(Program.DOCTOR, Program.text(login, R.id.et_logon_account));
        assertEquals("", Program.text(login, R.id.et_logon_password));
        // The server ends the session too: the old token is refused with 401, polled because that
        // happens asynchronously.
        Program.waitFor(() -> doctorInfoStatus(token) == 401);

        // Started without an intent, the guide still leads to login because the logout flag is
        // set.
        PilotPageActivity guide = Program.start(PilotPageActivity.class);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        Program.click(guide, R.id.view_go);
        assertEquals("LoginActivity", opened(guide));
    }

    private static HttpURLConnection doctorInfoCall(String token) throws Exception {
        // ensureStarted gives the backend's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.ensureStarted() + "/api/user/DoctorInfo").openConnection();
        // The token is sent with the bearer scheme.
        c.setRequestProperty("Authorization", "bearer " + token);
        return c;
    }

    private static int doctorInfoStatus(String token) {
        try {
            return doctorInfoCall(token).getResponseCode();
        } catch (Exception e) {
            // Checked failures become AssertionError so the method can sit inside a waitFor
            // lambda.
            throw new AssertionError(e);
        }
    }

    /** What the server holds for the signed-in doctor (user/DoctorInfo). */
    private static String doctorInfo(String token) {
        // getInputStream throws on an error status, so this is called only with a valid token.
        try (InputStream in = doctorInfoCall(token).getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void deletingTheAccountNeedsTheNoticeAgreedAndTheSmsCode() throws Exception {
        String mobile = qualifiedDoctor("吴迪");
        SettingActivity settings = settings(Program.login(mobile, RegisterTest.PASSWORD));
        Program.click(settings, R.id.delAccount);
        RemoveAccountActivity remove = Program.next(settings);
        // Confirming before agreeing to the notice is refused with a toast.
        Program.click(remove, R.id.sure);
        assertEquals("请勾选同意协议", ShadowToast.getTextOfLatestToast());
        // The tip's first clickable span opens the notice; agreeing there and handing back its
        // result ticks the agreement.
        TextView tip = remove.findViewById(R.id.agreeTip);
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        Activity notice = Program.next(remove);
        assertTrue(Program.text(notice, R.id.desc).contains("注销后账号将无法登录"));
        Program.click(notice, R.id.sure);
        Program.result(remove, notice);

        Program.click(remove, R.id.sure);
        View code = Program.popup();
        // The popup masks the middle four digits: 13800138007 shows as 138****8007.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), ((TextView) code.findViewById(R.id.phone)).getText().toString());
        code.findViewById(R.id.mCodeTv).performClick();
        Program.waitFor(() -> Sms.lastCode(mobile) != null);
        ((EditText) code.findViewById(R.id.inputCode)).setText(Sms.lastCode(mobile).equals("000000") ? "111111" : "000000");
        // The code typed just before always differs from the one sent: 000000, or 111111 when the
        // sent code is itself 000000.
        code.findViewById(R.id.sure).performClick();
        Program.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the screen in its before state.
        assertEquals(View.GONE, remove.findViewById(R.id.successMode).getVisibility());

        Thread.sleep(1000); // the code box opens once a second at most
        Program.click(remove, R.id.sure);
        code = Program.popup();
        ((EditText) code.findViewById(R.id.inputCode)).setText(Sms.lastCode(mobile));
        code.findViewById(R.id.sure).performClick();
        // A correct code switches the screen from beforeMode to successMode, polled for because
        // the check is asynchronous.
        Program.waitFor(() -> remove.findViewById(R.id.successMode).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, remove.findViewById(R.id.beforeMode).getVisibility());
        Program.click(remove, R.id.goLogin);
        LoginActivity login = Program.next(remove);
        Program.type(login, R.id.et_logon_account, mobile);
        Program.type(login, R.id.et_logon_password, RegisterTest.PASSWORD);
        Program.click(login, R.id.tv_logon_submit);
        // The deleted account can no longer log in and is reported unknown.
        Program.waitFor(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pickersReturnTheChosenPatientsAndDate() {
        Program.login(Program.DOCTOR, Program.PASSWORD);
        // The selection is a static set, so earlier picks are cleared before choosing.
        BWApplication.selectUserHm.clear();
        ChoosePatientActivity patients = Program.start(ChoosePatientActivity.class,
                new Intent().putExtra("showLabel", false));
        // Searching filters the list by name, so a patient not matching drops out.
        Program.type(patients, R.id.et_search, "张");
        assertFalse(Program.texts(patients).contains("李娜"));
        Program.tap("张伟");
        // The confirm button counts the selected patients.
        assertEquals("确定(1)", Program.text(patients, R.id.tv_confirm));
        Program.click(patients, R.id.tv_confirm);
        Intent chosen = shadowOf(patients).getResultIntent();
        // The chosen patient's id comes back as the extra content, with the name as userIdName.
        assertEquals("2001", chosen.getStringExtra("content"));
        assertEquals("张伟", chosen.getStringExtra("userIdName"));

        ChooseTimeActivity date = Program.start(ChooseTimeActivity.class,
                new Intent().putExtra("ishide", true).putExtra("currentDate", "2025-03-08"));
        // ishide hides the time picker, leaving only the date.
        assertEquals(View.GONE, date.findViewById(R.id.timePicker).getVisibility());
        Program.click(date, R.id.right_tv);
        // currentDate preselects the date, returned unchanged when confirmed.
        assertEquals("2025-03-08", shadowOf(date).getResultIntent().getStringExtra("time"));
        assertEquals(Activity.RESULT_OK, shadowOf(date).getResultCode());
    }

    @Test
    public void imageViewerPagesThroughItsPicturesAndCloses() {
        Program.backend();
        String base = BackendServer.ensureStarted() + "/files/";
        ImageViewActivity viewer = Program.start(ImageViewActivity.class, new Intent()
                .putExtra("imgs", new String[]{base + "head-1001.png", base + "logo.png", base + "qr-1001-1.png"})
                .putExtra("pos", 1));
        // pos is zero-based while the counter starts at 1, so pos 1 shows 2 / 3.
        assertEquals("2 / 3", Program.text(viewer, R.id.tv_num));
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        pager.beginFakeDrag(); // a swipe to the next picture
        // Dragging left by one page width moves to the next picture.
        pager.fakeDragBy(-pager.getWidth());
        pager.endFakeDrag();
        Program.frame();
        assertEquals("3 / 3", Program.text(viewer, R.id.tv_num));
        // a long press on the doctor's QR code -> 识别图中二维码: the link it holds opens
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the scroll position is the picture on screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                View picture = pager.getChildAt(i).findViewById(R.id.image);
                // The long press reads a code from the image, so it must have finished loading
                // first.
                Program.waitFor(() -> ((ImageView) picture).getDrawable() instanceof BitmapDrawable);
                picture.performLongClick();
            }
        }
        Program.popup().findViewById(R.id.scan).performClick();
        // The link read from the code is passed on as the url extra.
        assertEquals(BackendServer.ensureStarted() + "/yy/views/scan.html#/?drid=1001&type=0",
                Program.opened(viewer).getStringExtra("url"));
        Program.click(viewer, R.id.tv_close);
        // The close button finishes the viewer.
        assertTrue(viewer.isFinishing());
    }
}
