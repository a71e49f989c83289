/*
 * End-to-end tests of the doctor's qualification review and of the electronic signature. The first
 * test logs in to an account whose qualification was rejected. It supplies the missing certificate
 * photo through a faked gallery result, submits, and reopens the screen to see the new state. The
 * second test opens the signature from the general settings: it passes the agreement and the
 * identity form, draws a hand signature with synthetic touch events, then switches back to the
 * standard seal. draw produces that stroke.
 */
package com.elrivia.be.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.person.AuthProfessionActivity;
import com.elrivia.be.act.selfdefinehome.MoreFunctionActivity;
import com.elrivia.be.act.sign.ApplyCardsInfoAty;
import com.elrivia.be.act.sign.HandSignAty;
import com.elrivia.be.act.sign.OpenSignAty;
import com.elrivia.be.act.sign.SignDetailAty;
import com.elrivia.be.activity.CommonSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Qualification and identity authentication, and the electronic signature. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AuthSignTest {

    @Test
    public void resubmitARejectedQualification() throws IOException {
        // Permissions are granted before login, so the photo options go on without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Program.login("13800138005", "Qian2024");
        Program.click(main, R.id.view_04);
        // The rejected marker on the personal tab appears only after the account's data has
        // loaded, so it is waited for.
        Program.waitFor(() -> main.findViewById(R.id.checkfail).getVisibility() == View.VISIBLE);
        Program.click(main, R.id.checkfail);
        AuthProfessionActivity auth = Program.next(main);
        Program.waitFor(() -> Program.texts(auth).contains("失败原因：医师执业证照片不清晰，请重新上传"));
        // the practising certificate is missing: nothing to submit yet
        assertFalse(auth.findViewById(R.id.tv_confirm).isEnabled());

        Program.click(auth, R.id.rl2);
        Program.popup().findViewById(R.id.item_popupwindows_2).performClick();
        // The gallery option starts a pick request, and the test answers that same intent.
        Intent pick = Program.opened(auth);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(auth.getCacheDir(), "practice.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 60 by 40 bitmap is compressed into the file, so the screen can decode the
            // picked image.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(auth).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The certificate preview turns visible once the photo is in place, and only then is the
        // confirm button enabled.
        Program.waitFor(() -> auth.findViewById(R.id.iv2).getVisibility() == View.VISIBLE);
        assertTrue(auth.findViewById(R.id.tv_confirm).isEnabled());

        // the papers are sent; the face step needs the liveness engine, which this host hasn't got
        Program.click(auth, R.id.tv_confirm);
        Program.waitFor(() -> "配置中，请稍候重试...".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh screen shows the state after submission: the confirm button reads 身份验证中 and the
        // failure reason is gone.
        AuthProfessionActivity again = Program.start(AuthProfessionActivity.class);
        Program.waitFor(() -> Program.text(again, R.id.tv_confirm).equals("身份验证中"));
        assertFalse(Program.texts(again).contains("失败原因"));
    }

    /** A stroke across the signing pad, as a finger draws it. */
    private static void draw(View pad) {
        // All events share the down time t, and their event times advance in steps of 10 ms.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            // Each of the ten moves adds 15 px across and 5 px down: from (35, 25) at i = 1 to
            // (170, 70) at i = 10, 100 ms in.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 5, 0));
        }
        // The stroke lifts at 120 ms on the last move's point, so the pad has a closed path to
        // keep.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 170, 70, 0));
    }

    @Test
    public void openTheSignatureAndSignByHand() throws InterruptedException {
        MainActivity main = Program.login("13800138006", "Zhou2024");
        // The home screen fills in asynchronously after login, so the wait lasts until its 邀请患者
        // entry is shown.
        Program.waitFor(() -> Program.texts(main.getWindow().getDecorView()).contains("邀请患者"));
        Program.tap("更多");
        MoreFunctionActivity more = Program.next(main);
        Program.waitFor(() -> Program.texts(more).contains("通用设置"));
        Program.tap("通用设置");
        CommonSettingsActivity settings = Program.next(more);
        Program.click(settings, R.id.line_sign);
        OpenSignAty open = Program.next(settings);
        Program.click(open, R.id.sure);
        // Confirming is refused until the agreement line is ticked.
        assertEquals("请先勾选，同意《电子签名使用协议》。", ShadowToast.getTextOfLatestToast());
        Program.click(open, R.id.line_agree);
        Program.click(open, R.id.sure);
        ApplyCardsInfoAty apply = Program.next(open);
        // The form is prefilled with the account holder's name.
        assertEquals("周然", Program.text(apply, R.id.input1));
        // an ID number other than the account's is refused: the form stays
        Program.type(apply, R.id.input2, "330106199001011230");
        Program.click(apply, R.id.sure);
        // The mismatching number gets no toast assertion; the only sign of refusal is that the
        // form stays open.
        assertFalse(apply.isFinishing());
        // The second value, which ends in a lower-case x, is accepted and closes the form.
        Program.type(apply, R.id.input2, "33010619900101123x");
        Program.click(apply, R.id.sure);
        Program.waitFor(apply::isFinishing);
        SignDetailAty detail = Program.next(apply);
        Program.waitFor(() -> Program.text(detail, R.id.tv).equals("印章名称:周然"));

        Program.click(detail, R.id.handsign);
        HandSignAty pad = Program.next(detail);
        // Confirming an empty pad is refused.
        Program.click(pad, R.id.sure);
        assertEquals("请先签名", ShadowToast.getTextOfLatestToast());
        draw(pad.findViewById(R.id.view_signature));
        Thread.sleep(900); // the pad ignores a second tap within 0.8 s
        Program.click(pad, R.id.sure);
        Program.waitFor(pad::isFinishing);
        // The pad's result is delivered to the detail screen, which saves the hand signature and
        // shows the toast.
        Program.result(detail, pad);
        Program.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // With a hand signature in use, the edit entry is visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.goedit).getVisibility());

        // back to the standard seal, and the choice is kept
        Program.click(detail, R.id.standardsign);
        Program.waitFor(() -> "切换成功".equals(ShadowToast.getTextOfLatestToast()));
        // A newly started detail screen shows the edit entry invisible again and the standard
        // seal's name, so the switch was stored.
        SignDetailAty reopened = Program.start(SignDetailAty.class);
        Program.waitFor(() -> reopened.findViewById(R.id.goedit).getVisibility() == View.INVISIBLE
                && Program.text(reopened, R.id.tv).equals("印章名称:周然"));
    }
}
