/*
 * Drives the patients tab end to end under Robolectric on a tall 400x2000 dp screen: listing,
 * search, following, the new-patient marker, groups, the patient record with remarks, notes and
 * check reports, group messages and SMS invitations. Each test starts from Program.login() and
 * moves screen by screen. A click opens a screen, and Program.next takes the activity it started.
 * Program.back is given the screen beneath first and the screen left second, so steps must follow
 * screen order. Lists are read as rows joined into one string. Toast checks read only the latest
 * toast, so each one directly follows the action that raised it.
 */
package com.elrivia.be.jobs;

import android.app.Activity;
import android.view.View;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.common.ChoosePatientActivity;
import com.elrivia.be.act.patient.LabelAddActivity;
import com.elrivia.be.act.patient.LabelEditActivity;
import com.elrivia.be.act.patient.PatientGroupActivity;
import com.elrivia.be.act.patient.LabelListActivity;
import com.elrivia.be.act.common.InputActivity;
import com.elrivia.be.act.genetest.RecommendListAty;
import com.elrivia.be.act.patient.ChooseReceiverActivity;
import com.elrivia.be.act.patient.GroupMsgListActivity;
import com.elrivia.be.act.index.DoctorDetailActivity;
import com.elrivia.be.act.index.InviteContactsActivity;
import com.elrivia.be.act.index.PatientInviteActivity;
import com.elrivia.be.act.patient.NewPatientActivity;
import com.elrivia.be.act.patient.SendGroupMsgActivity;
import com.elrivia.be.act.patient.PatientDetailActivity;
import com.elrivia.be.act.patient.PatientInfoActivity;
import com.elrivia.be.act.patient.PatientRecordAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The patients tab and what it leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PatientsTest {

    /** Logs in and opens the patients tab; returns the tab's view. */
    static View patientsTab(MainActivity main) {
        // Takes a main activity that is already logged in; nothing here logs in. Clicking view_03
        // switches tabs, and the list is read from the fragment tagged "msg". If no fragment has
        // that tag, findFragmentByTag returns null and getView throws.
        Program.click(main, R.id.view_03);
        return main.getSupportFragmentManager().findFragmentByTag("msg").getView();
    }

    /**
     * Joins the list's rows with newlines, so a test can search the whole list as one string and
     * print all of it as the assertion message.
     */
    static String rows(View root, int list) {
        return String.join("\n", Program.rows(root.findViewById(list)));
    }

    @Test
    public void patientsTabListsSearchesAndShowsNewPatients() {
        MainActivity main = Program.login();
        View tab = patientsTab(main);
        String all = rows(tab, R.id.data_xlv);
        assertTrue(all, all.contains("张伟") && all.contains("李娜") && all.contains("王芳"));

        // search by name
        ((android.widget.EditText) tab.findViewById(R.id.et_search)).setText("李");
        // The filter runs on the tv_search click, and settle is called before the rows are read so
        // the reloaded list is what gets checked.
        tab.findViewById(R.id.tv_search).performClick();
        Program.settle();
        String found = rows(tab, R.id.data_xlv);
        // A name filter is shown by the matching patient being present and a non-matching one
        // being absent.
        assertTrue(found, found.contains("李娜") && !found.contains("张伟"));

        // following a patient is kept by the server (the list reloaded shows it)
        ConsultTest.rowOf(tab.findViewById(R.id.data_xlv), "李娜").findViewById(R.id.iv_collected).performClick();
        // settle lets the follow request finish before tv_search reloads the rows that are checked
        // next.
        Program.settle();
        tab.findViewById(R.id.tv_search).performClick();
        Program.settle();
        android.widget.ImageView star = ConsultTest.rowOf(tab.findViewById(R.id.data_xlv), "李娜").findViewById(R.id.iv_collected);
        // Compares the resource the drawable was created from through its Robolectric shadow,
        // since a Drawable does not expose which resource it came from.
        assertEquals(R.drawable.ic_collected, org.robolectric.Shadows.shadowOf(star.getDrawable()).getCreatedFromResId());

        // the dot for new patients, and the new-patient list (newest first) clears it
        assertEquals(View.VISIBLE, tab.findViewById(R.id.mid_func_dot_iv).getVisibility());
        // mid_func_left_ll opens the new-patient list.
        tab.findViewById(R.id.mid_func_left_ll).performClick();
        Program.settle();
        NewPatientActivity fresh = Program.next(main);
        String news = rows(fresh.getWindow().getDecorView(), R.id.data_xlv);
        // Both names must appear, the newer one first. If the later name were missing, its indexOf
        // would be -1 and the comparison would fail, so a list holding only one of them cannot
        // pass.
        assertTrue(news, news.indexOf("赵敏") >= 0 && news.indexOf("赵敏") < news.indexOf("张伟"));
        Program.back(main, fresh);
        // onResume is called by hand after returning, so the tab refreshes its state before the
        // dot is read again.
        main.getSupportFragmentManager().findFragmentByTag("msg").onResume();
        Program.settle();
        assertEquals(View.GONE, tab.findViewById(R.id.mid_func_dot_iv).getVisibility());
    }

    @Test
    public void groupsAreCreatedWithChosenPatientsAndNeedAName() {
        MainActivity main = Program.login();
        View tab = patientsTab(main);
        LabelListActivity labels = labels(main, tab);
        // Group rows show the name, two spaces, then the member count in parentheses; a group of
        // two reads "高血压随访  (2人)".
        assertTrue(Program.texts(labels), Program.texts(labels).contains("高血压随访  (2人)"));

        Program.click(labels, R.id.tv_confirm);
        LabelAddActivity add = Program.next(labels);
        // right_tv saves; with the name left empty the save must be refused with the empty-name
        // toast.
        Program.click(add, R.id.right_tv);
        assertEquals("分组名称不能为空", ShadowToast.getTextOfLatestToast());

        saveGroup(add, "失眠随访");
        // A successful save finishes the add screen.
        assertTrue(add.isFinishing());

        Program.back(labels, add);
        // The new group holds the single patient saveGroup puts in it, so its count reads (1人).
        assertTrue(Program.texts(labels), Program.texts(labels).contains("失眠随访  (1人)"));

        // the same name again is refused by the server
        Program.click(labels, R.id.tv_confirm);
        LabelAddActivity again = Program.next(labels);
        Program.type(again, R.id.et_name, "失眠随访");
        Program.click(again, R.id.right_tv);
        // A duplicate name is refused, and the add screen stays open instead of finishing.
        assertEquals("分组名称已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(!again.isFinishing());
        Program.back(labels, again);
        // Both the list and the add screen are closed before the record is opened from the tab
        // again.
        Program.back(main, labels);

        // the patient's own groups, set from the record
        PatientGroupActivity groups = groups(main, "王芳");
        // Selecting the row by its label, count included, picks that group for the patient before
        // confirming.
        Program.tapRow(groups.findViewById(R.id.data_xlv), "糖尿病  (1人)");
        Program.click(groups, R.id.tv_confirm);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Program.back(main, groups);
        String found = search(main, tab);
        // Search rows show the name, " | ", and the patient's groups joined by commas. Here that
        // is the group just picked plus the one saveGroup added.
        assertTrue(found, found.contains("王芳 | 糖尿病,失眠随访"));

        // deleting a group
        LabelListActivity list = labels(main, tab);
        Program.tapRow(list.findViewById(R.id.data_xlv), "失眠随访  (1人)");
        LabelEditActivity edit = Program.next(list);
        Program.click(edit, R.id.tv_del);
        // Deleting asks for confirmation in a popup; tv_item_ok confirms, and settle waits for the
        // outcome before the toast is read.
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        Program.back(list, edit);
        // Only the name is checked, without the count, so the test proves the row is gone whatever
        // its member count was.
        assertTrue(!Program.texts(list).contains("失眠随访"));
    }

    @Test
    public void aPatientsGroupsPreselectOnlyTheGroupsHeIsIn() {
        MainActivity main = Program.login();
        View tab = patientsTab(main);
        // a group "随访": its name ends 李娜's group "高血压随访"
        LabelListActivity labels = labels(main, tab);
        Program.click(labels, R.id.tv_confirm);
        LabelAddActivity add = Program.next(labels);
        // saveGroup puts a different patient in the new group, so the patient examined below is
        // never one of its members.
        saveGroup(add, "随访");
        Program.back(labels, add);
        Program.back(main, labels);

        // 李娜's groups, confirmed as they open, stay hers
        PatientGroupActivity groups = groups(main, "李娜");
        Program.click(groups, R.id.tv_confirm);
        Program.back(main, groups);
        String found = search(main, tab);
        // The trailing " | " marks where the groups field ends. The check fails if the group whose
        // name is a suffix had been added after the patient's two groups.
        assertTrue(found, found.contains("李娜 | 高血压随访,糖尿病 | "));
    }

    /** Opens the group list from the patients tab. */
    private static LabelListActivity labels(MainActivity main, View tab) {
        // mid_func_mid_ll is the tab's entry to the group list.
        tab.findViewById(R.id.mid_func_mid_ll).performClick();
        Program.settle();
        return Program.next(main);
    }

    /** Names the new group on its open add screen, puts 王芳 in it and saves it. */
    private static void saveGroup(LabelAddActivity add, String name) {
        Program.type(add, R.id.et_name, name);
        // tv_empty_bottom_tip opens the patient chooser. Its choice is brought back to the add
        // screen with Program.result before right_tv saves.
        Program.click(add, R.id.tv_empty_bottom_tip);
        ChoosePatientActivity choose = Program.next(add);
        Program.tapRow(choose.findViewById(R.id.lv_patient), "王芳");
        Program.click(choose, R.id.tv_confirm);
        Program.result(add, choose);
        Program.click(add, R.id.right_tv);
        // Every caller relies on this check, so a refused save fails at once and the assertion
        // shows the toast that was actually raised.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    /** Opens a patient's groups from the record. */
    private static PatientGroupActivity groups(MainActivity main, String name) {
        PatientDetailActivity detail = detail(main, name);
        // tab1 in the record's head opens the patient's groups.
        head(detail).findViewById(R.id.tab1).performClick();
        Program.settle();
        return Program.next(detail);
    }

    /** The patients tab's rows after a fresh search. */
    private static String search(MainActivity main, View tab) {
        // The returned view is thrown away; this call only switches back to the patients tab. The
        // caller's own tab view is then searched, so callers must pass the view patientsTab gave
        // them earlier.
        patientsTab(main);
        tab.findViewById(R.id.tv_search).performClick();
        Program.settle();
        return rows(tab, R.id.data_xlv);
    }

    /** Opens a patient's record from the patients tab. */
    static PatientDetailActivity detail(MainActivity main, String name) {
        View tab = patientsTab(main);
        Program.tapRow(tab.findViewById(R.id.data_xlv), name);
        return Program.next(main);
    }

    /** The record's head (profile and shortcuts), the first row of its list. */
    static View head(PatientDetailActivity detail) {
        // Looked up anew on every call, so it reflects the list as it is now; after a remark is
        // saved, the new name is seen here.
        return Program.rowViews(detail.findViewById(R.id.data_xlv)).get(0);
    }

    @Test
    public void recordShowsProfileTakesARemarkAndANewTreatmentNote() {
        MainActivity main = Program.login();
        PatientDetailActivity detail = detail(main, "张伟");
        String record = rows(detail.getWindow().getDecorView(), R.id.data_xlv);
        // Record rows join name, age and phone with " | ", and the list also carries other record
        // entries.
        assertTrue(record, record.contains("张伟 | 58岁 | 13611112001") && record.contains("青霉素")
                && record.contains("西药处方"));

        // ll_user in the head opens the profile. There, et_note opens the single-line input screen
        // for the remark.
        head(detail).findViewById(R.id.ll_user).performClick();
        PatientInfoActivity info = Program.next(detail);
        Program.click(info, R.id.et_note);
        InputActivity input = Program.next(info);
        Program.type(input, R.id.et_input_single, "张伟（高血压复诊）");
        Program.click(input, R.id.tv_confirm);
        // The input screen's result is handed back to the profile, whose save raises the change
        // toast checked next.
        Program.result(info, input);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        Program.back(detail, info);
        // Once saved, the head's name field shows the remark in place of the name.
        assertEquals("张伟（高血压复诊）", ((android.widget.TextView) head(detail).findViewById(R.id.tv_name)).getText().toString());

        Program.click(detail, R.id.tv_bottom_mid);
        PatientRecordAddActivity add = Program.next(detail);
        Program.click(add, R.id.public_bottom_tv);
        // A note with no content is refused before anything is added.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        Program.type(add, R.id.et_input, "血压控制平稳，继续原方案。");
        Program.click(add, R.id.public_bottom_tv);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        Program.back(detail, add);
        String after = rows(detail.getWindow().getDecorView(), R.id.data_xlv);
        // The new note is listed under today's date, formatted yyyy-MM-dd in the JVM's default
        // time zone, so the expected heading is built at run time.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(after, after.contains("病历资料  " + today));
    }

    @Test
    public void checkReportsOpenAndTheUnreadDotClearsOnceAllAreRead() {
        MainActivity main = Program.login();
        PatientDetailActivity detail = detail(main, "陈强");
        // The check-report dot in the head shows while the patient has unread reports.
        assertEquals(View.VISIBLE, head(detail).findViewById(R.id.iv_check_dot).getVisibility());
        head(detail).findViewById(R.id.tab2).performClick();
        Program.settle();
        RecommendListAty checks = Program.next(detail);
        String list = String.join("\n", Program.rows(checks.findViewById(R.id.recyclerview)));
        // Each report row reads name | time | kind | read state.
        assertTrue(list, list.contains("血脂四项 | 2024-03-12 08:40:00 | 检验 | 未读") && list.contains("心电图"));
        // an older report (pictures only) opens in the image viewer, a newer one as its file
        Program.tapRow(checks.findViewById(R.id.recyclerview), "血脂四项");
        android.content.Intent images = Program.opened(checks);
        // getShortClassName may keep a package-relative prefix, so everything up to the last dot
        // is removed; ".x.ImageViewActivity" becomes "ImageViewActivity".
        assertEquals("ImageViewActivity", images.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The image viewer receives the picture paths as a string-array extra named imgs, and the
        // first must point at this report's picture.
        assertTrue(images.getStringArrayExtra("imgs")[0].endsWith("/files/chk-902.png"));
        Program.tapRow(checks.findViewById(R.id.recyclerview), "心电图");
        // The file form carries a single path in the url extra instead of an image array.
        assertTrue(Program.opened(checks).getStringExtra("url").endsWith("/files/chk-903-b.png"));
        Program.back(detail, checks);
        // Both reports have now been opened, so returning to the record clears the dot.
        assertEquals(View.GONE, head(detail).findViewById(R.id.iv_check_dot).getVisibility());
    }

    @Test
    public void groupMessageGoesToAChosenGroupAndNeedsReceiversAndText() {
        MainActivity main = Program.login();
        View tab = patientsTab(main);
        // mid_func_right_ll opens the group-message composer.
        tab.findViewById(R.id.mid_func_right_ll).performClick();
        Program.settle();
        SendGroupMsgActivity send = Program.next(main);

        Program.click(send, R.id.et_receiver);
        ChooseReceiverActivity receivers = Program.next(send);
        // rl2 is clicked before picking from lv_label_2. Confirming with nothing picked is
        // refused, and the chooser stays open.
        Program.click(receivers, R.id.rl2);
        Program.click(receivers, R.id.right_tv);
        assertEquals("请选择收件人", ShadowToast.getTextOfLatestToast());
        assertTrue(!receivers.isFinishing());
        Program.tapRow(receivers.findViewById(R.id.lv_label_2), "高血压随访");
        Program.click(receivers, R.id.right_tv);
        Program.result(send, receivers);
        // Chosen receivers are shown as names each followed by "、", so one group gives its name
        // plus one trailing mark.
        assertEquals("高血压随访、", Program.text(send, R.id.et_receiver));

        Program.click(send, R.id.tv_confirm);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        Program.type(send, R.id.et_input, "本周六上午义诊，欢迎来院复查血压。");
        Program.click(send, R.id.tv_confirm);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // A successful send opens the sent-message list, which must show the text just sent.
        GroupMsgListActivity sent = Program.next(send);
        assertTrue(Program.texts(sent).contains("本周六上午义诊，欢迎来院复查血压。"));
    }

    /** The phone's address book, as the contacts provider serves it. */
    public static class Contacts extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; nothing needs setting up, since the
            // rows are built on each query.
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection, selection and order, so every query returns the same
            // two contacts. The data1 column holds the number.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"display_name", "data1", "contact_id"});
            c.addRow(new Object[]{"周梅", "13900001234", "1"});
            c.addRow(new Object[]{"吴刚", "13900005678", "2"});
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // No MIME type is reported, and writes change nothing: insert gives no uri, and delete
            // and update report zero rows.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void invitationsGoBySmsToChosenContactsAndShowGradedDoctors() {
        MainActivity main = Program.login();
        // Contacts and SMS permissions are granted before the invite screen opens, so any
        // permission check there passes without a prompt.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.SEND_SMS);
        // Registers Contacts under the contacts authority, so contact queries on that authority
        // get the fixed rows above.
        org.robolectric.Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        View tab = patientsTab(main);
        tab.findViewById(R.id.view_right).performClick();
        Program.settle();
        InviteContactsActivity contacts = Program.next(main);
        Program.click(contacts, R.id.tv_confirm);
        // Confirming with no contact picked is refused.
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
        Program.tapRow(contacts.findViewById(R.id.list_view), "周梅");
        Program.click(contacts, R.id.tv_confirm);
        // The SMS intent targets the picked contact's number through an smsto: uri. Its body ends
        // with the invite address carrying the doctor id and type.
        android.content.Intent sms = Program.opened(contacts);
        assertEquals("smsto:13900001234", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").endsWith("/yy/views/scan.html#/?drid=1001&type=0。"));

        // view_01 switches to the home tab, where the invite entry is found by its text.
        Program.click(main, R.id.view_01);
        Program.tap(main, "邀请患者");
        PatientInviteActivity invite = Program.next(main);
        // rl_invite_doctor2 lists the doctors to invite. The one tapped must open a detail that
        // shows the hospital.
        Program.click(invite, R.id.rl_invite_doctor2);
        String doctors = String.join("\n", Program.rows(invite.findViewById(R.id.data_xlv)));
        assertTrue(doctors, doctors.contains("周国华"));
        Program.tapRow(invite.findViewById(R.id.data_xlv), "周国华");
        DoctorDetailActivity doctor = Program.next(invite);
        assertTrue(Program.texts(doctor), Program.texts(doctor).contains("浙江大学医学院附属第一医院"));
    }
}
