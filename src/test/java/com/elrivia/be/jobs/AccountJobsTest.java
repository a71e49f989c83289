/*
 * Robolectric tests that walk the seeded doctor through the account screens reached from the Me
 * tab, on a 2000dp-tall screen. They cover daily sign-in, delivery addresses, the assistant, lucky
 * draws and one supplies claim. Each test logs in fresh, so Program.backend resets the backend to
 * its seeded data first. The tests drive screens by tapping labels and starting whatever intent
 * the previous screen sent. They wait for server replies to show before checking texts, toasts and
 * dialogs.
 */
package com.elrivia.be.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.address.EditaddressAty;
import com.elrivia.be.act.address.MyaddressAty;
import com.elrivia.be.act.index.DailySignActivity;
import com.elrivia.be.act.luckdraw.MyLuckDrawAty;
import com.elrivia.be.act.luckdraw.MyLuckDrawPointAty;
import com.elrivia.be.act.material.MaterialAty;
import com.elrivia.be.act.material.MaterialInfoAty;
import com.elrivia.be.act.person.MineAssistantActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Daily sign-in, lucky draws, medical supplies, delivery addresses and the platform assistant. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AccountJobsTest {

    /**
     * The screen opened by logging in, set anew before each test.
     */
    private MainActivity main;

    /**
     * Runs before every test: it logs in, then clicks the fourth tab, view_04, which the tests use
     * as the Me tab.
     */
    @Before
    public void meTab() {
        main = Program.login();
        Program.click(main, R.id.view_04);
    }

    /**
     * This expects a dialog to have been shown; it reads the texts of the newest one.
     */
    private static String dialogText() {
        return Program.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void signInOncePerDay() {
        Program.click(main, R.id.right);
        DailySignActivity sign = Program.next(main);
        // The reply shows a dialog with the points gained; the counter on the screen updates
        // later, hence the wait below.
        Program.tap("立即签到");
        assertTrue(dialogText(), dialogText().contains("+ 5积分"));
        Program.waitFor(() -> Program.texts(sign).contains("已连续签到1天"));
        assertEquals("今日已签到", Program.text(sign, R.id.tv_sign));
        // Today's day of the month, which the month calendar must show among its texts.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DATE));
        assertTrue(Program.texts(sign).contains("本月已签到1天，共获得5积分"));
        assertTrue(Program.texts(sign).contains(today));

        // The Me tab now opens the screen as signed: the button sends nothing.
        sign.finish();
        // The first sign screen is finished, so the intent read next is the one main sends now,
        // carrying the signed state.
        Program.click(main, R.id.right);
        DailySignActivity again = Program.next(main);
        assertEquals("今日已签到", Program.text(again, R.id.tv_sign));
        // A stale "not signed" flag (another device) lets the tap through: the server refuses the second one.
        DailySignActivity stale = Program.start(DailySignActivity.class, new Intent().putExtra("isSign", false));
        Program.tap("立即签到");
        Program.waitFor(() -> dialogText().contains("本次签到失败"));
        assertEquals("立即签到", Program.text(stale, R.id.tv_sign));
        // Opened as signed, this screen is attached after the earlier dialog, so windows().get(0)
        // is its window. Its monthly total shows that the refused sign-in added nothing.
        Program.start(DailySignActivity.class, new Intent().putExtra("isSign", true));
        assertTrue(Program.texts(Program.windows().get(0)).contains("本月已签到1天，共获得5积分"));
    }

    @Test
    public void addEditAndDeleteAnAddress() {
        Program.tap("地址管理");
        MyaddressAty list = Program.next(main);
        // The seeded addresses are already listed before one is added.
        assertTrue(Program.texts(list).contains("杭州市第一人民医院心内科"));
        Program.tap("新增地址");
        EditaddressAty add = Program.next(list);
        Program.type(add, R.id.et1, "周敏");
        Program.type(add, R.id.et2, "13912345678");
        // The phone number is valid but the address is empty, so the address toast shows and the
        // editor stays open.
        Program.click(add, R.id.save);
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // A 10-digit number is refused even once the address is filled.
        Program.type(add, R.id.et2, "1391234567");
        Program.type(add, R.id.et3, "杭州市西湖区文一路100号");
        Program.click(add, R.id.save);
        assertEquals("请填写正确的联系电话", ShadowToast.getTextOfLatestToast());
        Program.type(add, R.id.et2, "13912345678");
        ((android.widget.Switch) add.findViewById(R.id.isdefault)).setChecked(true);
        Program.click(add, R.id.save);
        // The editor closes only after the server accepts the save.
        Program.waitFor(add::isFinishing);
        // Back resumes the list; the wait below covers its refresh from the server.
        Program.back(list, add);
        Program.waitFor(() -> Program.texts(list).contains("杭州市西湖区文一路100号"));
        // the new default comes first
        String shown = Program.texts(list);
        // indexOf compares the positions in the joined text: the new default must come before the
        // seeded 林晓明.
        assertTrue(shown, shown.indexOf("周敏") < shown.indexOf("林晓明"));

        Program.tap("周敏");
        EditaddressAty edit = Program.next(list);
        // The editor fills its fields from a request, so the test waits before reading them.
        Program.waitFor(() -> "杭州市西湖区文一路100号".equals(Program.text(edit, R.id.et3)));
        assertTrue(((android.widget.Switch) edit.findViewById(R.id.isdefault)).isChecked());
        // right_tv removes the address; the editor then closes, like after a save.
        Program.click(edit, R.id.right_tv);
        Program.waitFor(edit::isFinishing);
        Program.back(list, edit);
        Program.waitFor(() -> !Program.texts(list).contains("周敏"));
        // After the deletion some remaining address still carries the default label.
        assertTrue(Program.texts(list).contains("默认"));
    }

    @Test
    public void callThePlatformAssistant() {
        Program.tap("医生助理");
        MineAssistantActivity assistant = Program.next(main);
        Program.tap("联系助理");
        Program.tap("联系0571-88886666");
        // The dial intent is read without starting it; its data must carry the number.
        Intent dial = Program.opened(assistant);
        assertTrue(dial.getData().toString().contains("0571-88886666"));
    }

    @Test
    public void luckyDrawsAndTheirPoints() {
        Program.tap("我的活动");
        MyLuckDrawAty draws = Program.next(main);
        Program.waitFor(() -> Program.texts(draws).contains("电子血压计"));
        String shown = Program.texts(draws);
        assertTrue(shown, shown.contains("春季积分抽奖") && shown.contains("电子血压计") && shown.contains("30"));
        // the activity row's draw button
        View row = (View) Program.find(draws.getWindow().getDecorView(), "每日签到可获抽奖积分，每次抽奖消耗10积分").getParent();
        // tv3 is looked up in the row that holds the activity's description, so the button belongs
        // to that activity.
        row.findViewById(R.id.tv3).performClick();
        Intent web = Program.opened(draws);
        assertEquals("1", web.getStringExtra("id"));
        assertTrue(web.getStringExtra("url").endsWith("/files/activity-1.html"));
        Program.tap("积分明细");
        // The points detail screen must show the same 30 points as the list of draws.
        MyLuckDrawPointAty points = Program.next(draws);
        Program.waitFor(() -> Program.text(points, R.id.point).equals("30"));
        // the generated layout gives the list no height: its rows as the adapter draws them
        java.util.List<String> rows = Program.rows(points.findViewById(R.id.listview));
        // The three seeded point records, the third being the +50 streak bonus.
        assertEquals(3, rows.size());
        assertTrue(rows.get(2), rows.get(2).contains("连续签到奖励") && rows.get(2).contains("+50"));
    }
    @Test
    public void claimMedicalSuppliesOnce() {
        Program.click(main, R.id.view_01);
        com.youth.banner.Banner banner = main.findViewById(R.id.banner);
        // Wait until the banner has loaded all three of its pages.
        Program.waitFor(() -> banner.getRealCount() == 3);
        // a tap on the third banner (the supplies offer); the looping banner puts a copy of the last one first
        androidx.recyclerview.widget.RecyclerView pager = (androidx.recyclerview.widget.RecyclerView) banner.getViewPager2().getChildAt(0);
        // Adapter position 0 holds the copy of the last banner, so positions 1, 2 and 3 are the
        // first, second and third banners. The page is made and bound off screen, so no layout of
        // the pager is needed.
        androidx.recyclerview.widget.RecyclerView.ViewHolder page = pager.getAdapter().createViewHolder(pager, pager.getAdapter().getItemViewType(3));
        pager.getAdapter().bindViewHolder(page, 3);
        page.itemView.performClick();
        Program.settle();
        MaterialAty claim = Program.next(main);
        Program.waitFor(() -> Program.text(claim, R.id.tv1).equals("诊室宣传海报套装"));
        // The name shown in tv0 is checked before the form is filled.
        assertEquals("林晓明", Program.text(claim, R.id.tv0));
        Program.type(claim, R.id.et1, "林晓明");
        // A 10-digit phone number fails the check, as in the address editor.
        Program.type(claim, R.id.et2, "1380013800");
        Program.type(claim, R.id.et3, "杭州市上城区解放路261号");
        Program.click(claim, R.id.submit);
        assertEquals("请填写正确的联系电话", ShadowToast.getTextOfLatestToast());
        Program.type(claim, R.id.et2, "13800138000");
        Program.click(claim, R.id.submit);
        Program.waitFor(() -> dialogText().contains("您的物资申领已提交，我们将尽快为您发货"));
        // Confirming the success dialog opens the details of the claim.
        Program.tapDialog("确定");
        MaterialInfoAty info = Program.next(claim);
        Program.waitFor(() -> Program.texts(info).contains("杭州市上城区解放路261号"));
        assertTrue(Program.texts(info).contains("诊室宣传海报套装"));

        // one claim per doctor: the offer now opens the claim made
        Program.back(main, info);
        // The page bound earlier is tapped again; this time it opens the claim's details, not the
        // claim form.
        page.itemView.performClick();
        Program.settle();
        MaterialInfoAty again = Program.next(main);
        Program.waitFor(() -> Program.texts(again).contains("杭州市上城区解放路261号"));
    }
}
