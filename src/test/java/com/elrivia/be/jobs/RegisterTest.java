/*
 * Drives registration and password reset from the login screen under Robolectric, with each run's
 * phone numbers kept distinct by one shared counter. registered and newDoctor create accounts
 * directly through UserApi and read back the SMS code the backend recorded via Sms.lastCode, so
 * tests can begin from a known account state. loginScreen opens the login activity and accepts the
 * agreement dialog when the app says it will be asked. Each test then walks the screens with
 * Program and checks toasts, enabled buttons and which activity opens next. The first test follows
 * one account from registration through filling in its info to the qualification prompt; the
 * others cover refusals and the reset.
 */
package com.elrivia.be.jobs;

import android.app.Activity;

import com.elrivia.be.BWApplication;
import com.elrivia.be.ConstData;
import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.LoginActivity;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.person.AuthProfessionActivity;
import com.elrivia.be.act.register.ForgetPassowrdActivity;
import com.elrivia.be.act.register.RegisterActivity;
import com.elrivia.be.act.register.RegisterStep2Activity;
import com.elrivia.be.presenter.api.UserApi;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register an account and reset a forgotten password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RegisterTest {

    /**
     * Meets the password rule the tests check against: letters, digits and a special character,
     * nine characters in all.
     */
    static final String PASSWORD = "Pass#2024";

    /**
     * Shared by every number this class and its callers make; it starts at zero, so the first
     * serial() returns "00000001".
     */
    private static final AtomicInteger SERIAL = new AtomicInteger();

    /** Eight digits, unique within one run whatever the clock or the machine's uptime. */
    static String serial() {
        // Zero-padded to eight digits, so a three-digit prefix gives an eleven-digit number; past
        // 99999999 the text grows to nine digits.
        return String.format("%08d", SERIAL.incrementAndGet());
    }

    static String newMobile() {
        // The first call in a run gives "13500000001".
        return "135" + serial();
    }

    /** A new number registered through the app's API, its info not yet filled in. */
    private static String registered(UserApi api) {
        Program.backend();
        String mobile = newMobile();
        // Each API call must answer "Request Success"; the code requested here is what
        // Sms.lastCode hands to the register call.
        assertEquals("Request Success", api.authCodeGet(mobile));
        assertEquals("Request Success", api.registerPost(mobile, PASSWORD, Sms.lastCode(mobile)));
        return mobile;
    }

    /** A doctor registered with basic info filled in (not yet qualified), through the app's own API. */
    static String newDoctor(String name) {
        UserApi api = new UserApi();
        String mobile = registered(api);
        // Saved through the same UserApi instance that registered the number; the name is spliced
        // into the JSON text as given, and the other fields are fixed.
        assertEquals("Request Success", api.saveBasicInfoPost("{\"Name\":\"" + name + "\",\"Gender\":1,\"HispitalId\":11,"
                + "\"HispitalName\":\"杭州市第一人民医院\",\"CustName\":\"心血管内科\",\"Title\":\"主治医师\"}"));
        return mobile;
    }

    static LoginActivity loginScreen() {
        Program.backend();
        // Read before the screen starts: when it is true the login screen asks for the agreement,
        // and 同意 accepts it so the form is reachable.
        boolean agreementAsked = BWApplication.isNoProtocol();
        LoginActivity login = Program.start(LoginActivity.class);
        if (agreementAsked) {
            Program.tapDialog("同意");
        }
        return login;
    }

    private static void typeName(RegisterStep2Activity step2, String name) {
        Program.click(step2, R.id.et_name);
        // The name field opens a separate input screen, whose confirmation is handed back to step
        // 2 as a result.
        Activity input = Program.next(step2);
        Program.type(input, R.id.et_input_single, name);
        Program.click(input, R.id.tv_confirm);
        Program.result(step2, input);
    }

    /** 宁波市第一医院 (the list shows only the city's hospitals), then its 外科 / 骨科. */
    private static void chooseWorkplace(RegisterStep2Activity step2) {
        Program.click(step2, R.id.et_hospital);
        Activity hospital = Program.next(step2);
        Program.click(hospital, R.id.city_tv);
        Program.tap("浙江省");
        Program.tap("宁波市");
        // Read after the city is chosen: 宁波市中医院 must be listed and 杭州市第一人民医院, the hospital
        // newDoctor uses, must not.
        String list = Program.texts(hospital);
        assertTrue(list.contains("宁波市中医院"));
        assertFalse(list.contains("杭州市第一人民医院"));
        Program.tap("宁波市第一医院");
        Program.click(hospital, R.id.right_tv);
        Program.result(step2, hospital);
        Program.click(step2, R.id.et_dept);
        Activity dept = Program.next(step2);
        Program.tap("外科");
        Program.tap("骨科");
        Program.click(dept, R.id.tv_confirm);
        Program.result(step2, dept);
    }

    private static void waitForToast(String text) {
        // Polls rather than reading once, because these toasts follow a backend reply rather than
        // the click itself.
        Program.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerThenFillInInfoOnNextLoginAndGoOnToQualification() {
        // Eleven digits drawn from the same counter as newMobile, but with a different prefix.
        String mobile = "139" + serial();
        LoginActivity login = loginScreen();
        Program.click(login, R.id.tv_logon_register);
        RegisterActivity reg = Program.next(login);
        Program.type(reg, R.id.mobile_et, mobile);
        Program.click(reg, R.id.code_tv);
        // Once this toast shows, the code has been sent, so Sms.lastCode has a value to return
        // below.
        waitForToast("验证码已发送，请查收");
        Program.type(reg, R.id.password_et, PASSWORD);
        Program.type(reg, R.id.password_confirm_et, PASSWORD);
        Program.type(reg, R.id.code_et, Sms.lastCode(mobile));
        Program.click(reg, R.id.tv_confirm);
        // Confirming goes through the backend, so the test waits until the register screen has
        // started its next activity.
        Program.waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        RegisterStep2Activity step2 = Program.next(reg);
        // Step 2 learns that it follows registration from the isRegister extra.
        assertTrue(step2.getIntent().getBooleanExtra("isRegister", false));
        // The doctor leaves before filling in the info; the next login brings step 2 back.
        step2.finish();

        // Because the info was left empty, this login lands on step 2 again rather than on the
        // main shell.
        step2 = Program.login(mobile, PASSWORD);
        // Submit stays disabled until all five fields hold a value: after name, sex and workplace
        // it is still off, and choosing the title turns it on.
        assertFalse(step2.findViewById(R.id.tv_confirm).isEnabled());
        typeName(step2, "韩梅");
        Program.click(step2, R.id.et_sex);
        Program.tap("女");
        chooseWorkplace(step2);
        assertFalse(step2.findViewById(R.id.tv_confirm).isEnabled());
        Program.click(step2, R.id.et_title);
        Program.tap("主治医师");
        assertTrue(step2.findViewById(R.id.tv_confirm).isEnabled());
        // The screen title and the button label are stripped, so only the five chosen values
        // remain, one per line, in screen order.
        assertEquals("韩梅\n女\n宁波市第一医院\n骨科\n主治医师\n", Program.texts(step2).replace("填写信息\n", "").replace("提交\n", ""));
        Program.click(step2, R.id.tv_confirm);
        // step2 was reassigned above, so the lambda needs this effectively final copy.
        RegisterStep2Activity filled = step2;
        Program.waitFor(() -> shadowOf(filled).peekNextStartedActivity() != null);
        Activity auth = Program.next(step2);
        assertTrue(auth instanceof AuthProfessionActivity);
        // The regFlag extra tells the qualification screen that it follows registration.
        assertTrue(auth.getIntent().getBooleanExtra("regFlag", false));

        // Now the login leads to the main shell with the new profile; functions wait for the qualification.
        MainActivity main = Program.login(mobile, PASSWORD);
        // The studio name is the entered name followed by 医生互联网工作室.
        assertTrue(Program.texts(main).contains("韩梅医生互联网工作室"));
        assertTrue(Program.texts(main).contains("骨科 ｜ 主治医师"));
        Program.click(main, R.id.userInfo);
        // Before qualification, tapping the profile shows the qualification tip and opens nothing
        // until 确定 is tapped.
        assertTrue(Program.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(ConstData.Au_Tip_Message));
        assertNull(Program.opened(main));
        Program.tapDialog("确定");
        assertEquals(AuthProfessionActivity.class.getName(), Program.opened(main).getComponent().getClassName());
    }

    @Test
    public void theInfoCanBeSubmittedWhenTheSexIsChosenLast() {
        // The number is registered through the API with no info, so this login opens step 2
        // directly.
        RegisterStep2Activity step2 = Program.login(registered(new UserApi()), PASSWORD);
        typeName(step2, "李雷");
        chooseWorkplace(step2);
        Program.click(step2, R.id.et_title);
        Program.tap("主治医师");
        // Name, workplace and title are set but sex is not, so submit stays off; this checks that
        // the enable rule also runs when sex is chosen last.
        assertFalse(step2.findViewById(R.id.tv_confirm).isEnabled());
        Program.click(step2, R.id.et_sex);
        Program.tap("男");
        assertTrue(step2.findViewById(R.id.tv_confirm).isEnabled());
    }

    @Test
    public void registerRefusesBadNumbersPasswordsAndCodes() {
        LoginActivity login = loginScreen();
        Program.click(login, R.id.tv_logon_register);
        RegisterActivity reg = Program.next(login);
        // Ten digits are refused on the spot, before any request is made, so the toast is read
        // directly.
        Program.type(reg, R.id.mobile_et, "1380013800");
        Program.click(reg, R.id.code_tv);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Program.DOCTOR is an existing account, so the backend answers that the number is already
        // registered.
        Program.type(reg, R.id.mobile_et, Program.DOCTOR);
        Program.click(reg, R.id.code_tv);
        waitForToast("该手机号已注册");

        String mobile = newMobile();
        Program.type(reg, R.id.mobile_et, mobile);
        Program.click(reg, R.id.code_tv);
        waitForToast("验证码已发送，请查收");
        // Disabled while the code and both password fields are empty.
        assertFalse(reg.findViewById(R.id.tv_confirm).isEnabled());
        Program.type(reg, R.id.code_et, "000000");
        Program.type(reg, R.id.password_et, PASSWORD);
        // Differs from PASSWORD by one character, so the mismatch check fires.
        Program.type(reg, R.id.password_confirm_et, "Pass#2025");
        // The button enables once every field is filled, whether or not the values are valid.
        assertTrue(reg.findViewById(R.id.tv_confirm).isEnabled());
        Program.click(reg, R.id.tv_confirm);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        // Eight characters but no special character, so the strength rule refuses it.
        Program.type(reg, R.id.password_et, "pass2024");
        Program.type(reg, R.id.password_confirm_et, "pass2024");
        Program.click(reg, R.id.tv_confirm);
        assertEquals("密码至少8位，需包含字母、数字和特殊字符组合", ShadowToast.getTextOfLatestToast());
        Program.type(reg, R.id.password_et, PASSWORD);
        Program.type(reg, R.id.password_confirm_et, PASSWORD);
        // Picks a code certain to differ from the one sent: if the last code was 000000 it types
        // 111111, otherwise 000000.
        Program.type(reg, R.id.code_et, Sms.lastCode(mobile).equals("000000") ? "111111" : "000000");
        Program.click(reg, R.id.tv_confirm);
        waitForToast("验证码错误");
        // A wrong code leaves the register screen without a next activity.
        assertNull(Program.opened(reg));
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        // An existing account with its info filled in, so a later login reaches the main shell.
        String mobile = newDoctor("沈越");
        LoginActivity login = loginScreen();
        Program.click(login, R.id.tv_logon_forgotpwd);
        ForgetPassowrdActivity forget = Program.next(login);
        // The login screen passes type 0 for the forgotten-password flow; -1 would mean the extra
        // is absent.
        assertEquals(0, forget.getIntent().getIntExtra("type", -1));
        // A number the backend does not know, as the following toast confirms.
        Program.type(forget, R.id.mobile_et, "13800009999");
        Program.click(forget, R.id.code_tv);
        waitForToast("该手机号未注册");
        Program.type(forget, R.id.mobile_et, mobile);
        Program.click(forget, R.id.code_tv);
        waitForToast("验证码已发送，请查收");
        // Seven characters; the password rule is checked before the code, so this toast comes
        // first.
        Program.type(forget, R.id.password_et, "newpass");
        Program.type(forget, R.id.code_et, "000000");
        Program.click(forget, R.id.tv_confirm);
        assertEquals("密码至少8位，需包含字母、数字和特殊字符组合", ShadowToast.getTextOfLatestToast());
        Program.type(forget, R.id.password_et, "New#2025pw");
        Program.type(forget, R.id.code_et, Sms.lastCode(mobile).equals("000000") ? "111111" : "000000");
        Program.click(forget, R.id.tv_confirm);
        waitForToast("验证码错误");
        Program.type(forget, R.id.code_et, Sms.lastCode(mobile));
        Program.click(forget, R.id.tv_confirm);
        Program.waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
        // A successful reset returns to the login screen.
        assertEquals(LoginActivity.class.getName(), Program.opened(forget).getComponent().getClassName());

        LoginActivity again = loginScreen();
        Program.type(again, R.id.et_logon_account, mobile);
        Program.type(again, R.id.et_logon_password, PASSWORD);
        Program.click(again, R.id.tv_logon_submit);
        // The old password no longer works after the reset.
        waitForToast("账号或密码错误");
        MainActivity main = Program.login(mobile, "New#2025pw");
        assertTrue(Program.texts(main).contains("沈越医生互联网工作室"));
    }
}
