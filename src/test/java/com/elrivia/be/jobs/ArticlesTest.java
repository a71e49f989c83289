/*
 * End-to-end tests of the patient-education articles. They cover writing, publishing, editing and
 * deleting an own article, the checks the editor applies before it saves, and sending a platform
 * article to chosen patients. openArticles logs in and opens the article list that each test
 * starts from. The editor screen is filled through its fields and pickers, and the cover image
 * comes back through a faked gallery result. coverSet reads the editor's private upload field so
 * the test can wait for the asynchronous upload to return before publishing.
 */
package com.elrivia.be.jobs;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.article.ArticleDetailAty;
import com.elrivia.be.act.article.ArticleSendHisActivity;
import com.elrivia.be.act.article.MainArticleAty;
import com.elrivia.be.act.article.SelPatientAty;
import com.elrivia.be.act.common.ChoosePatientActivity;
import com.elrivia.be.act.index.article.ArticleDetailActiivty;
import com.elrivia.be.act.index.article.NewArticle2Activity;
import com.elrivia.be.act.index.article.NewArticleActivity;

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

/** Write and publish a patient-education article, send an article to patients. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ArticlesTest {

    /**
     * A frame runs after login and again after opening, so the home entry and the article list are
     * laid out before their texts are searched.
     */
    static MainArticleAty openArticles() {
        MainActivity main = Program.login();
        Program.frame();
        Program.tap(main, "患教文章");
        MainArticleAty articles = Program.next(main);
        Program.frame();
        return articles;
    }

    @Test
    public void writesAndPublishesAnArticleThenDeletesIt() throws IOException {
        MainArticleAty articles = openArticles();
        String shown = Program.texts(articles);
        // The seeded list must show the 心血管 column and its article, and must not show the third
        // title.
        assertTrue(shown, shown.contains("心血管") && shown.contains("高血压患者的饮食指导") && !shown.contains("冠心病患者如何科学运动"));
        Program.click(articles, R.id.addArticle);
        NewArticleActivity intro = Program.next(articles);
        Program.click(intro, R.id.iv_new);
        NewArticle2Activity write = Program.next(intro);

        Program.type(write, R.id.et_title, "冠心病患者的冬季保暖");
        Program.type(write, R.id.et_disease, "冠心病");
        // Marks the article as original; without this, the editor stops with 非原创请输入来源, as the
        // validation test below shows.
        Program.click(write, R.id.ivSelf);
        Program.click(write, R.id.type1);
        // Each tap above opens a picker, which FollowUpsTest.pick answers by choosing the entry
        // with that text.
        FollowUpsTest.pick("心血管");
        Program.click(write, R.id.type2);
        FollowUpsTest.pick("冠心病");
        Program.click(write, R.id.seeRange);
        FollowUpsTest.pick("医生所邀请的会员可见");
        // the cover, picked from the gallery
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        Program.click(write, R.id.firstPic);
        Program.popup().findViewById(R.id.item_popupwindows_2).performClick();
        // The bytes only have to exist in a file that the faked gallery result can point to.
        File image = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        // The result goes to the request the editor just started. Its code is -1, which is
        // Activity.RESULT_OK, and its data is the file's URI.
        shadowOf(write).receiveResult(Program.opened(write), -1,
                new Intent().setData(Uri.fromFile(image)));
        // The cover upload returns asynchronously, so publishing waits until coverSet sees the
        // stored address.
        Program.waitFor(() -> coverSet(write));
        Program.click(write, R.id.rl_add_new);
        Program.popup().findViewById(R.id.ll_add2).performClick();
        // The text block added by ll_add2 becomes the first child of this container, and its text
        // field receives the body.
        LinearLayout items = write.findViewById(R.id.ll_mid_items);
        ((EditText) items.getChildAt(0).findViewById(R.id.et_multi)).setText("天冷时注意保暖，避免清晨外出锻炼。");
        Program.type(write, R.id.input_summary, "冬季是心绞痛的高发季节。");
        Program.click(write, R.id.right_tv);
        // Publishing closes the editor, so the toast is read only once the screen is finishing.
        Program.waitFor(write::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // the published list, column 冠心病
        Program.back(articles, write);
        Program.tap(articles, "冠心病");
        Program.frame();
        Program.tap(articles, "冠心病患者的冬季保暖");
        ArticleDetailActiivty detail = Program.next(articles);
        Program.waitFor(() -> Program.texts(detail).contains("天冷时注意保暖，避免清晨外出锻炼。"));
        // The bottom action is shown on the detail page of this article.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.public_bottom_tv).getVisibility());

        Program.click(detail, R.id.view_right);
        NewArticle2Activity edit = Program.next(detail);
        Program.waitFor(() -> Program.text(edit, R.id.et_title).equals("冠心病患者的冬季保暖"));
        assertEquals("医生所邀请的会员可见", Program.text(edit, R.id.seeRange));
        Program.click(edit, R.id.tv_del);
        Program.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Switching to another column and back reloads the list, so the deleted title must be gone
        // from it.
        Program.tap(articles, "高血压");
        Program.tap(articles, "冠心病");
        assertFalse(Program.texts(articles).contains("冠心病患者的冬季保暖"));
    }

    @Test
    public void anOwnArticleIsSavedAgainWithTheCoverItHas() {
        MainArticleAty articles = openArticles();
        Program.tap(articles, "高血压患者的用药误区");
        ArticleDetailActiivty detail = Program.next(articles);
        Program.frame();
        Program.click(detail, R.id.view_right);
        NewArticle2Activity edit = Program.next(detail);
        Program.waitFor(() -> Program.text(edit, R.id.et_title).equals("高血压患者的用药误区"));
        // the column is picked again; the cover is left as it is
        Program.click(edit, R.id.type1);
        FollowUpsTest.pick("心血管");
        Program.click(edit, R.id.type2);
        FollowUpsTest.pick("高血压");
        // The toast count is taken before saving, so the wait ends on a new toast and not on an
        // older one that has the same text.
        int toasts = ShadowToast.shownToastCount();
        Program.click(edit, R.id.tv_save);
        Program.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
    }

    /** The cover's upload has come back (the screen keeps its address). */
    static boolean coverSet(NewArticle2Activity write) {
        try {
            java.lang.reflect.Field f = NewArticle2Activity.class.getDeclaredField("thumbnailPath");
            f.setAccessible(true);
            return f.get(write) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anArticleNeedsATitleADiseaseItsSourceAndAColumn() {
        Program.login();
        // The editor is started directly after login, without the article list.
        NewArticle2Activity write = Program.start(NewArticle2Activity.class);
        // Publish, save and preview are tapped in turn, and each stops at the next field still
        // missing: title, disease, source, then the first-level column.
        Program.click(write, R.id.right_tv);
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        Program.type(write, R.id.et_title, "秋季养生");
        Program.click(write, R.id.tv_save);
        assertEquals("疾病不能为空", ShadowToast.getTextOfLatestToast());
        Program.type(write, R.id.et_disease, "失眠");
        Program.click(write, R.id.tv_preview);
        assertEquals("非原创请输入来源", ShadowToast.getTextOfLatestToast());
        Program.click(write, R.id.ivSelf);
        Program.click(write, R.id.right_tv);
        assertEquals("请选择发布的一级栏目", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
    }

    @Test
    public void sendsAPlatformArticleToChosenPatientsAndKeepsARecord() {
        MainArticleAty articles = openArticles();
        Program.tap(articles, "高血压患者的饮食指导");
        ArticleDetailAty detail = Program.next(articles);
        Program.frame();
        assertEquals("高血压患者的饮食指导", Program.text(detail, R.id.tv1));
        Program.click(detail, R.id.public_bottom_tv);
        SelPatientAty who = Program.next(detail);
        Program.frame();

        // by group: none ticked
        Program.click(who, R.id.label);
        Program.click(who, R.id.right_tv);
        assertEquals("请选择分组哦~", ShadowToast.getTextOfLatestToast());
        // chosen patients: none, then 王芳
        Program.click(who, R.id.some);
        ChoosePatientActivity choose = Program.next(who);
        // The patient picker is left without a choice, so sending then asks for a patient.
        Program.back(who, choose);
        Program.click(who, R.id.right_tv);
        assertEquals("请选择患者哦~", ShadowToast.getTextOfLatestToast());
        Program.click(who, R.id.all);
        Program.click(who, R.id.some);
        choose = Program.next(who);
        Program.frame();
        Program.tap("王芳");
        Program.click(choose, R.id.tv_confirm);
        // Passes the picker's result, with the ticked patient, back to the sending screen, which
        // then shows the name.
        Program.result(who, choose);
        assertEquals("王芳", Program.text(who, R.id.someTxt));
        Program.click(who, R.id.right_tv);
        // Sending finishes the chooser and hands its result to the article detail, which shows the
        // toast.
        Program.result(detail, who);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        Program.back(articles, detail);
        Program.click(articles, R.id.sendHis);
        ArticleSendHisActivity history = Program.next(articles);
        Program.frame();
        String shown = Program.texts(history);
        // The send history lists the article together with its recipient.
        assertTrue(shown, shown.contains("高血压患者的饮食指导") && shown.contains("王芳"));
    }
}
