/*
 * Covers assistant sub-accounts, the doctor circle and the studio team against the test backend,
 * each test logging in as the default doctor through Program.login. function() is the shared route
 * from home through 更多 to a named tile, waiting on text at each step because screens fill
 * asynchronously. The sub-account test sets rights on nested screens that are each confirmed on
 * the way back, creates the account, retries after a duplicate-number refusal, and then logs in as
 * the assistant to check the granted rights. The other two read circle figures and filter them by
 * date, and remove a team member after the master's own removal is refused.
 */
package com.elrivia.be.jobs;

import android.app.Activity;
import android.view.View;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.index.CircleDoctorActivity;
import com.elrivia.be.act.index.RoomCircleActivity;
import com.elrivia.be.act.person.MineBankcardActivity;
import com.elrivia.be.act.selfdefinehome.MoreFunctionActivity;
import com.elrivia.be.act.subaccount.CreatSubAccountAty;
import com.elrivia.be.act.subaccount.MySubListAty;
import com.elrivia.be.act.subaccount.SubUtils;
import com.elrivia.be.activity.InviteTeamActivity;
import com.elrivia.be.activity.TeamDetailActivity;
import com.elrivia.be.activity.TeamMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Assistant sub-accounts, the doctor circle and the studio team. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StudioTeamTest {

    /** Home -> the function tile 更多 -> the function named `name`. */
    private static <A extends Activity> A function(String name) {
        // 邀请患者 showing on home is the sign that the tiles have loaded before 更多 is tapped.
        MainActivity main = Program.login();
        Program.waitFor(() -> Program.texts(main.getWindow().getDecorView()).contains("邀请患者"));
        Program.tap("更多");
        MoreFunctionActivity more = Program.next(main);
        // The tile list loads after the screen opens, so the name is awaited before it is tapped.
        Program.waitFor(() -> Program.texts(more).contains(name));
        Program.tap(name);
        return Program.next(more);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createAnAssistantAccount() throws InterruptedException {
        MainActivity main = Program.login();
        Program.click(main, R.id.view_04);
        Program.tap("子账号");
        MySubListAty list = Program.next(main);
        // (the generated layout gives the list no height: its rows as the adapter draws them)
        Program.waitFor(() -> Program.rows(list.findViewById(R.id.listview)).toString().contains("陈静"));
        Program.tap("添加子账号");
        CreatSubAccountAty create = Program.next(list);
        // Waits until 咨询 shows, so the screen's content has loaded before it is scrolled.
        Program.waitFor(() -> Program.texts(create).contains("咨询"));
        // 个人中心 -> 个人信息 -> the 银行卡 right
        Program.reach(create.getWindow().getDecorView(), "个人中心");
        Program.tap("个人中心");
        Activity center = Program.next(create);
        // The row is built by WesternRecipeTest.row from the list's adapter; its iv_go arrow opens
        // the sub-page.
        WesternRecipeTest.row(center, R.id.listview, "个人信息").findViewById(R.id.iv_go).performClick();
        Activity info = Program.next(center);
        // Turns on the 银行卡 switch, which is checked later from the assistant's login.
        WesternRecipeTest.row(info, R.id.listview, "银行卡").findViewById(R.id.iv_sw).performClick();
        // Each nested screen is confirmed with sure, the innermost first.
        Program.click(info, R.id.sure);
        Program.click(center, R.id.sure);
        // 首页, the last right, lies below a phone's screen: scrolled to -> 视频直播
        Program.reach(create.getWindow().getDecorView(), "首页");
        Program.tap("首页");
        Activity home = Program.next(create);
        View live = Program.find(home.getWindow().getDecorView(), "视频直播");
        // Walks up from the label until an ancestor holds the switch, which is the label's own
        // row.
        while (live.findViewById(R.id.iv_sw) == null) {
            live = (View) live.getParent();
        }
        Program.reach(live.findViewById(R.id.iv_sw)).performClick();
        Program.click(home, R.id.sure);
        Program.type(create, R.id.input1, "吴倩");
        Program.type(create, R.id.input2, "13800138002");
        Program.type(create, R.id.input3, "Wu2024");
        Program.click(create, R.id.sure);
        // that number belongs to a doctor
        Program.waitFor(() -> Program.texts(Program.popup()).contains("该手机号已注册，请更换手机号"));
        // Closes the refusal popup so the number can be changed.
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.type(create, R.id.input2, "13900139077");
        Thread.sleep(600); // the create button ignores a second tap within 0.5 s
        Program.reach(create.findViewById(R.id.sure)).performClick();
        // The create screen finishes on success; its result is then delivered to the list, which
        // reloads with the new name.
        Program.waitFor(create::isFinishing);
        Program.result(list, create);
        Program.waitFor(() -> Program.rows(list.findViewById(R.id.listview)).toString().contains("吴倩"));

        // Logs in with the number and password just created.
        MainActivity assistant = Program.login("13900139077", "Wu2024");
        for (int i = 0; i < 6; i++) {
            Program.frame(); // the assistant's rights load half a second after start
        }
        // 视频直播 was switched on under 首页 and 医生圈 was never switched on, so only the first is open;
        // SubUtils reads the rights the frames above let load.
        assertTrue(SubUtils.isOpenFunction("视频直播"));
        assertFalse(SubUtils.isOpenFunction("医生圈"));
        Program.click(assistant, R.id.view_04);
        Program.tap("银行卡");
        // The 银行卡 right lets the assistant open the bank-card screen from the personal tab.
        assertEquals(MineBankcardActivity.class.getName(), Program.opened(assistant).getComponent().getClassName());
    }

    @Test
    public void followTheDoctorCircle() {
        RoomCircleActivity circle = function("医生圈");
        // The figures come from the backend, so the first one is awaited and the other two are
        // read once it shows.
        Program.waitFor(() -> Program.text(circle, R.id.tv_num_1).equals("3人"));
        assertTrue(Program.text(circle, R.id.tv_num_2).equals("4张") && Program.text(circle, R.id.tv_num_3).equals("929.50元"));
        Program.click(circle, R.id.tv_num_1);
        CircleDoctorActivity doctors = Program.next(circle);
        Program.waitFor(() -> Program.texts(doctors).contains("王雅琴"));
        String shown = Program.texts(doctors);
        // Passing shown as the message prints the screen's text when the check fails.
        assertTrue(shown, shown.contains("388.50") && shown.contains("孙悦") && shown.contains("赵磊"));

        // 筛选 from today to today: the sales of 2024 fall outside
        Program.click(doctors, R.id.right_tv);
        for (int field : new int[]{R.id.et_date_start, R.id.et_date_end}) {
            // Each date field opens a picker whose right_tv confirms the date it shows; the result
            // goes back to the doctors screen.
            Program.popup().findViewById(field).performClick();
            Activity date = Program.next(doctors);
            Program.click(date, R.id.right_tv);
            Program.result(doctors, date);
        }
        // tv_done applies the filter; the 388.50 sale drops out while the listed doctor stays.
        Program.popup().findViewById(R.id.tv_done).performClick();
        Program.waitFor(() -> !Program.texts(doctors).contains("388.50"));
        assertTrue(Program.texts(doctors).contains("王雅琴"));
    }

    @Test
    public void removeAMemberFromTheStudio() {
        TeamMemberActivity team = function("团队成员");
        Program.waitFor(() -> Program.texts(team).contains("王雅琴"));
        assertTrue(Program.texts(team).contains("林晓明心血管工作室"));

        // the master can't remove himself: the server refuses and the screen stays
        Program.tap("林晓明");
        TeamDetailActivity self = Program.next(team);
        // right_tv becomes visible only once the member's details have loaded.
        Program.waitFor(() -> self.findViewById(R.id.right_tv).getVisibility() == android.view.View.VISIBLE);
        Program.click(self, R.id.right_tv);
        Program.tapDialog("确定");
        // The screen stays open because the master's removal fails.
        assertFalse(self.isFinishing());
        Program.back(team, self);

        Program.tap("王雅琴");
        TeamDetailActivity member = Program.next(team);
        Program.waitFor(() -> Program.texts(member).contains("内分泌科"));
        Program.click(member, R.id.right_tv);
        // The confirm dialog names the member who is about to be removed.
        assertTrue(Program.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认要移除王雅琴吗？"));
        Program.tapDialog("确定");
        // Removal succeeds: the detail screen finishes and hands its result to the list, which
        // reloads without that member.
        Program.waitFor(member::isFinishing);
        Program.result(team, member);
        Program.waitFor(() -> !Program.texts(team).contains("王雅琴"));

        Program.tap("邀请");
        InviteTeamActivity invite = Program.next(team);
        // The invite screen names the studio's master.
        assertTrue(Program.texts(invite).contains("负责人：林晓明"));
    }
}
