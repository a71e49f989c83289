/*
 * Exercises questionnaires under Robolectric on a 2000 dp tall screen: building one from a new
 * question and a bank question, copying one, setting a default, deleting, the input checks,
 * sending into chats and reading answers. Screens are opened by taps and taken with Program.next.
 * A frame is run after a screen opens, so list rows exist as child views before they are read or
 * filled. Sends are checked by toast and by the last message of the EMClient conversation.
 * BWApplication.selectUserHm is static and shared across screens, so the test that needs no chosen
 * patient clears it first.
 */
package com.elrivia.be.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.be.BWApplication;
import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.common.ChoosePatientActivity;
import com.elrivia.be.act.question.AddQuestionAty;
import com.elrivia.be.act.question.AddQuestionTypeAty;
import com.elrivia.be.act.question.CompletedQuestionDetailAty;
import com.elrivia.be.act.question.EditProblemAty;
import com.elrivia.be.act.question.EditQuestionDetailAty;
import com.elrivia.be.act.question.QesSendHisAty;
import com.elrivia.be.act.question.QesSendHisUserListAty;
import com.elrivia.be.act.question.QuestionBankAty;
import com.elrivia.be.act.question.QuestionListAty;
import com.elrivia.be.act.question.UseExistQuestionAty;
import com.elrivia.be.act.question.UserCompleteQuestionListAty;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Build questionnaires, send them to patients and read the answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class QuestionnairesTest {

    /** Opens the questionnaire list from the home page's function grid. */
    static QuestionListAty openList() {
        // Logs in and taps the grid entry by its text. The frames before and after let the home
        // grid, then the list, lay out.
        MainActivity main = Program.login();
        Program.frame();
        Program.tap(main, "调查问卷");
        QuestionListAty list = Program.next(main);
        Program.frame();
        return list;
    }

    /**
     * Clicks addone once per value, then fills inputs from the top of the list, so value i goes
     * into child row i, not into the rows just added. A second call therefore rewrites earlier
     * rows: options("清淡") followed by options("") leaves two rows with the first one emptied.
     * ListView only has children for rows laid out on screen.
     */
    static void options(EditProblemAty problem, String... values) {
        for (String ignored : values) {
            Program.click(problem, R.id.addone);
        }
        // A frame lets the list create the added rows before getChildAt reads them.
        Program.frame();
        ListView list = problem.findViewById(R.id.listview);
        for (int i = 0; i < values.length; i++) {
            ((EditText) list.getChildAt(i).findViewById(R.id.input)).setText(values[i]);
        }
    }

    @Test
    public void buildsAQuestionnaireOfANewQuestionAndOneFromTheBank() {
        QuestionListAty list = openList();
        Program.click(list, R.id.add);
        // The popup's cancel starts a blank questionnaire; its sure, used in the next test, opens
        // an existing one to copy.
        Program.popup().findViewById(R.id.cancel).performClick();
        AddQuestionAty add = Program.next(list);
        Program.click(add, R.id.addtype);
        AddQuestionTypeAty category = Program.next(add);

        Program.click(category, R.id.line2);
        EditProblemAty problem = Program.next(category);
        Program.type(problem, R.id.input_title, "您平时锻炼吗？");
        options(problem, "经常", "很少");
        Program.click(problem, R.id.sure);
        // The editor is awaited until it finishes, so the category screen is returned to only
        // after the question is saved.
        Program.waitFor(problem::isFinishing);
        Program.back(category, problem);

        // the bank's 男科 tab lists its questions only
        Program.click(category, R.id.right_tv);
        // The confirm popup's sure opens the question bank.
        Program.popup().findViewById(R.id.sure).performClick();
        QuestionBankAty bank = Program.next(category);
        Program.click(bank, R.id.tab2);
        Program.frame();
        // After tab2 is chosen, no question containing 月经 may show.
        assertFalse(Program.texts(bank).contains("月经"));
        Program.tap(bank, "您是否有夜尿增多的情况？");
        Program.click(bank, R.id.sure);
        Program.back(category, bank);
        Program.frame();
        // The bank question is numbered after the one written by hand, shown as "2、" before its
        // text.
        assertTrue(Program.texts(category).contains("2、您是否有夜尿增多的情况？"));

        Program.type(category, R.id.input_title, "运动与睡眠");
        Program.click(category, R.id.sure);
        Program.back(add, category);
        Program.type(add, R.id.input_title, "生活习惯问卷");
        Program.click(add, R.id.sure);
        // Saving finishes the add screen, which starts the list again; that list is taken from
        // add.
        Program.waitFor(add::isFinishing);
        QuestionListAty saved = Program.next(add);
        Program.frame();
        assertTrue(Program.texts(saved).contains("生活习惯问卷"));

        Program.tap(saved, "生活习惯问卷");
        EditQuestionDetailAty detail = Program.next(saved);
        Program.frame();
        String shown = Program.texts(detail);
        assertTrue(shown, shown.contains("运动与睡眠") && shown.contains("您平时锻炼吗？")
                && shown.contains("您是否有夜尿增多的情况？"));
    }

    @Test
    public void copiesAnExistingQuestionnaireMakesItTheDefaultAndDeletesIt() {
        QuestionListAty list = openList();
        Program.click(list, R.id.add);
        Program.popup().findViewById(R.id.sure).performClick();
        UseExistQuestionAty exist = Program.next(list);
        Program.frame();
        Program.tap(exist, "高血压患者随访问卷");
        AddQuestionAty copy = Program.next(exist);
        Program.frame();
        // the copy keeps the categories and starts untitled
        assertEquals("", Program.text(copy, R.id.input_title));
        assertTrue(Program.texts(copy).contains("用药情况"));
        Program.type(copy, R.id.input_title, "我的高血压问卷");
        Program.click(copy, R.id.sure);
        Program.waitFor(copy::isFinishing);
        QuestionListAty saved = Program.next(copy);
        Program.frame();

        ListView rows = saved.findViewById(R.id.listview);
        // tv_default marks a questionnaire as default. Its text turns to 默认问卷, while the
        // original's row shows 设为默认.
        row(rows, "我的高血压问卷").findViewById(R.id.tv_default).performClick();
        Program.frame();
        // The row is searched again after the frame rather than kept from before the click.
        assertEquals("默认问卷", ((TextView) row(rows, "我的高血压问卷").findViewById(R.id.tv_default)).getText());
        assertEquals("设为默认", ((TextView) row(rows, "高血压患者随访问卷").findViewById(R.id.tv_default)).getText());

        Program.tap(saved, "我的高血压问卷");
        EditQuestionDetailAty detail = Program.next(saved);
        Program.frame();
        Program.click(detail, R.id.view_right);
        AddQuestionAty edit = Program.next(detail);
        // view_right on the detail opened the editor; its right_tv deletes once the popup's
        // tv_item_ok confirms.
        Program.click(edit, R.id.right_tv);
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        // No toast is checked here; the test waits until edit starts its next activity, the
        // refreshed list.
        Program.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        QuestionListAty after = Program.next(edit);
        Program.frame();
        assertFalse(Program.texts(after).contains("我的高血压问卷"));
    }

    /**
     * Scans only the list's current child views, so a row not laid out is not found. A missing
     * label throws AssertionError naming it.
     */
    static View row(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Program.find(list.getChildAt(i), label) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + label);
    }

    @Test
    public void aQuestionNeedsTextAndTwoFilledOptionsAndAQuestionnaireANameAndCategoryName() {
        Program.login();
        EditProblemAty problem = Program.start(EditProblemAty.class);
        // Checks fire in a fixed order, each seen only once the earlier one passes: question text,
        // then at least two options, then no empty option name.
        Program.click(problem, R.id.sure);
        assertEquals("请输入问题名称", ShadowToast.getTextOfLatestToast());
        Program.type(problem, R.id.input_title, "您的饮食口味？");
        options(problem, "清淡");
        Program.click(problem, R.id.sure);
        assertEquals("请选择至少两个选项", ShadowToast.getTextOfLatestToast());
        // Adds a second row but, filling from the top, empties the first, so both options are
        // blank and the name check fires.
        options(problem, "");
        Program.click(problem, R.id.sure);
        assertEquals("请输入选项名称", ShadowToast.getTextOfLatestToast());
        assertFalse(problem.isFinishing());
        // a free answer has no options
        Program.click(problem, R.id.tab_ask);
        // With a free answer selected, the same question saves without options and the editor
        // finishes.
        Program.click(problem, R.id.sure);
        Program.waitFor(problem::isFinishing);

        AddQuestionTypeAty category = Program.start(AddQuestionTypeAty.class);
        Program.click(category, R.id.sure);
        // A category needs a name, and so does the questionnaire below; both screens are started
        // directly.
        assertEquals("请输入题目分类名称", ShadowToast.getTextOfLatestToast());
        AddQuestionAty add = Program.start(AddQuestionAty.class);
        Program.click(add, R.id.sure);
        assertEquals("请输入问卷名称", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void sendsAQuestionnaireIntoAChatAndReadsTheAnswersSent() {
        QuestionListAty list = openList();
        // ChatActivity's menu opens the existing questionnaires to send to its patient (王芳, 2003)
        UseExistQuestionAty exist = Program.start(UseExistQuestionAty.class,
                new Intent().putExtra("mid", 2003).putExtra("isSend", true));
        Program.frame();
        Program.tap(exist, "高血压患者随访问卷");
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.waitFor(exist::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // The sent card is checked in the patient's chat; for member 2003 the conversation id here
        // is pt2003. The last message's ext holds the questionnaire name and is_charge.
        EMConversation chat = EMClient.getInstance().chatManager().getConversation("pt2003",
                EMConversation.EMConversationType.Chat, false);
        assertEquals("高血压患者随访问卷", chat.getLastMessage().ext().get("questionnaireName"));
        assertEquals(false, chat.getLastMessage().ext().get("is_charge"));
        // 李娜 (2002) pays for her consultations: her card says so
        exist = Program.start(UseExistQuestionAty.class, new Intent().putExtra("mid", 2002).putExtra("isSend", true));
        Program.frame();
        Program.tap(exist, "高血压患者随访问卷");
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.waitFor(exist::isFinishing);
        // is_charge is true for this paying patient and false for the one above.
        assertEquals(true, EMClient.getInstance().chatManager().getConversation("pt2002",
                EMConversation.EMConversationType.Chat, false).getLastMessage().ext().get("is_charge"));

        // view_right on the list opens the send history. Tapping a questionnaire there lists the
        // patients it went to.
        Program.click(list, R.id.view_right);
        QesSendHisAty history = Program.next(list);
        Program.frame();
        Program.tap(history, "高血压患者随访问卷");
        QesSendHisUserListAty patients = Program.next(history);
        Program.frame();
        String shown = Program.texts(patients);
        assertTrue(shown, shown.contains("王芳") && shown.contains("张伟") && shown.contains("已填写"));
        Program.tap(patients, "李娜");
        // A patient who has not answered gives a toast instead of opening answers.
        assertEquals("患者暂未填写问卷哦~", ShadowToast.getTextOfLatestToast());
        // filter: filled in only
        Program.click(patients, R.id.right_tv);
        // tv2 picks the filled-in filter, and tv_done applies it.
        Program.popup().findViewById(R.id.tv2).performClick();
        Program.popup().findViewById(R.id.tv_done).performClick();
        Program.frame();
        shown = Program.texts(patients);
        assertTrue(shown, shown.contains("张伟") && !shown.contains("王芳") && !shown.contains("李娜"));

        // the patient's record page lists his questionnaires; the answers are scored
        UserCompleteQuestionListAty mine = Program.start(UserCompleteQuestionListAty.class,
                new Intent().putExtra("memberId", 2001));
        // memberId opens one patient's completed questionnaires.
        Program.frame();
        Program.tap(mine, "高血压患者随访问卷");
        CompletedQuestionDetailAty answers = Program.next(mine);
        Program.frame();
        shown = Program.texts(answers);
        // Scored answers show the total, a per-question score and the conclusion text. A
        // multi-choice answer shows each choice on its own line.
        assertTrue(shown, shown.contains("得分结论(总分9分)") && shown.contains("5分")
                && shown.contains("需要关注，请按时复诊") && shown.contains("头晕\n乏力"));
    }

    @Test
    public void sendingFromTheDetailNeedsAPatient() {
        QuestionListAty list = openList();
        BWApplication.selectUserHm.clear(); // no patient chosen yet (the choice is kept app-wide)
        Program.tap(list, "高血压患者随访问卷");
        EditQuestionDetailAty detail = Program.next(list);
        Program.click(detail, R.id.send);
        ChoosePatientActivity choose = Program.next(detail);
        Program.frame();
        // Confirming with nobody picked brings back an empty choice. The send then fails, and the
        // detail stays open.
        Program.click(choose, R.id.tv_confirm);
        Program.result(detail, choose);
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        Program.click(detail, R.id.send);
        choose = Program.next(detail);
        Program.frame();
        Program.tap("李娜");
        Program.click(choose, R.id.tv_confirm);
        Program.result(detail, choose);
        // With a patient picked, the send goes through and the detail finishes.
        Program.waitFor(detail::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }
}
