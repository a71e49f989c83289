/*
 * End-to-end tests of Chinese-medicine prescribing. They cover writing, pricing, saving, sending,
 * voiding and rewriting a prescription, common recipes, the classic formula browser and applying
 * for prescribing rights. composer builds on WesternRecipeTest to reach the Chinese composer with
 * a diagnosis. addHerbs walks the herb picker, the edit page and the usage popup, and returns the
 * composer opened again. record reopens a stored prescription through 处方记录 using
 * WesternRecipeTest.main, the home screen that a login helper has set. pause spaces out taps,
 * because these screens drop taps that come less than a second apart.
 */
package com.elrivia.be.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chinese-medicine prescriptions, common recipes, the classic formulas, prescribing rights. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ChineseRecipeTest {

    /** The user's pause between two taps (these screens drop taps less than a second apart). */
    static void pause() {
        try {
            // 1100 ms is above the one-second window; an interrupt is re-flagged on the thread
            // rather than lost.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Logs in; 张伟's prescription screen -> 中药处方, with a diagnosis. */
    static Activity composer() {
        // Reaches the western composer for the seeded patient; its right-hand title button
        // switches to the Chinese one.
        Activity west = WesternRecipeTest.composer();
        Program.click(west, R.id.right_tv);
        Activity cn = Program.next(west);
        WesternRecipeTest.diagnose(cn, "眩晕（肝阳上亢证）");
        return cn;
    }

    /** 添加药材 -> each herb with its grams -> 处方编辑 -> usage -> 提交: the composer opened again with them. */
    static Activity addHerbs(Activity cn, String... herbsAndGrams) {
        // Arguments come in pairs of name then grams, for example ("黄芪", "10"). An odd count makes
        // herbsAndGrams[i + 1] throw on the last name.
        Program.click(cn, R.id.adddrug);
        Activity add = Program.next(cn);
        for (int i = 0; i < herbsAndGrams.length; i += 2) {
            // Finds the picker row by the herb's name and taps its add control, which opens the
            // grams popup filled in below.
            WesternRecipeTest.row(add, R.id.listview, herbsAndGrams[i]).findViewById(R.id.rladd).performClick();
            Program.settle();
            View pop = Program.popup();
            ((EditText) pop.findViewById(R.id.input)).setText(herbsAndGrams[i + 1]);
            pop.findViewById(R.id.sure).performClick();
            Program.settle();
        }
        Program.click(add, R.id.next);
        Activity edit = Program.next(add);
        // The usage popup is confirmed with its preset choice.
        Program.reach(edit.findViewById(R.id.selusenum)).performClick();
        Program.settle();
        Program.popup().findViewById(R.id.tv_pop_sure).performClick();
        // 提交 comes after the herbs: scrolled to on a phone
        Program.reach(edit.findViewById(R.id.commit)).performClick();
        Program.settle();
        // Submitting opens the composer again, so the new instance is returned instead of the one
        // passed in.
        return Program.next(edit);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void writeAndSendAChinesePrescription() {
        // six herbs, on a phone's screen: the composer grows past its bottom and scrolls
        Activity cn = addHerbs(composer(), "黄芪", "10", "党参", "12", "白术", "9", "茯苓", "15", "甘草", "6", "当归", "10");
        // Without a change, the dose count is 7剂.
        String shown = Program.texts(cn);
        assertTrue(shown.contains("黄芪10g") && shown.contains("党参12g") && shown.contains("7剂"));
        // Scrolling to the last herb proves that the composer grows past the phone's screen.
        Program.reach(cn.getWindow().getDecorView(), "当归10g");
        // (10 g x 0.12 + 12 g x 0.20 + 9 g x 0.15 + 15 g x 0.10 + 6 g x 0.08 + 10 g x 0.25) x 7 doses
        // + decoction 3.00 x 7 + the doctor's fee 10.00
        assertEquals("¥97.01", Program.reach((TextView) cn.findViewById(R.id.tv_money6)).getText().toString());
        Program.reach(cn.findViewById(R.id.saverecipe)).performClick();
        Program.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // After the first save the same button reads 发送处方, and a second tap sends.
        assertEquals("发送处方", Program.text(cn, R.id.saverecipe));
        pause();
        Program.reach(cn.findViewById(R.id.saverecipe)).performClick();
        Program.settle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        EMMessage card = EMClient.getInstance().chatManager()
                .getConversation("pt2001", EMConversation.EMConversationType.Chat, false).getLastMessage();
        // The card placed in the patient's chat carries "Z" under the extension key zx.
        assertEquals("Z", card.ext().get("zx"));
        // the backend keeps all six
        shown = Program.texts(record("当归"));
        for (String herb : new String[]{"黄芪", "党参", "白术", "茯苓", "甘草", "当归"}) {
            assertTrue(shown, shown.contains(herb));
        }
    }

    @Test
    public void switchingPharmacyOrDosageFormChecksStockAndRecountsTheBill() {
        Activity cn = addHerbs(composer(), "黄芪", "10", "党参", "12");
        Program.click(cn, R.id.seldrughouse);
        Program.tap("康宁堂国药馆");
        // 党参 has no stock at 康宁堂国药馆.
        assertTrue(Program.texts(Program.windows().get(0)).contains("党参库存不足，请选用其他药材"));
        pause();
        Program.click(cn, R.id.saverecipe);
        // After the pharmacy is switched, saving stops at the missing usage.
        assertEquals("请选择用量", ShadowToast.getTextOfLatestToast());
        pause();
        Program.click(cn, R.id.seldrughouse);
        Program.tap("中药颗粒");
        Program.tap("云溪中药房（杭州）");
        // Granules are not decocted: the processing fee goes, the total follows.
        assertTrue(Program.texts(cn).contains("中药颗粒"));
        // Granules have no decoction, so the processing fee reads ¥0.00.
        assertEquals("¥0.00", Program.text(cn, R.id.tv_money4));
        assertEquals("¥35.20", Program.text(cn, R.id.tv_money6));
    }

    @Test
    public void theFeeBoxShowsTheDiscountToTheCent() {
        Activity cn = addHerbs(composer(), "黄芪", "10");
        pause();
        Program.click(cn, R.id.tv_money1);
        View pop = Program.popup();
        // suggested fee 10.00, the doctor asks 8.3: the patient saves 1.70
        ((EditText) pop.findViewById(R.id.input)).setText("8.3");
        Program.settle();
        // The suggested fee is 10.00 and the entry is 8.3, so the difference shown is 10.00 − 8.30
        // = 1.70, with two decimals.
        assertEquals("1.70", ((TextView) pop.findViewById(R.id.hzmoney)).getText().toString());
    }

    @Test
    public void aChinesePrescriptionNeedsADiagnosisAndHerbs() {
        Activity west = WesternRecipeTest.composer();
        Program.click(west, R.id.right_tv);
        Activity cn = Program.next(west);
        // The first check on saving is the diagnosis.
        Program.click(cn, R.id.saverecipe);
        assertEquals("请选择诊断", ShadowToast.getTextOfLatestToast());
        pause();
        Program.click(cn, R.id.adddrug);
        Activity add = Program.next(cn);
        pause();
        // Going on from the picker with no herb chosen is refused.
        Program.click(add, R.id.next);
        assertEquals("请选择药材", ShadowToast.getTextOfLatestToast());
    }

    /** Home -> 处方记录 -> the prescription holding `herb` (each test uses its own herbs). */
    static Activity record(String herb) {
        // Uses WesternRecipeTest.main, so a test must have logged in through one of its helpers
        // before calling this; the search by herb narrows the list to that prescription.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Program.tap(WesternRecipeTest.main, "处方记录");
        Activity records = Program.next(WesternRecipeTest.main);
        Program.type(records, R.id.search_et, herb);
        Program.click(records, R.id.search_tv);
        Program.tap("张伟");
        return Program.next(records);
    }

    @Test
    public void voidASentChinesePrescriptionThenWriteItAgain() {
        Activity cn = addHerbs(composer(), "远志", "9");
        Program.click(cn, R.id.saverecipe);
        pause();
        // The first tap saves and the second, after the pause, sends.
        Program.click(cn, R.id.saverecipe);

        Activity sent = record("远志");
        String shown = Program.texts(sent);
        assertTrue(shown.contains("临床诊断:眩晕（肝阳上亢证）") && shown.contains("远志"));
        // written here (channel 0): the plain title; the seeded one came through the internet hospital (1)
        assertEquals("处方详情", Program.text(sent, R.id.title_tv));
        // A second seeded record, found through its 天麻, shows the hospital name as its title.
        assertEquals("云溪互联网医院", Program.text(record("天麻"), R.id.title_tv));
        // A sent prescription offers voiding through its confirm button.
        assertEquals("作废处方", Program.text(sent, R.id.tv_confirm));
        Program.click(sent, R.id.tv_confirm);
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        Activity voided = record("远志");
        // Once voided, the same button offers writing the prescription again.
        assertEquals("重新开方", Program.text(voided, R.id.tv_confirm));
        pause();
        Program.click(voided, R.id.tv_confirm);
        Activity again = Program.next(voided);
        // The rewritten composer is prefilled with the voided prescription's herb and grams.
        assertTrue(Program.texts(again).contains("远志9g"));
        Program.click(again, R.id.saverecipe);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // the records list the voided one and the new one, each under its own number
        Program.tap(WesternRecipeTest.main, "处方记录");
        Activity records = Program.next(WesternRecipeTest.main);
        Program.type(records, R.id.search_et, "远志");
        Program.click(records, R.id.search_tv);
        // With two records the text splits into 3 parts: what comes before the first number, then
        // one part per record. The first word of each record part is its number.
        String[] numbers = String.join("\n", Program.rows(records.findViewById(R.id.data_xlv))).split("处方编号:");
        assertEquals(3, numbers.length);
        assertNotEquals(numbers[1].split(" ")[0], numbers[2].split(" ")[0]);
    }

    @Test
    public void keepAChineseCommonPrescription() {
        // Sets the shared home screen, so record and patientComposer later work in this session.
        Activity main = WesternRecipeTest.main = Program.login();
        Program.tap(main, "常用处方");
        Activity list = Program.next(main);
        Program.click(list, R.id.tab2);
        Program.click(list, R.id.tv_confirm);
        Activity edit = Program.next(list);
        Program.click(edit, R.id.right_tv);
        // A common recipe without herbs is refused.
        assertEquals("请添加药材", ShadowToast.getTextOfLatestToast());        pause();
        Program.click(edit, R.id.adddurg);
        Activity add = Program.next(edit);
        WesternRecipeTest.row(add, R.id.listview, "白术").findViewById(R.id.rladd).performClick();
        Program.settle();
        ((EditText) Program.popup().findViewById(R.id.input)).setText("15");
        Program.popup().findViewById(R.id.sure).performClick();
        Program.click(add, R.id.next);
        // The picker's result carries the chosen herb back to the recipe editor.
        Program.result(edit, add);
        Program.click(edit, R.id.selusenum);
        Program.popup().findViewById(R.id.tv_pop_sure).performClick();
        pause();
        Program.click(edit, R.id.right_tv);
        assertEquals("请选择诊断", ShadowToast.getTextOfLatestToast());
        WesternRecipeTest.diagnose(edit, "胃脘痛（脾胃虚寒证）");
        pause();
        Program.click(edit, R.id.right_tv);
        // After the diagnosis, the dose count is the next field checked.
        assertEquals("请选择剂数", ShadowToast.getTextOfLatestToast());
        Program.type(edit, R.id.input, "7");
        pause();
        Program.click(edit, R.id.right_tv);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // the composer's 常用处方 tab offers it
        Activity west = WesternRecipeTest.patientComposer();
        Program.click(west, R.id.right_tv);
        Activity cn = Program.next(west);
        Program.click(cn, R.id.adddrug);
        Activity herbs = Program.next(cn);
        Program.click(herbs, R.id.tab2);
        // The composer's tab writes the diagnosis with an ASCII colon, while the common-recipe
        // list uses a full-width one; that is why label differs.
        assertTrue(Program.texts(herbs).contains("临床诊断:胃脘痛（脾胃虚寒证）"));
        Program.back(list, edit);
        String label = "临床诊断：胃脘痛（脾胃虚寒证）";
        // In the selection mode that right_tv turns on, the bottom button that added a recipe now
        // deletes the ticked one after confirmation.
        Program.click(list, R.id.right_tv);
        WesternRecipeTest.row(list, R.id.data_xlv, label).findViewById(R.id.rlsel).performClick();
        Program.click(list, R.id.tv_confirm);
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        // row fails with an AssertionError when no row holds the label, so this proves the recipe
        // was deleted.
        assertThrows(AssertionError.class, () -> WesternRecipeTest.row(list, R.id.data_xlv, label));
    }

    @Test
    public void browseTheClassicFormulasByCategory() {
        WesternRecipeTest.main = Program.login();
        Activity classic = WesternRecipeTest.more("经典方剂");
        // The formula list is unfolded before its texts are searched.
        WesternRecipeTest.unfold(classic, R.id.recyclerview);
        assertTrue(Program.texts(classic).contains("四君子汤"));
        Program.click(classic, R.id.right_tv);
        Program.tap("治风剂(1)");
        Program.tap("平息内风");
        String shown = Program.texts(classic);
        assertTrue(shown.contains("天麻钩藤饮") && !shown.contains("四君子汤"));
        Program.tap(classic, "天麻钩藤饮");
        Activity detail = Program.next(classic);
        shown = Program.texts(detail);
        // The detail writes a herb and its dose with two spaces between them.
        assertTrue(shown.contains("平肝息风，清热活血") && shown.contains("天麻  9g"));
    }

    @Test
    public void applyForChinesePrescribingRights() throws Exception {
        // 周敏 (seeded) has no Chinese prescribing rights yet.
        WesternRecipeTest.main = Program.login("13800138031", Program.PASSWORD);
        Activity settings = WesternRecipeTest.more("通用设置");
        Program.click(settings, R.id.goOpen);
        Activity apply = Program.next(settings);
        // The account starts in the 未开通 state.
        assertTrue(Program.texts(apply).contains("审核状态:  未开通"));
        Program.click(apply, R.id.sure);
        // Submitting without the certificate photo is refused.
        assertEquals("请选择中药执业证书", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File photo = new File(apply.getCacheDir(), "cert.jpg");
        // The file is written before the picker is answered, so the returned URI points at an
        // existing file.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        Program.click(apply, R.id.rladd);
        Program.popup().findViewById(R.id.item_popupwindows_2).performClick();
        shadowOf(apply).receiveResult(Program.opened(apply), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The certificate preview appears once the picked image has been taken in.
        Program.waitFor(() -> apply.findViewById(R.id.rl1).getVisibility() == View.VISIBLE);
        pause();
        Program.click(apply, R.id.sure);
        assertEquals("已申请", ShadowToast.getTextOfLatestToast());
        Program.back(settings, apply);
        // Approved (the stand-in approves at once): the "Chinese first" switch replaces 去开通.
        assertTrue(settings.findViewById(R.id.sw_cndrug).isShown());
    }
}
