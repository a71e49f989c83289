/*
 * Robolectric tests of the drug and disease screens opened from the doctor's function tiles:
 * favorite drugs and the catalogue, common diseases, the studio's shelf and packages, drug and
 * test recommendations sent into chats, and goods requests. Most tests call open, which logs in,
 * stores the main activity in WesternRecipeTest.main and then opens a tile through
 * WesternRecipeTest.more; the test that starts from a patient sets main itself before later
 * calling more. Sent recommendations are checked by reading the last message of the patient's
 * Hyphenate conversation and its "type" and "drugs" ext attributes.
 */
package com.elrivia.be.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.patient.PatientDetailActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The drug catalogue, common diseases, the studio's drugs, recommendations, goods requests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class DrugsTest {

    static Activity open(String tile) {
        // main is assigned before more is called, the same order the test starting from the
        // patient detail keeps.
        WesternRecipeTest.main = Program.login();
        return WesternRecipeTest.more(tile);
    }

    @Test
    public void findADrugInTheCatalogueMakeItCommonThenRemoveIt() {
        Activity mine = open("我的收藏");
        assertTrue(Program.texts(mine).contains("苯磺酸氨氯地平片(氨氯地平)"));
        Program.click(mine, R.id.tv_add);
        Activity catalogue = Program.next(mine);
        // After tapping the 价格 (price) header, row 1 is expected to be 阿莫西林胶囊 at ¥12.80.
        Program.tap(catalogue, "价格");
        // (row 0 is the list's pull-to-refresh header)
        assertTrue(Program.rows(catalogue.findViewById(R.id.data_xlv)).get(1).startsWith("阿莫西林胶囊(阿莫西林) | 0.25g*24粒 | ¥12.80"));
        Program.type(catalogue, R.id.search_et, "二甲双胍");
        Program.click(catalogue, R.id.search_tv);
        Program.tap("盐酸二甲双胍片(二甲双胍)");
        Activity detail = Program.next(catalogue);
        String shown = Program.texts(detail);
        assertTrue(shown.contains("0.5g*20片") && shown.contains("中美上海施贵宝制药有限公司"));
        // Collecting changes the button text to "已加入常用药" (added to common drugs).
        Program.click(detail, R.id.tv_collect);
        assertEquals("已加入常用药", Program.text(detail, R.id.tv_collect));
        Program.back(mine, detail);
        assertTrue(Program.texts(mine).contains("盐酸二甲双胍片(二甲双胍)"));

        // right_tv enters edit mode; confirming with no selection shows "请选择药品" (select a drug).
        Program.click(mine, R.id.right_tv);
        Program.click(mine, R.id.tv_confirm);
        assertEquals("请选择药品", ShadowToast.getTextOfLatestToast());
        WesternRecipeTest.tapRow(mine, "盐酸二甲双胍片(二甲双胍)");
        Program.click(mine, R.id.tv_confirm);
        // The popup's tv_item_ok confirms the delete, and the toast reports 删除成功.
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(Program.texts(mine).contains("盐酸二甲双胍片(二甲双胍)"));
    }

    @Test
    public void collectADiseaseAddOneOfMyOwnAndRemoveThem() {
        Activity mine = open("常用疾病");
        assertTrue(Program.texts(mine).contains("原发性高血压"));
        // In this screen tv_confirm opens the disease library, not a confirmation.
        Program.click(mine, R.id.tv_confirm);
        Activity library = Program.next(mine);
        Program.type(library, R.id.search_et, "哮喘");
        Program.click(library, R.id.search_tv);
        WesternRecipeTest.tapRow(library, "支气管哮喘");
        // Tapping a library row adds the disease at once, reported by "添加成功" (added).
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // A disease of the doctor's own: added to the library, then deleted from it.
        Program.type(library, R.id.search_et, "");
        // With the search cleared, right_tv opens a popup whose input takes the new disease's
        // name.
        Program.click(library, R.id.right_tv);
        ((EditText) Program.popup().findViewById(R.id.input)).setText("颈椎病");
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        Program.type(library, R.id.search_et, "颈椎");
        Program.click(library, R.id.search_tv);
        // Only the doctor's own disease is deleted here, through the tv_del button in its row and
        // the popup that follows.
        WesternRecipeTest.row(library, R.id.data_xlv, "颈椎病").findViewById(R.id.tv_del).performClick();
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        Program.back(mine, library);
        assertTrue(Program.texts(mine).contains("支气管哮喘"));
        // Edit mode lets the collected 支气管哮喘 be selected and removed with tvdel.
        Program.click(mine, R.id.right_tv);
        WesternRecipeTest.tapRow(mine, "支气管哮喘");
        Program.click(mine, R.id.tvdel);
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertFalse(Program.texts(mine).contains("支气管哮喘"));
    }

    @Test
    public void takeADrugOffTheShelfPutItBackAndSeeAPackage() {
        Activity drugs = open("药品管理");
        String aspirin = "阿司匹林肠溶片(阿司匹林)";
        // line3 shows the drugs on the shelf; submitting with none selected shows "请选择要下架的商品".
        Program.click(drugs, R.id.line3);
        Program.click(drugs, R.id.submit);
        assertEquals("请选择要下架的商品", ShadowToast.getTextOfLatestToast());
        WesternRecipeTest.row(drugs, R.id.data_xlv, aspirin).findViewById(R.id.sel).performClick();
        // The submit button counts the selection: one drug gives "下架(1)".
        assertEquals("下架(1)", Program.text(drugs, R.id.submit));
        Program.click(drugs, R.id.submit);
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
        // row throws AssertionError when the drug is missing, so expecting that error proves it
        // left the shelf list.
        assertThrows(AssertionError.class, () -> WesternRecipeTest.row(drugs, R.id.data_xlv, aspirin));

        // line4 lists the drugs taken off; tv6 in a row puts that drug back after confirming.
        Program.click(drugs, R.id.line4);
        WesternRecipeTest.row(drugs, R.id.data_xlv, aspirin).findViewById(R.id.tv6).performClick();
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
        Program.click(drugs, R.id.line3);
        // The bare row call asserts the drug is on the shelf list again.
        WesternRecipeTest.row(drugs, R.id.data_xlv, aspirin);

        // line2 lists packages; 降压组合装 opens its detail page.
        Program.click(drugs, R.id.line2);
        WesternRecipeTest.tapRow(drugs, "降压组合装");
        Activity pack = Program.next(drugs);
        String shown = Program.texts(pack);
        // The package's price (marketPrice, 销售价) and the drugs' price before it.
        assertTrue(shown.contains("¥72.00") && shown.contains("原价:¥80.20") && shown.contains("组合购买享9折"));
    }

    @Test
    public void recommendADrugToAPatient() {
        Activity drugs = open("推荐购药");
        // Program.find returns the text view, so the loop climbs its parents to the row that owns
        // the tv6 button.
        View row = Program.find(drugs.getWindow().getDecorView(), "苯磺酸氨氯地平片    氨氯地平");
        while (row.findViewById(R.id.tv6) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tv6).performClick();
        Program.settle();
        Activity choose = Program.next(drugs);
        WesternRecipeTest.tapRow(choose, "张伟");
        Program.click(choose, R.id.tv_confirm);
        Program.result(drugs, choose);
        View confirm = Program.popup();
        assertTrue(Program.texts(confirm).contains("张伟"));
        ((EditText) confirm.findViewById(R.id.input)).setText("");
        confirm.findViewById(R.id.sure).performClick();
        assertEquals("请输入数量", ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.input)).setText("3");
        confirm.findViewById(R.id.sure).performClick();
        Program.settle();
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        EMMessage card = EMClient.getInstance().chatManager()
                .getConversation("pt2001", EMConversation.EMConversationType.Chat, false).getLastMessage();
        // Type 5 marks a drug recommendation card in the message ext.
        assertEquals(5, card.ext().get("type"));
        // The quantity is stored as the string "3" inside the drugs JSON.
        assertTrue(card.ext().get("drugs").toString().contains("\"qty\":\"3\""));

        // the drugs that treat a disease
        Program.click(drugs, R.id.view_right);
        Program.tap("冠状动脉粥样硬化性心脏病");
        Program.waitFor(() -> !Program.texts(drugs).contains("苯磺酸氨氯地平片"));
        assertTrue(Program.texts(drugs).contains("阿司匹林肠溶片"));
    }

    @Test
    public void recommendATestFromTheChatAndFindItInTheRecords() {
        WesternRecipeTest.main = Program.login();
        // The detail screen is started directly with userId 2001, the patient whose conversation
        // is pt2001.
        Activity detail = Program.start(PatientDetailActivity.class, new Intent().putExtra("userId", "2001"));
        Program.click(detail, R.id.view_send_message);
        Activity chat = Program.next(detail);
        Program.click(chat, R.id.view_right);
        Program.tap("推荐检查");
        Activity tests = Program.next(chat);
        Program.tap(tests, "叶酸代谢能力检测");
        Activity sheet = Program.next(tests);
        assertTrue(Program.texts(sheet).contains("张伟"));
        Program.click(sheet, R.id.send);
        // Sending without a diagnosis is refused with "请选择诊断".
        assertEquals("请选择诊断", ShadowToast.getTextOfLatestToast());
        Program.click(sheet, R.id.selcheck);
        Activity pick = Program.next(sheet);
        Program.tap("原发性高血压");
        Program.click(pick, R.id.public_bottom_tv);
        Program.result(sheet, pick);
        Program.click(sheet, R.id.send);
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        EMMessage card = EMClient.getInstance().chatManager()
                .getConversation("pt2001", EMConversation.EMConversationType.Chat, false).getLastMessage();
        // Type 11 marks a recommended test, and the test's name is in the drugs attribute.
        assertEquals(11, card.ext().get("type"));
        assertTrue(card.ext().get("drugs").toString().contains("叶酸代谢能力检测"));

        // more reuses the main activity assigned at the start of this test.
        Activity history = WesternRecipeTest.more("推荐记录");
        WesternRecipeTest.tapRow(history, "叶酸代谢能力检测");
        String shown = Program.texts(Program.next(history));
        // The record shows the price, the "1次 * 1" quantity and "未下单" (not yet ordered).
        assertTrue(shown.contains("¥299.00") && shown.contains("1次 * 1") && shown.contains("未下单"));
    }

    @Test
    public void requestGoodsForTheStudioPharmacy() {
        Activity home = open("商品上架");
        // The grey 提交 does nothing until the four names are given.
        Program.click(home, R.id.submit);
        // Program.opened returns null: clicking the grey button with empty fields starts nothing.
        assertEquals(null, Program.opened(home));
        Program.type(home, R.id.input_commondrugname, "布洛芬");
        Program.type(home, R.id.input_drugname, "布洛芬缓释胶囊");
        Program.type(home, R.id.input_spec, "0.3g*20粒");
        Program.type(home, R.id.input_drugfactory, "中美天津史克制药有限公司");
        Program.type(home, R.id.input_phone, "13800138000");
        // The retail price is entered in a popup opened by input_retailmoney and confirmed with
        // btn_ok.
        Program.click(home, R.id.input_retailmoney);
        ((EditText) Program.popup().findViewById(R.id.tv_message)).setText("25.80");
        Program.popup().findViewById(R.id.btn_ok).performClick();
        Program.settle();
        Program.click(home, R.id.submit);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        String shown = Program.texts(Program.next(home));
        // The submitted request opens with status "申请中" (applying) and the entered name and price.
        assertTrue(shown.contains("申请中\n") && shown.contains("布洛芬缓释胶囊") && shown.contains("¥25.80"));

        // right_tv opens the request history, where the new request is listed with its maker.
        Program.click(home, R.id.right_tv);
        shown = Program.texts(Program.next(home));
        assertTrue(shown.contains("布洛芬缓释胶囊\n中美天津史克制药有限公司"));
    }

    @Test
    public void aRequestSharedWithOthersShowsAsShared() {
        Activity home = open("商品上架");
        Program.type(home, R.id.input_commondrugname, "对乙酰氨基酚");
        Program.type(home, R.id.input_drugname, "泰诺林");
        Program.type(home, R.id.input_spec, "0.5g*10片");
        Program.type(home, R.id.input_drugfactory, "上海强生制药有限公司");
        // Selecting the share switch makes the request show "共享给他人" (shared with others) as 是
        // (yes).
        Program.click(home, R.id.switch_share);
        Program.click(home, R.id.submit);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        String shown = Program.texts(Program.next(home));
        assertTrue(shown, shown.contains("共享给他人\n是\n"));
        // the form is empty again, the switch off
        assertFalse(home.findViewById(R.id.switch_share).isSelected());
    }

    @Test
    public void aRequestIsOpenedFromMyPharmacysHistory() {
        Activity pharmacy = open("我的药房");
        Program.tap(pharmacy, "需求记录");
        Activity history = Program.next(pharmacy);
        // The seedetial button in the request's row opens its detail.
        WesternRecipeTest.row(history, R.id.data_xlv, "家用电子血压计").findViewById(R.id.seedetial).performClick();
        Program.settle();
        String shown = Program.texts(Program.next(history));
        // The detail lists each field label followed by its value, e.g. "审核状态\n已上架" (review
        // status: on the shelf).
        assertTrue(shown, shown.contains("审核状态\n已上架\n") && shown.contains("上臂式电子血压计\n商品名\n家用电子血压计\n规格\nHEM-7136")
                && shown.contains("零售价\n¥299.00") && shown.contains("申请时间\n2024-03-01 10:00:00"));
    }
}
