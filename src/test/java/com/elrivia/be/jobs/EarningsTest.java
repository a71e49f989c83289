/*
 * Robolectric tests that walk the earnings screens as a user would, through the shared Program
 * helpers. Each test logs in and opens the score screen from the main tab. It then moves from
 * activity to activity with Program.next and comes back with Program.back or Program.result. The
 * first test binds a bank card, checks the withdrawal limits and checks the amounts of a
 * successful withdrawal. The second opens two point records and clears the settled months. Both
 * tests read the balance at the start, and later assertions are compared against that first read.
 */
package com.elrivia.be.jobs;

import android.content.Intent;
import android.view.View;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.person.BankcardAddActivity;
import com.elrivia.be.act.person.MineBankcardActivity;
import com.elrivia.be.act.person.MineScoreActivity;
import com.elrivia.be.act.person.PointApplyActivity;
import com.elrivia.be.act.person.PointApplySuccessActivity;
import com.elrivia.be.act.person.PointDetailActivity;
import com.elrivia.be.act.person.PointItemDetailActivity;
import com.elrivia.be.activity.CashHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Track points and withdraw earnings (Me tab -> 我的业绩). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EarningsTest {

    /** Taps 详情 on the record row showing `label`. */
    private static void openRecord(PointDetailActivity details, String label) {
        // The list lays out only the rows in view, so a record further down is found only after
        // scrolling.
        android.widget.ListView list = details.findViewById(R.id.data_xlv);
        // Jumps three positions per pass and renders a frame each time, stopping once the label is
        // attached or the position passes the item count; if it never shows, Program.find stays
        // null and getParent below throws NullPointerException, failing the test.
        for (int i = 0; Program.find(list, label) == null && i < list.getCount(); i += 3) {
            list.setSelection(i); // the user scrolls down to it
            Program.frame();
        }
        // The label's direct parent is taken as the row, so rl_detail must sit in that same
        // parent.
        View row = (View) Program.find(list, label).getParent();
        row.findViewById(R.id.rl_detail).performClick();
        Program.settle();
    }

    private static String popupText() {
        return Program.texts(Program.popup());
    }

    @Test
    public void bindACardAndWithdrawWithinTheBalance() {
        MainActivity main = Program.login();
        Program.click(main, R.id.view_04);
        Program.click(main, R.id.line1);
        MineScoreActivity score = Program.next(main);
        // The balance arrives after the screen opens, so the test waits for a non-empty value;
        // parsing an empty string would throw NumberFormatException.
        Program.waitFor(() -> !Program.text(score, R.id.use_num_tv).isEmpty());
        // the seeded records: 1580 served (+5 when today's sign-in ran first), 300 pending, 1500 exchanged
        int balance = Integer.parseInt(Program.text(score, R.id.use_num_tv));
        // Either value passes because today's +5 sign-in may or may not have run before this test.
        assertTrue(balance == 1580 || balance == 1585);
        assertEquals("300", Program.text(score, R.id.using_num_tv));
        assertEquals("1500", Program.text(score, R.id.used_num_tv));

        // no card yet: the tip leads to the bank cards
        Program.click(score, R.id.tv_apply);
        // With no card bound, tv_apply shows this tip instead of opening the withdrawal form.
        assertTrue(popupText().contains("请先通过绑定银行卡"));
        Program.tap(Program.popup(), "确定");
        MineBankcardActivity cards = Program.next(score);
        Program.tap("+ 添加银行卡");
        BankcardAddActivity add = Program.next(cards);
        assertEquals("林晓明", Program.text(add, R.id.et_name));
        // An 8-digit number, refused below with "卡号格式不正确"; the 19-digit number typed next is
        // accepted.
        Program.type(add, R.id.et_bankno, "62220212");
        Program.type(add, R.id.et_bank_sub, "杭州解放路支行");
        Program.click(add, R.id.et_bank);
        Program.click(add, R.id.tv_done);
        Program.click(add, R.id.save);
        assertEquals("卡号格式不正确", ShadowToast.getTextOfLatestToast());
        Program.type(add, R.id.et_bankno, "6222021202041234567");
        Program.click(add, R.id.save);
        Program.waitFor(add::isFinishing);
        // The list shows the new card by its last four digits, 4567.
        Program.waitFor(() -> Program.texts(cards).contains("4567"));
        Program.click(cards, R.id.right_tv);
        cards.findViewById(R.id.ivselect).performClick();
        Program.click(cards, R.id.tv_default);
        Program.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // With a card bound, tv_apply now opens the withdrawal form.
        Program.back(score, cards);

        Program.click(score, R.id.tv_apply);
        PointApplyActivity apply = Program.next(score);
        // The form repeats the balance read at the start, 1580 or 1585.
        assertTrue(Program.texts(apply).contains("目前可用时长" + balance));
        // a daily settlement offers what was earned up to yesterday (today's points wait)
        Program.click(apply, R.id.tab2);
        Program.click(apply, R.id.choosetime);
        Program.tap("确定");

        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DATE, -1);
        String until = new java.text.SimpleDateFormat("yyyy年MM月dd日").format(yesterday.getTime());
        // The offer is 1580 in either case, because today's +5 is left out, and the cutoff is
        // yesterday in the same format the popup uses.
        assertTrue(popupText(), popupText().contains("本次共兑换1580积分") && popupText().contains("截止" + until));
        // Cancel closes the offer without exchanging, so the balance is unchanged for the amount
        // entered on tab1.
        Program.popup().findViewById(R.id.cancel).performClick();
        Program.click(apply, R.id.tab1);
        // The card is picked from the card list and comes back to the form as an activity result.
        Program.click(apply, R.id.changebank);
        MineBankcardActivity pick = Program.next(apply);
        Program.waitFor(() -> Program.texts(pick).contains("4567"));
        Program.tap("中国工商银行");
        Program.click(pick, R.id.tv_confirm);
        Program.result(apply, pick);
        // 2000 is above the balance, so submitting is refused with a popup and the form stays
        // open.
        Program.type(apply, R.id.et_score, "2000");
        Program.click(apply, R.id.tv_submit);
        assertTrue(popupText().contains("不能超过目前可用时长"));
        Program.type(apply, R.id.et_score, "1200");
        Program.click(apply, R.id.tv_submit);
        Program.waitFor(apply::isFinishing);
        PointApplySuccessActivity done = Program.next(apply);
        String shown = Program.texts(done);
        // For 1200 points the screen shows 1200.00元 and 80.00元, and 1200.00 − 80.00 = 1120.00元.
        assertTrue(shown, shown.contains("1200") && shown.contains("1200.00元") && shown.contains("80.00元")
                && shown.contains("1120.00元"));

        Program.back(score, done);
        // The balance drops by exactly 1200, to 380 or 385, and the exchanged total rises from
        // 1500 to 1500 + 1200 = 2700.
        Program.waitFor(() -> Program.text(score, R.id.use_num_tv).equals(String.valueOf(balance - 1200)));
        assertEquals("2700", Program.text(score, R.id.used_num_tv));
        Program.click(score, R.id.right_tv);
        CashHistoryActivity history = Program.next(score);
        // The history counts three records totalling 2700, and the new one is still 审核中.
        Program.waitFor(() -> Program.texts(history).contains("共3笔，总药事时长2700"));
        assertTrue(Program.texts(history).contains("审核中"));

        // what is left is under the 1000 an exchange needs
        Program.back(score, history);
        Program.click(score, R.id.tv_apply);
        // 380 or 385 is under 1000, so tv_apply only shows this popup; Program.opened returning
        // null confirms that no screen opened.
        assertTrue(popupText().contains("时长未达到1000时长，不能兑换。"));
        assertEquals(null, Program.opened(score));
    }
    @Test
    public void pointDetailsAndClearingSettledMonths() {
        MainActivity main = Program.login();
        Program.click(main, R.id.view_04);
        Program.click(main, R.id.line1);
        MineScoreActivity score = Program.next(main);
        // Waits for tab1 to be enabled before reading the balance and opening the details.
        Program.waitFor(() -> score.findViewById(R.id.tab1).isEnabled());
        String balance = Program.text(score, R.id.use_num_tv);

        Program.click(score, R.id.tab1);
        PointDetailActivity details = Program.next(score);
        // Waits for a dated heading before searching the rows.
        Program.waitFor(() -> Program.texts(details).contains("年"));
        openRecord(details, "视频问诊处方");
        PointItemDetailActivity item = Program.next(details);
        Program.waitFor(() -> Program.texts(item).contains("临床诊断:2型糖尿病"));
        // The prescription record shows its patient, its diagnosis and the value 1830.
        assertTrue(Program.texts(item).contains("姓名:李娜") && Program.texts(item).contains("1830"));
        Program.back(details, item);
        openRecord(details, "邀请患者注册");
        PointItemDetailActivity invite = Program.next(details);
        Program.waitFor(() -> Program.texts(invite).contains("注册时间"));
        assertTrue(Program.texts(invite).contains("李娜"));
        Program.back(details, invite);

        // clearing the settled months hides their records; the balance stays
        Program.click(details, R.id.clear);
        // Clearing takes two confirmations: 确定 here, then tv_item_ok in the question popup.
        Program.tap("确定");
        assertTrue(popupText().contains("确定清除积分明细？"));
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        // The prescription record disappearing shows that the settled records are hidden.
        Program.waitFor(() -> !Program.texts(details).contains("视频问诊处方"));
        Program.back(score, details);
        // The balance read before clearing must come back unchanged.
        Program.waitFor(() -> Program.text(score, R.id.use_num_tv).equals(balance));
    }
}
