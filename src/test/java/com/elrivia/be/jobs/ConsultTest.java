/*
 * Robolectric tests that log in as the doctor and walk the consultation screens: the home notice,
 * system messages and platform notices, the consultation inbox, chats with text, pictures and
 * forwarding, quick replies, chat pinning, consultation settings, and thanks and reviews. Each
 * test starts from Program.login() and moves between screens with Program's click, next, back and
 * result helpers, asserting on the text those helpers read from views. Patient messages are
 * delivered through patientWrites before the inbox is read, so the inbox and chat checks depend on
 * that order. The inbox, row and rowOf helpers turn list views into " | "-joined text rows and
 * pick one row by a cell.
 */
package com.elrivia.be.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.adnotice.ExpiredDrugPatientListAty;
import com.elrivia.be.act.adnotice.SysNoticeWebDetailAty;
import com.elrivia.be.act.notice.MoreMsgActivity;
import com.elrivia.be.act.notice.PlateMsgActivity;
import com.elrivia.be.act.notice.SystemMsgActivity;
import com.elrivia.be.act.common.InputActivity;
import com.elrivia.be.act.patient.NewQuickReplyListActivity;
import com.elrivia.be.act.patient.QuickReplyListActivity;
import com.elrivia.be.act.person.HeartandPatientInviteAty;
import com.elrivia.be.act.selfdefinehome.MoreFunctionActivity;
import com.elrivia.be.activity.CommonSettingsActivity;
import com.elrivia.be.activity.CommunicateSetActivity;
import com.elrivia.be.activity.WelcomInputActivity;
import com.elrivia.be.hyphenate.chatui.ui.ChatActivity;
import com.elrivia.be.hyphenate.chatui.ui.ForwardMessageActivity;
import com.elrivia.be.hyphenate.easeui.ui.ImageListActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMStandInServer;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, the consultation inbox, chats and consultation settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ConsultTest {

    /** A patient writes to the doctor in the IM stand-in, with the attributes the patient app sends. */
    static void patientWrites(String hxId, String name, String mid, String chatId, String text) {
        // The ext map carries the patient's name, member id and chat id; a later test checks that
        // the doctor's reply carries the same mid ("2002"), and the inbox row is found by the
        // hz_name value.
        Map<String, Object> ext = new HashMap<>();
        ext.put("hz_name", name);
        ext.put("mid", mid);
        ext.put("bu_chat_id", chatId);
        EMStandInServer.patientSends(hxId, new EMTextMessageBody(text), ext);
        // Settling lets the delivered message be handled before the caller reads the inbox or
        // opens a chat.
        Program.settle();
    }

    /**
     * Each call clicks the tab behind view_02 again, so reading the inbox after returning from a
     * chat shows its refreshed rows.
     */
    static List<String> inbox(MainActivity main) {
        Program.click(main, R.id.view_02);
        View tab = main.getSupportFragmentManager().findFragmentByTag("consult").getView();
        return Program.rows(tab.findViewById(R.id.data_xlv));
    }

    /**
     * The name must be a whole middle cell, since it is matched with " | " on both sides: "2 | 李娜
     * | … | 大概8.5左右" matches 李娜, but a name in the first or last cell never does.
     */
    static String row(List<String> rows, String name) {
        for (String r : rows) {
            if (r.contains(" | " + name + " | ")) {
                return r;
            }
        }
        // The AssertionError lists every row, so a call whose result is ignored works as an
        // assertion that the name is shown.
        throw new AssertionError("no " + name + " in " + rows);
    }

    /** The row of a list that shows `label`. */
    static View rowOf(View list, String label) {
        // The views and the text rows share one index, so the position of the matching text picks
        // the row view.
        List<View> views = Program.rowViews(list);
        List<String> rows = Program.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Padding the row with " | " on both ends lets the label be the first, last or only
            // cell: a row "处方临期提醒" becomes " | 处方临期提醒 | " and matches.
            if ((" | " + rows.get(i) + " | ").contains(" | " + label + " | ")) {
                return views.get(i);
            }
        }
        throw new AssertionError("no " + label + " in " + rows);
    }

    @Test
    public void theHomeNoticeOpensItsPageOnce() {
        MainActivity main = Program.login();
        Program.click(main, R.id.tv_notify_text);
        // The shadow queues every started intent; this takes the first one and removes it from the
        // queue.
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals(SysNoticeWebDetailAty.class.getName(), notice.getComponent().getClassName());
        // A second lookup giving null proves the single tap started exactly one activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void messagesShowUnreadUntilOpened() {
        MainActivity main = Program.login();
        Program.click(main, R.id.tv_notify_more_text);
        MoreMsgActivity more = Program.next(main);
        View list = more.findViewById(R.id.recyclerView);
        List<String> before = Program.rows(list);
        // an upward drag at the end of the list loads more: SysMsgIndex answers the whole list again
        ViewGroup refresh = more.findViewById(R.id.refreshLayout);
        // The events build one gesture: down at y=500, moves to 450 and then 100, up at 100, a 400
        // px upward drag that reaches the load-more footer.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 450, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 100, 0));
        Program.settle();
        // The footer is the refresh layout's last child, and "加载完成" (loading finished) shows the
        // load-more request came back.
        assertEquals("加载完成", ((TextView) refresh.getChildAt(refresh.getChildCount() - 1)).getText().toString());
        assertEquals(before, Program.rows(list));
        // Before the category is opened, its red point is visible.
        assertEquals(View.VISIBLE, rowOf(list, "处方临期提醒").findViewById(R.id.redpoint).getVisibility());

        Program.tapRow(list, "处方临期提醒");
        SystemMsgActivity system = Program.next(more);
        // The first system message is the expiry notice for two patients; tapping that text opens
        // the expiring-patient list.
        assertTrue(Program.rows(system.findViewById(R.id.recyclerView)).get(0).startsWith("您有2位患者的处方即将到期"));
        // the notice lists the patients whose bought drugs run out (李娜 bought none), and reminds one in the chat
        Program.tapRow(system.findViewById(R.id.recyclerView), "您有2位患者的处方即将到期");
        ExpiredDrugPatientListAty expiring = Program.next(system);
        View patients = expiring.findViewById(R.id.listview);
        assertEquals(1, Program.rows(patients).size());
        assertTrue(Program.texts(expiring), Program.texts(expiring).contains("张伟\n开单时间：2024-04-01 12:00:00\n快速问诊\n"
                + "苯磺酸氨氯地平片 * 2\n剩余天数：0\n阿司匹林肠溶片 * 1\n剩余天数：0"));
        // The fastwenzhen button inside the patient row starts the reminder chat.
        Program.rowViews(patients).get(0).findViewById(R.id.fastwenzhen).performClick();
        Program.settle();
        ChatActivity reminder = Program.next(expiring);
        // The reminder text names the doctor and the first drug of that patient's prescription.
        assertTrue(Program.texts(reminder).contains("你好，我是林晓明医生，你的处方里面的苯磺酸氨氯地平片即将到期，如还需要购买，请及时与我联系"));
        Program.back(system, expiring);
        Program.back(more, system);
        // INVISIBLE, not GONE: reading the category hides its red point, while 随访提醒, still
        // unopened, keeps its own visible.
        assertEquals(View.INVISIBLE, rowOf(list, "处方临期提醒").findViewById(R.id.redpoint).getVisibility());
        assertEquals(View.VISIBLE, rowOf(list, "随访提醒").findViewById(R.id.redpoint).getVisibility());

        // platform notices: the row shows the latest; a notice opened is read
        Program.tapRow(list, "平台公告");
        PlateMsgActivity plate = Program.next(more);
        View notices = plate.findViewById(R.id.recyclerView);
        String title = "关于规范互联网复诊处方开具的通知";
        // readflag marks an unread notice in the platform notice list.
        assertEquals(View.VISIBLE, rowOf(notices, title).findViewById(R.id.readflag).getVisibility());
        Program.tapRow(notices, title);
        SysNoticeWebDetailAty notice = Program.next(plate);
        assertTrue(Program.texts(notice), Program.texts(notice).contains(title + "\n发布时间：2024-04-20 10:00:00\n发布人：医务部"));
        Program.back(plate, notice);
        Program.back(more, plate);
        assertEquals(View.INVISIBLE, rowOf(list, "平台公告").findViewById(R.id.redpoint).getVisibility());
    }

    @Test
    public void inboxCountsUnreadAndOpensTheChatWhereTheDoctorReplies() throws Exception {
        MainActivity main = Program.login();
        patientWrites("pt2002", "李娜", "2002", "3001", "医生您好，我这两天空腹血糖有点高");
        patientWrites("pt2002", "李娜", "2002", "3001", "大概8.5左右");
        String li = row(inbox(main), "李娜");
        // The first cell is the unread count (2 after two messages) and the last is the latest
        // message text.
        assertTrue(li, li.startsWith("2 | ") && li.endsWith(" | 大概8.5左右"));
        // The bottom-bar badge shows there are unread consultations.
        assertEquals(View.VISIBLE, main.findViewById(R.id.unread_consult_number).getVisibility());

        View tab = main.getSupportFragmentManager().findFragmentByTag("consult").getView();
        Program.tapRow(tab.findViewById(R.id.data_xlv), "李娜");
        ChatActivity chat = Program.next(main);
        assertTrue(Program.texts(chat), Program.texts(chat).contains("大概8.5左右"));
        Program.type(chat, R.id.chat_input, "请把最近一周的血糖记录发给我");
        Program.click(chat, R.id.chat_send);
        // In the Hyphenate SDK the last argument false asks for the existing conversation without
        // creating one.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("pt2002", com.hyphenate.chat.EMConversation.EMConversationType.Chat, false).getLastMessage();
        assertEquals("请把最近一周的血糖记录发给我", ((EMTextMessageBody) sent.getBody()).getMessage());
        // String.valueOf compares the mid whether the ext stores it as a number or as text.
        assertEquals("2002", String.valueOf(sent.ext().get("mid")));

        // a picture from the album: the storage permission is asked, allowed, then the picker answers
        Program.click(chat, R.id.chat_more);
        Program.tap(chat, "相册");
        // The first opened screen is the permission dialog and is discarded; the picker comes only
        // after the grant.
        Program.opened(chat); // the system's permission dialog
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        shadowOf(chat.getApplication()).grantPermissions(asked.requestedPermissions);
        // new int[n] is filled with zeros, and PERMISSION_GRANTED is 0, so every requested
        // permission reports as granted.
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Intent pick = Program.opened(chat);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(chat.getCacheDir(), "sugar.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 60x40 PNG is written so the picker result points at a file whose length can
            // be compared.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Program.settle();
        // Only the 3 latest messages are fetched: the patient's "大概8.5左右", the doctor's text, and
        // the picture at index 2.
        List<EMMessage> history = EMClient.getInstance().chatManager().fetchHistoryMessages("pt2002", EMConversation.EMConversationType.Chat, 3, "").getData();
        assertEquals("大概8.5左右", ((EMTextMessageBody) history.get(0).getBody()).getMessage());
        assertEquals(EMMessage.Type.IMAGE, history.get(2).getType());
        // Equal file lengths show the image message points at a file with the picked photo's size.
        assertEquals(photo.length(), new File(((EMImageMessageBody) history.get(2).getBody()).getLocalUri().getPath()).length());
        assertEquals("2002", String.valueOf(history.get(2).ext().get("mid")));

        Program.back(main, chat);
        li = row(inbox(main), "李娜");
        // After returning, the row shows "[图片]" (picture) as the last message, and the unread
        // count of 2 is gone.
        assertTrue(li, li.endsWith("[图片]") && !li.startsWith("2 | "));

        // reopened, the chat shows what was received and sent, the picture last
        Program.tapRow(main.getSupportFragmentManager().findFragmentByTag("consult").getView().findViewById(R.id.data_xlv), "李娜");
        ChatActivity again = Program.next(main);
        View list = again.findViewById(R.id.chat_message_list);
        String rows = Program.rows(list).toString();
        assertTrue(rows, rows.contains("大概8.5左右") && rows.contains("请把最近一周的血糖记录发给我"));
        List<View> views = Program.rowViews(list);
        ImageView picture = views.get(views.size() - 1).findViewById(R.id.chat_row_image);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // the file is drawn, not the placeholder
        Program.waitFor(() -> picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() == -1);

        // tapped, the picture opens in the viewer, and "view original" loads the file the backend names for it
        picture.performClick();
        ImageListActivity viewer = Program.next(again);
        // "1 / 1": the viewer holds exactly the one picture of this chat.
        assertEquals("1 / 1", Program.text(viewer, R.id.tv_num));
        Program.click(viewer, R.id.tv_look);
        // The view-original button hides itself once the original has loaded, so the test polls
        // for GONE.
        Program.waitFor(() -> viewer.findViewById(R.id.tv_look).getVisibility() == View.GONE);
        Program.back(again, viewer);
        Program.back(main, again);
    }

    @Test
    public void aPatientWhoUnfollowedIsOfferedAnInvitationInsteadOfTheChat() {
        MainActivity main = Program.login();
        patientWrites("pt2004", "陈强", "2004", "3003", "医生，我还想再问一下");
        // The row call asserts the patient is listed with the "(已注销)" (account closed) suffix.
        row(inbox(main), "陈强(已注销)"); // he closed his account
        View tab = main.getSupportFragmentManager().findFragmentByTag("consult").getView();
        Program.tapRow(tab.findViewById(R.id.data_xlv), "陈强(已注销)");
        // No activity starts; a dialog offering the invitation appears instead.
        assertEquals(null, Program.opened(main));
        Program.tapDialog("确定");
        // Confirming sends the invitation, reported by the "发送成功" (sent) toast.
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQuickReplyIsSentFromTheChatAndAMessageForwardedToAnotherPatient() {
        MainActivity main = Program.login();
        patientWrites("pt2001", "张伟", "2001", "3000", "林医生，药快吃完了");
        patientWrites("pt2002", "李娜", "2002", "3001", "这是我上周的化验单结果");
        inbox(main);
        Program.tapRow(main.getSupportFragmentManager().findFragmentByTag("consult").getView().findViewById(R.id.data_xlv), "李娜");
        ChatActivity chat = Program.next(main);
        Program.click(chat, R.id.chat_more);
        Program.tap(chat, "快捷回复");
        QuickReplyListActivity replies = Program.next(chat);
        String reply = "您好，请详细描述一下您的症状和持续时间。";
        // Quick replies are listed with a number prefix, "1、" for the first.
        Program.tapRow(replies.findViewById(R.id.data_xlv), "1、" + reply);
        // Returning with the result only fills the chat input; sending is a separate click.
        Program.result(chat, replies);
        assertEquals(reply, Program.text(chat, R.id.chat_input));
        Program.click(chat, R.id.chat_send);
        assertTrue(Program.rows(chat.findViewById(R.id.chat_message_list)).toString().contains(reply));

        // the patient's message, long pressed, is forwarded to 张伟
        rowOf(chat.findViewById(R.id.chat_message_list), "这是我上周的化验单结果").performLongClick();
        // Long pressing opens a menu, not an activity, so 转发 (forward) is tapped by its text
        // alone.
        Program.tap("转发");
        ForwardMessageActivity forward = Program.next(chat);
        Program.tapRow(forward.findViewById(R.id.pick_contact_list), "张伟");
        // The confirmation dialog uses the system "OK" string, read from resources rather than
        // hard-coded.
        Program.tapDialog(forward.getString(android.R.string.ok));
        ChatActivity zhang = Program.next(forward);
        assertTrue(Program.rows(zhang.findViewById(R.id.chat_message_list)).toString().contains("这是我上周的化验单结果"));
        // The forwarded copy becomes the last message of 张伟's conversation, with the original
        // text.
        EMMessage last = EMClient.getInstance().chatManager().getConversation("pt2001", EMConversation.EMConversationType.Chat, false).getLastMessage();
        assertEquals("这是我上周的化验单结果", ((EMTextMessageBody) last.getBody()).getMessage());
    }

    @Test
    public void pinningAChatPutsItFirstInTheInbox() {
        MainActivity main = Program.login();
        patientWrites("pt2001", "张伟", "2001", "3000", "林医生，药快吃完了");
        patientWrites("pt2003", "王芳", "2003", "3002", "最近还是睡不好");
        // Before pinning, 王芳 is first because her message came last.
        assertTrue(inbox(main).get(0).contains(" | 王芳 | "));
        View tab = main.getSupportFragmentManager().findFragmentByTag("consult").getView();
        Program.tapRow(tab.findViewById(R.id.data_xlv), "张伟");
        ChatActivity chat = Program.next(main);
        Program.click(chat, R.id.view_right);
        Program.tap(Program.popup(), "沟通设置");
        CommunicateSetActivity settings = Program.next(chat);
        // s_01 is the pin switch on the chat settings screen.
        Program.click(settings, R.id.s_01);
        Program.back(chat, settings);
        Program.back(main, chat);
        // After pinning, 张伟 leads the inbox although 王芳's message is newer.
        assertTrue(inbox(main).toString(), inbox(main).get(0).contains(" | 张伟 | "));
    }

    @Test
    public void quickRepliesAreAddedAndDeleted() {
        MainActivity main = Program.login();
        Program.click(main, R.id.quickReply);
        NewQuickReplyListActivity replies = Program.next(main);
        View list = replies.findViewById(R.id.data_xlv);
        assertTrue(Program.rows(list).toString(), Program.rows(list).get(0).contains("您好，请详细描述一下您的症状和持续时间。"));

        Program.click(replies, R.id.tv_add);
        InputActivity input = Program.next(replies);
        Program.type(input, R.id.et_input_multi, "检查结果出来后请拍照发给我。");
        Program.click(input, R.id.tv_confirm);
        Program.result(replies, input);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        List<String> rows = Program.rows(list);
        // A new quick reply is appended as the last row.
        assertTrue(rows.toString(), rows.get(rows.size() - 1).contains("检查结果出来后请拍照发给我。"));

        // edit mode: deleting needs a selection, then a confirmation
        Program.click(replies, R.id.view_right);
        Program.click(replies, R.id.tv_del);
        // Deleting with nothing selected only shows "请选择至少一项" (select at least one).
        assertEquals("请选择至少一项", ShadowToast.getTextOfLatestToast());
        Program.tapRow(list, "检查结果出来后请拍照发给我。");
        Program.click(replies, R.id.tv_del);
        // The confirmation popup's tv_item_ok carries out the delete.
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!Program.rows(list).toString().contains("检查结果出来后请拍照发给我。"));
    }

    @Test
    public void consultationSettingsKeepTheirSwitchesAndTheWelcomeText() {
        MainActivity main = Program.login();
        // The grid of functions lives in the fragment tagged "self"; its 更多 (more) tile opens the
        // full list.
        View grid = main.getSupportFragmentManager().findFragmentByTag("self").getView().findViewById(R.id.main_recyclerview);
        Program.tapRow(grid, "更多");
        MoreFunctionActivity more = Program.next(main);
        Program.tap(more, "通用设置");
        CommonSettingsActivity settings = Program.next(more);
        // The switch starts on: its image was created from sw_right.
        assertEquals(R.drawable.sw_right, org.robolectric.Shadows.shadowOf(
                ((android.widget.ImageView) settings.findViewById(R.id.iv_sw)).getDrawable()).getCreatedFromResId());
        Program.click(settings, R.id.s_06);
        // Finishing and reopening the settings shows the switch state was stored, not just
        // redrawn.
        settings.finish();
        Program.tap(more, "通用设置");
        CommonSettingsActivity again = Program.next(more);
        // After the click the reopened screen shows sw_left, the switch off.
        assertEquals(R.drawable.sw_left, org.robolectric.Shadows.shadowOf(
                ((android.widget.ImageView) again.findViewById(R.id.iv_sw)).getDrawable()).getCreatedFromResId());

        Program.click(again, R.id.s_05);
        WelcomInputActivity welcome = Program.next(again);
        // view_right is clicked before typing the welcome text.
        Program.click(welcome, R.id.view_right);
        Program.type(welcome, R.id.et_input_multi, "您好，我是林医生，门诊时间为周二、周四上午。");
        Program.click(welcome, R.id.tv_confirm);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Program.click(again, R.id.s_05);
        WelcomInputActivity reopened = Program.next(again);
        // The reopened editor shows the saved text, so the welcome text persists across screens.
        assertEquals("您好，我是林医生，门诊时间为周二、周四上午。", Program.text(reopened, R.id.tv_input_multi));
    }

    @Test
    public void thanksAndReviewsAreCountedAndListed() {
        MainActivity main = Program.login();
        // view_04 opens the fragment tagged "me", whose line3 leads to thanks and reviews.
        Program.click(main, R.id.view_04);
        main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.line3).performClick();
        Program.settle();
        HeartandPatientInviteAty hearts = Program.next(main);
        // Each of the three counters shows 1 for this account.
        assertEquals("1", Program.text(hearts, R.id.tv_num_1));
        assertEquals("1", Program.text(hearts, R.id.tv_num_2));
        assertEquals("1", Program.text(hearts, R.id.tv_num_3));
        String thanks = String.join("\n", Program.rows(hearts.findViewById(R.id.data_xlv)));
        assertTrue(thanks, thanks.contains("李娜 | 心意 | 赠送时间：2024-05-03 09:12:00") && thanks.contains("张伟 | 锦旗"));

        // reviews; one came with a reward, shown on a tap
        Program.click(hearts, R.id.linereply);
        View reviews = hearts.findViewById(R.id.data_xlv);
        assertTrue(Program.rows(reviews).toString(), Program.rows(reviews).toString().contains("王芳 | 回复很及时。"));
        Program.tap(rowOf(reviews, "张伟"), "+20");
        // Tapping "+20" in 张伟's review opens a popup about the reward of 20.
        assertTrue(Program.texts(Program.popup()), Program.texts(Program.popup()).contains("恭喜您，收到20时长"));
    }
}
