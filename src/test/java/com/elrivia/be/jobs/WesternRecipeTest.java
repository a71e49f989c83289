/*
 * Exercises the Western prescription flow end to end: writing from a patient's page, choosing a
 * diagnosis and drugs, packages, stock checks, records, voiding, temporary prescriptions with QR
 * codes, uploads of handwritten ones, statistics and common prescriptions. The static helpers are
 * also called from other test classes and chain screens with Program: composer opens the composer
 * for patient 2001, diagnose and addDrug fill it, and record or more reach screens from home.
 * record, more, temporaryPrescription and scanSavedCode all start from the static main, so a test
 * must log in, directly or through composer, before calling them. Album is a content provider that
 * backs saved pictures with cache files, so a QR image can be saved and then picked back.
 */
package com.elrivia.be.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.elrivia.be.BWApplication;
import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.SDCardPath;
import com.elrivia.be.act.MainActivity;
import com.elrivia.be.act.patient.ChufangDetailActivity;
import com.elrivia.be.act.patient.PatientDetailActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Western prescriptions, from the patient's page to the records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class WesternRecipeTest {

    /** The main shell the last login opened. */
    static Activity main;

    /** Logs in; patient 张伟's page, as the patients list opens it, then 填写处方: the composer. */
    static Activity composer() {
        // Sets main before the patient page opens, so record and more can be used later in the
        // same test.
        main = Program.login();
        return patientComposer();
    }

    static Activity patientComposer() {
        // The patient page is opened directly with userId 2001; its tv_bottom_right button starts
        // the composer.
        Activity detail = Program.start(PatientDetailActivity.class, new Intent().putExtra("userId", "2001"));
        Program.click(detail, R.id.tv_bottom_right);
        return Program.next(detail);
    }

    /** 临床诊断 -> pick `disease` -> 确定. */
    static void diagnose(Activity composer, String disease) {
        // et_bed is the diagnosis field; it opens a picker whose public_bottom_tv confirms, and
        // the picker's result carries the choice back to the caller.
        Program.click(composer, R.id.et_bed);
        Activity pick = Program.next(composer);
        Program.tap(disease);
        Program.click(pick, R.id.public_bottom_tv);
        Program.result(composer, pick);
    }

    /** 添加药品 -> 全部药品 -> the add icon of `drug` -> quantity -> 确定 -> 完成. */
    static void addDrug(Activity composer, String drug, String quantity) {
        // Uses the composer's own add button; the common-prescription screen passes a different
        // button to the overload.
        addDrug(composer, R.id.tv_add_drug, drug, quantity);
    }

    static void addDrug(Activity composer, int addButton, String drug, String quantity) {
        // reach brings the button on screen first, which matters on the phone-sized configuration,
        // where added drugs push it down.
        Program.reach(composer.findViewById(addButton)).performClick();
        Program.settle();
        Activity add = Program.next(composer);
        Program.click(add, R.id.tab2);
        // Searches by the first four characters, for example 缬沙坦胶 for 缬沙坦胶囊(缬沙坦); a name shorter
        // than four characters would throw here.
        Program.type(add, R.id.searchEt, drug.substring(0, 4));
        Program.click(add, R.id.searchTv);
        // One frame lets the search results draw before the name is looked up.
        Program.frame();
        View row = Program.find(add.getWindow().getDecorView(), drug);
        // Climbs from the name's text view up to the row that holds tv_collect, the add icon.
        while (row.findViewById(R.id.tv_collect) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tv_collect).performClick();
        Program.settle();
        Activity edit = Program.next(add);
        // The quantity screen saves and returns to the add screen; right_tv then finishes the
        // picking and returns to the composer.
        Program.type(edit, R.id.et_num, quantity);
        Program.click(edit, R.id.tv_save);
        Program.result(add, edit);
        Program.click(add, R.id.right_tv);
        Program.result(composer, add);
    }

    /** Taps the list row of `screen` showing `label` (Program.tap(label) looks in the newest window). */
    static void tapRow(Activity screen, String label) {
        Program.frame();
        View row = Program.find(screen.getWindow().getDecorView(), label);
        // Fails with the label in the message when no view shows it.
        assertNotNull("no row \"" + label + "\"", row);
        // Climbs until the parent is the AdapterView, so that row is the list's direct child and
        // has a position.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // Goes through the list's item click with the real position and id, as a user's tap would,
        // rather than clicking the view itself.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Program.settle();
    }

    /** Gives list `list` the height its generated layout denies it (a list in a SmartRefreshLayout is 0 px high). */
    static void unfold(Activity screen, int list) {
        View view = screen.findViewById(list);
        // MATCH_PARENT replaces the layout's height; requestLayout and one frame let the list
        // measure itself and create its rows.
        view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.requestLayout();
        Program.frame();
    }

    /** Six drugs, on a phone's screen: the list grows past its bottom and the screens scroll. */
    static final String[] SIX = {"苯磺酸氨氯地平片(氨氯地平)", "缬沙坦胶囊(缬沙坦)", "阿托伐他汀钙片(阿托伐他汀)",
            "阿司匹林肠溶片(阿司匹林)", "盐酸二甲双胍片(二甲双胍)", "奥美拉唑肠溶胶囊(奥美拉唑)"};

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void writeAndSendAWesternPrescription() {
        Activity composer = composer();
        // The code on the composer identifies this prescription when it is looked up in the
        // records later.
        String code = Program.text(composer, R.id.tv_code).replace("编号：", "");
        assertEquals("张伟", Program.text(composer, R.id.et_name));
        diagnose(composer, "原发性高血压");
        addDrug(composer, SIX[0], "2");
        for (int i = 1; i < SIX.length; i++) {
            addDrug(composer, SIX[i], "1");
        }
        // 32.50 x 2 + 45.80 + 56.00 + 15.20 + 22.30 + 39.80
        assertEquals("¥244.1", Program.text(composer, R.id.tv_total_price));
        // On a 640dp screen the confirm button lies below the six drugs, so it is scrolled to
        // before the click; settle lets the send finish.
        Program.reach(composer.findViewById(R.id.tv_confirm)).performClick();
        Program.settle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(composer.isFinishing());
        // The prescription card went into the chat with the patient.
        EMMessage card = EMClient.getInstance().chatManager()
                .getConversation("pt2001", EMConversation.EMConversationType.Chat, false).getLastMessage();
        // The card sent to conversation pt2001 carries "X" under zx and the drug list as JSON, in
        // which the first drug's quantity of 2 appears.
        assertEquals("X", card.ext().get("zx"));
        assertTrue(card.ext().get("drugs").toString().contains("\"qty\":\"2\""));
        // The backend keeps all six: the sent prescription's page lists them, its last drug and total scrolled to.
        Activity sent = record(code);
        String shown = Program.texts(sent);
        for (String drug : SIX) {
            assertTrue(shown, shown.contains(drug));
        }
        ListView drugs = sent.findViewById(R.id.lv_drugs);
        // The adapter holds all six rows even where the screen shows fewer; the sixth child is
        // scrolled to, and then the total.
        assertEquals(6, drugs.getAdapter().getCount());
        Program.reach(drugs.getChildAt(5));
        assertEquals("¥244.1", Program.reach((TextView) sent.findViewById(R.id.tv_total_price)).getText().toString());
    }

    /** 添加套餐 -> the add icon of `name` -> 保存. */
    static void addPackage(Activity composer, String name) {
        Program.click(composer, R.id.tv_add_market);
        // rowViews gives the package popup's rows; only the row that contains name has its add
        // icon clicked.
        for (View row : Program.rowViews(Program.popup().findViewById(R.id.lv_pop))) {
            if (Program.find(row, name) != null) {
                row.findViewById(R.id.add).performClick();
            }
        }
        Program.settle();
        // The package screen opens from the add icon, and save returns it to the composer.
        Activity pack = Program.next(composer);
        Program.click(pack, R.id.save);
        Program.result(composer, pack);
    }

    @Test
    public void aPackageCountsAtItsOwnPrice() {
        Activity composer = composer();
        diagnose(composer, "原发性高血压");
        addPackage(composer, "降压组合装");
        addDrug(composer, "缬沙坦胶囊(缬沙坦)", "1");
        // 72.00 for the package (not its drugs' 80.20) + 45.80
        assertEquals("¥117.8", Program.text(composer, R.id.tv_total_price));
        Program.click(composer, R.id.tv_confirm);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSentPrescriptionKeepsEachPackageWithItsOwnDrugs() {
        Activity composer = composer();
        String code = Program.text(composer, R.id.tv_code).replace("编号：", "");
        diagnose(composer, "原发性高血压");
        addPackage(composer, "降压组合装");
        addPackage(composer, "调脂护心套餐");
        Program.click(composer, R.id.tv_confirm);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        Activity sent = record(code);
        // 72.00 + 98.00
        assertEquals("¥170", Program.text(sent, R.id.tv_total_price));
        // kept for a later edit: each package with its own two drugs, not all four
        assertEquals(2, BWApplication.selMarketDrugList.size());
        BWApplication.selMarketDrugList.forEach((market, drugs) -> {
            assertEquals(2, drugs.size());
            // Each drug's market id matches its key, so drugs are not mixed between packages.
            drugs.forEach(drug -> assertEquals(market, drug.getMarketId()));
        });
    }

    @Test
    public void aPrescriptionNeedsADiagnosisAQuantityAndDrugsInStock() {
        Activity composer = composer();
        // With nothing filled in, the diagnosis is checked first; once it is chosen, the drug
        // check follows.
        Program.click(composer, R.id.tv_confirm);
        assertEquals("请填写诊断结果！", ShadowToast.getTextOfLatestToast());
        diagnose(composer, "原发性高血压");
        Program.click(composer, R.id.tv_confirm);
        assertEquals("请先选择用药！", ShadowToast.getTextOfLatestToast());
        // A quantity of 0 is refused: nothing is added.
        addDrug(composer, "酒石酸美托洛尔片(美托洛尔)", "0");
        // The quantity screen refuses 0 with this toast.
        assertEquals("请输入药品数量", ShadowToast.getTextOfLatestToast());
        // The composer's empty-drug hint is still visible, so no drug was added.
        assertEquals(View.VISIBLE, composer.findViewById(R.id.tv_empty_drug).getVisibility());
        // 酒石酸美托洛尔片 has no stock in any warehouse: the doctor is told, nothing is sent.
        addDrug(composer, "酒石酸美托洛尔片(美托洛尔)", "3");
        // Three units at 18.60 each give 55.80, shown as ¥55.8.
        assertEquals("¥55.8", Program.text(composer, R.id.tv_total_price));
        Program.click(composer, R.id.tv_confirm);
        // The no-stock notice (its list of drugs is hidden by the generated pop_nostocks layout).
        assertNotNull(Program.popup().findViewById(R.id.data_xlv));
        // The composer stays open because nothing was sent.
        assertFalse(composer.isFinishing());
    }

    /** Home -> 处方记录 -> the row of prescription `code`. */
    static Activity record(String code) {
        // The storage permission is granted before the detail screen opens from the records.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Program.tap(main, "处方记录");
        Activity records = Program.next(main);
        // Searching by code narrows the records, so the tapped row is the one labelled 处方编号:
        // followed by the code.
        Program.type(records, R.id.search_et, code);
        Program.click(records, R.id.search_tv);
        Program.tap("处方编号:" + code);
        return Program.next(records);
    }

    @Test
    public void voidASentPrescriptionThenWriteItAgain() {
        Activity composer = composer();
        String code = Program.text(composer, R.id.tv_code).replace("编号：", "");
        diagnose(composer, "原发性高血压");
        addDrug(composer, "阿司匹林肠溶片(阿司匹林)", "1");
        Program.click(composer, R.id.tv_confirm);

        Activity sent = record(code);
        // 作废处方 sits low on the record page, so reach scrolls to it; the popup's 确定 confirms the
        // void.
        Program.reach(sent.getWindow().getDecorView(), "作废处方").performClick();
        Program.tap(Program.popup(), "确定");
        Program.settle();
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        // The voided prescription can be written again.
        assertEquals("重新开方", Program.text(record(code), R.id.tv_confirm));
    }

    @Test
    public void anOrderedPrescriptionShowsItsDeliveryAndIsWrittenAgainNotVoided() {
        // Called to log in and set main; the composer it opens is left open.
        composer();
        Activity ordered = record("XY1401");
        String shown = Program.texts(ordered);
        assertTrue(shown.contains("顺丰速运") && shown.contains("已签收") && shown.contains("¥80.20"));
        // An ordered prescription has no confirm button, so it cannot be voided; right_tv writes
        // it again instead.
        assertEquals(View.GONE, ordered.findViewById(R.id.tv_confirm).getVisibility());
        Program.click(ordered, R.id.right_tv);
        Activity again = Program.next(ordered);
        assertTrue(Program.texts(again).contains("阿司匹林肠溶片(阿司匹林)"));
        // The rewritten prescription carries the ordered one's drugs and total: ¥80.20 shows as
        // ¥80.2.
        assertEquals("¥80.2", Program.text(again, R.id.tv_total_price));
        Program.click(again, R.id.tv_confirm);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSentPrescriptionShowsAFractionalQuantityAsItIs() {
        main = Program.login();
        // XY1402 holds 2.05 boxes of 硫酸氢氯吡格雷片 (118.00)
        Activity sent = record("XY1402");
        // row finds the drug row by its quantity text X2.05, so the fraction is shown unrounded.
        assertNotNull(row(sent, R.id.lv_drugs, "X2.05"));
        // 56.00 + 118.00 x 2.05
        assertEquals("¥297.9", Program.text(sent, R.id.tv_total_price));
    }

    @Test
    public void aPrescriptionWhoseDetailHasNoFileShowsTheFileItWasOpenedWith() {
        main = Program.login();
        File cache = new File(SDCardPath.PDF_PATH_CACHE);
        // Counts the files in the PDF cache first; the test passes once one more file appears.
        int before = cache.exists() ? cache.list().length : 0;
        // XY1403 (medical id 1453) has no e-file of its own
        Program.start(ChufangDetailActivity.class, new Intent().putExtra("itemId", "1453")
                .putExtra("url", BackendServer.ensureStarted() + "/files/recipe-1401.pdf"));
        // Given medical id 1453 and the URL of another prescription's PDF, the detail screen
        // stores a download from that URL in the cache.
        Program.waitFor(() -> cache.exists() && cache.list().length > before);
    }

    /** Home -> 更多 -> the tile `label`. */
    static Activity more(String label) {
        // Starts from main, so the caller must have logged in first.
        Program.tap(main, "更多");
        Activity more = Program.next(main);
        Program.tap(more, label);
        return Program.next(more);
    }

    /** The row of list `list` showing `label`, as its adapter draws it (some generated lists are 0 px high). */
    static View row(Activity screen, int list, String label) {
        Program.frame();
        AdapterView<?> lv = screen.findViewById(list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Builds each row fresh with getView(i, null, lv), so it works even for a list laid
            // out 0 px high; clicks on the built row's views reach the listeners the adapter set
            // on them.
            View row = lv.getAdapter().getView(i, null, lv);
            if (Program.find(row, label) != null) {
                return row;
            }
        }
        // Thrown when no row matches; tests use it with assertThrows to check that a row is gone.
        throw new AssertionError("no row \"" + label + "\"");
    }

    /** 开处方 -> a temporary prescription for `name`, 30, with 缬沙坦胶囊 for 原发性高血压 -> 生成二维码: its screen. */
    static Activity temporaryPrescription(String name) {
        Program.tap(main, "开处方");
        Activity temporary = Program.next(main);
        Program.type(temporary, R.id.et_name, name);
        Program.type(temporary, R.id.et_age, "30");
        // The sex field opens a popup, and tv_pop_sure accepts its current choice.
        Program.click(temporary, R.id.et_sex);
        Program.popup().findViewById(R.id.tv_pop_sure).performClick();
        diagnose(temporary, "原发性高血压");
        addDrug(temporary, "缬沙坦胶囊(缬沙坦)", "1");
        // Confirming generates the QR code; the screen stays open with the code card shown as a
        // popup.
        Program.click(temporary, R.id.tv_confirm);
        return temporary;
    }

    @Test
    public void issueATemporaryPrescriptionThenDeleteIt() {
        main = Program.login();
        Activity temporary = temporaryPrescription("孙悦");
        assertEquals("临时处方", Program.text(temporary, R.id.title_tv));
        // The QR card popup names the patient.
        assertTrue(Program.texts(Program.popup()).contains("孙悦"));

        Activity list = more("临时处方");
        // tv_del on the built row asks for confirmation, and tv_item_ok gives it.
        row(list, R.id.listview, "孙悦").findViewById(R.id.tv_del).performClick();
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // After the deletion, no row shows the name.
        assertThrows(AssertionError.class, () -> row(list, R.id.listview, "孙悦"));
    }

    /** The phone's album (its media store), as far as saving a picture and picking it back: each picture is a file. */
    public static class Album extends android.content.ContentProvider {
        /** The picture saved last. */
        static Uri last;
        /**
         * Numbers the pictures from 1, giving each its own URI id and cache file.
         */
        private int count;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            // Pre-increment makes the first id 1: the given URI with /1 appended, stored in
            // album-1.
            last = android.content.ContentUris.withAppendedId(uri, ++count);
            File file = new File(getContext().getCacheDir(), "album-" + count);
            // Robolectric's resolver shadow maps this URI to streams on the file, so what the app
            // writes through the URI is read back when the picture is picked.
            ShadowContentResolver album = shadowOf(getContext().getContentResolver());
            album.registerOutputStreamSupplier(last, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (IOException e) {
                    // The supplier cannot throw a checked exception, so the IOException is
                    // wrapped.
                    throw new UncheckedIOException(e);
                }
            });
            album.registerInputStreamSupplier(last, () -> {
                try {
                    return new FileInputStream(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return last;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns null; only stream access through the resolver is provided.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is deleted or updated; both methods report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * 开处方 -> a temporary prescription for `name` -> 生成二维码 -> 保存到本地; the picture, picked from the album in
     * 张伟's chat, is sent and opened in the chat's viewer, where 识别图中二维码 reads it: the page that opens.
     */
    static String scanSavedCode(String name) {
        // Switches main to its first tab before the prescription is written.
        Program.click(main, R.id.view_01);
        temporaryPrescription(name);
        View card = Program.popup();
        // Waits until the QR image is drawn, because the saved picture is taken from the card as
        // shown.
        Program.waitFor(() -> ((ImageView) card.findViewById(R.id.code)).getDrawable() != null);
        Program.tap(card, "保存到本地");
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // Album.last is the URI that the save just inserted.
        Uri saved = Album.last;
        card.findViewById(R.id.close).performClick();
        Program.settle();

        Program.click(main, R.id.view_02);
        // The consult fragment, found by its tag, holds the inbox list from which the patient's
        // chat is opened.
        View inbox = ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("consult").getView();
        Program.tapRow(inbox.findViewById(R.id.data_xlv), "张伟");
        Activity chat = Program.next(main);
        Program.click(chat, R.id.chat_more);
        Program.tap(chat, "相册");
        // Answers the album request that the chat started with the saved URI, as if the picture
        // had been picked.
        shadowOf(chat).receiveResult(Program.opened(chat), Activity.RESULT_OK, new Intent().setData(saved));
        Program.settle();
        List<View> rows = Program.rowViews(chat.findViewById(R.id.chat_message_list));
        // The last row is the image just sent; clicking it opens the viewer.
        rows.get(rows.size() - 1).findViewById(R.id.chat_row_image).performClick();
        Activity viewer = Program.next(chat);
        ViewPager pages = viewer.findViewById(R.id.page);
        Program.frame();
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Of the pager's children, the one whose left edge equals the scroll offset is the
            // page on screen; its image is long-pressed once it holds a bitmap.
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                ImageView picture = pages.getChildAt(i).findViewById(R.id.image);
                Program.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
                picture.performLongClick();
            }
        }
        // The long-press menu's scan entry reads the code and opens a page.
        Program.popup().findViewById(R.id.scan).performClick();
        Intent page = Program.opened(viewer);
        // On failure, the latest toast is shown as the message.
        assertNotNull(ShadowToast.getTextOfLatestToast(), page);
        // Backs out of the viewer and the chat, so a second call starts from main again.
        Program.back(chat, viewer);
        Program.back(main, chat);
        return page.getStringExtra("url");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the saved picture is a snapshot of the card as drawn
    public void theSavedCodeOfATemporaryPrescriptionSentInAChatOpensItsPage() throws Exception {
        main = Program.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registers Album under the media authority, so the app's album inserts and reads reach
        // it.
        Robolectric.setupContentProvider(Album.class, "media");
        // A message from patient pt2001 gives the doctor a chat with that patient to open.
        ConsultTest.patientWrites("pt2001", "张伟", "2001", "3000", "医生，处方的二维码发我一下");
        String first = scanSavedCode("孙悦");
        String second = scanSavedCode("周梅");
        // Each temporary prescription gets its own page.
        assertNotEquals(first, second);
        // Fetches each page and checks that it names its own patient.
        try (InputStream in = new URL(first).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("孙悦，林晓明医生为您开具了处方"));
        }
        try (InputStream in = new URL(second).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("周梅，林晓明医生为您开具了处方"));
        }
    }

    @Test
    public void uploadPhotosOfAHandwrittenPrescriptionFromTheRecord() throws Exception {
        main = Program.login();
        // PatientsTest.detail reaches the patient's page through the patients list.
        PatientDetailActivity detail = PatientsTest.detail((com.elrivia.be.act.MainActivity) main, "张伟");
        Program.click(detail, R.id.tv_bottom_left);
        Activity up = Program.next(detail);
        // Name, age and sex from the upload screen, joined with spaces.
        assertEquals("张伟 58 男", Program.text(up, R.id.tv_name) + " " + Program.text(up, R.id.tv_age) + " " + Program.text(up, R.id.tv_sex));
        Program.click(up, R.id.submit);
        // Submitting without any photo is refused.
        assertEquals("请添加处方照片", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AdapterView<?> grid = up.findViewById(R.id.gridview);
        for (int i = 1; i <= 2; i++) {
            // Each photo is a five-byte file in the cache whose third byte is the loop index, so
            // the two files differ.
            File photo = new File(up.getCacheDir(), "rx" + i + ".jpg");
            Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) i, (byte) 0xFF, (byte) 0xD9});
            // Cell i - 1 is the add cell; its view_add opens a popup whose item_popupwindows_2
            // starts a picker, which is answered with the file's URI.
            grid.getAdapter().getView(i - 1, null, grid).findViewById(R.id.view_add).performClick();
            Program.popup().findViewById(R.id.item_popupwindows_2).performClick();
            shadowOf(up).receiveResult(Program.opened(up), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            // i changes on each pass, so the lambda needs this copy; with the add cell after the
            // photos, the grid's count is i + 1.
            int shown = i + 1;
            Program.waitFor(() -> grid.getAdapter().getCount() == shown);
        }
        Program.click(up, R.id.submit);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        Program.result(detail, up);

        // the record lists them as today's 病历资料, which shows both photos
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        View list = detail.findViewById(R.id.data_xlv);
        // Finds the row that starts with 病历资料, two spaces and today's date; orElseThrow fails when
        // there is none.
        String added = Program.rows(list).stream().filter(r -> r.startsWith("病历资料  " + today)).findFirst().orElseThrow();
        // The text up to the first " | " is passed to tapRow as the label.
        Program.tapRow(list, added.substring(0, added.indexOf(" | ")));
        Activity record = Program.next(detail);
        assertEquals("手写处方", Program.text(record, R.id.et_input));
        // The record's grid holds 3 items, the same count the upload grid reached after two
        // photos.
        assertEquals(3, ((AdapterView<?>) record.findViewById(R.id.data_gv)).getAdapter().getCount());
    }

    @Test
    public void aSavedPrescriptionIsFoundInTheRecordsReopenedAndDeleted() {
        Activity composer = composer();
        String code = Program.text(composer, R.id.tv_code).replace("编号：", "");
        diagnose(composer, "原发性高血压");
        addDrug(composer, "缬沙坦胶囊(缬沙坦)", "2");
        // tv_save stores the prescription without sending it, so the records list it as 未发送.
        Program.click(composer, R.id.tv_save);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        Activity reopened = record(code);
        // Two units of 缬沙坦胶囊 at 45.80 each make 91.60, shown as ¥91.6.
        assertEquals("¥91.6", Program.text(reopened, R.id.tv_total_price));
        assertEquals("原发性高血压", Program.text(reopened, R.id.et_bed));

        Program.tap(main, "处方记录");
        Activity records = Program.next(main);
        Program.type(records, R.id.search_et, code);
        Program.click(records, R.id.search_tv);
        assertTrue(Program.texts(records).contains("未发送"));
        // 删除 followed by the popup's confirmation removes the saved row.
        Program.tap(records, "删除");
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(Program.texts(records).contains("处方编号:" + code));
    }

    @Test
    public void theStatisticsCountAPrescriptionWhenItIsSent() {
        main = Program.login();
        Activity stats = more("我的处方");
        // The figures are read before sending: the count, the not-yet-bought count and the amount.
        int total = Integer.parseInt(Program.text(stats, R.id.tv_num_1));
        int notBought = Integer.parseInt(Program.text(stats, R.id.tv_num_2));
        double amount = Double.parseDouble(Program.text(stats, R.id.tv_num_5));

        Activity composer = patientComposer();
        diagnose(composer, "原发性高血压");
        addDrug(composer, "缬沙坦胶囊(缬沙坦)", "2");
        Program.click(composer, R.id.tv_confirm);
        // Returns to the statistics screen, which then shows the updated figures.
        Program.back(stats, composer);
        assertEquals(total + 1, Integer.parseInt(Program.text(stats, R.id.tv_num_1)));
        assertEquals(notBought + 1, Integer.parseInt(Program.text(stats, R.id.tv_num_2)));
        // The amount grows by 2 × 45.80 = 91.6; the tolerance absorbs floating-point error.
        assertEquals(amount + 91.6, Double.parseDouble(Program.text(stats, R.id.tv_num_5)), 0.001);
    }

    @Test
    public void keepACommonPrescriptionPinItAndDeleteIt() {
        main = Program.login();
        Program.tap(main, "常用处方");
        Activity list = Program.next(main);
        Program.click(list, R.id.tv_confirm);
        Activity add = Program.next(list);
        Program.click(add, R.id.tv_confirm);
        assertEquals("请填写诊断结果！", ShadowToast.getTextOfLatestToast());
        diagnose(add, "心房颤动");
        Program.click(add, R.id.tv_confirm);
        assertEquals("请先选择用药！", ShadowToast.getTextOfLatestToast());
        // This screen's add button is rl_add, hence the overload.
        addDrug(add, R.id.rl_add, "阿托伐他汀钙片(阿托伐他汀)", "1");
        // 编辑: the drug's usage page changes the row, and the saved prescription keeps it
        row(add, R.id.lv_drugs, "X1").findViewById(R.id.tv_edit).performClick();
        // The row was found by its quantity X1; tv_edit opens the usage page.
        Activity usage = Program.next(add);
        Program.type(usage, R.id.et_num, "3");
        Program.click(usage, R.id.tv_use_type);
        Program.tap("饭后口服");
        // The usage choice is confirmed in its popup before the page itself is saved.
        Program.popup().findViewById(R.id.tv_save).performClick();
        Program.click(usage, R.id.tv_save);
        Program.back(add, usage);
        // The row now shows the spec, the usage and the new quantity, one per line.
        assertTrue(Program.texts(add).contains("20mg*7片\n饭后口服\nX3"));
        Program.click(add, R.id.tv_confirm);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Program.result(list, add);
        // Opening the saved prescription and its drug's usage page shows that the usage was kept.
        row(list, R.id.data_xlv, "临床诊断：心房颤动").performClick();
        Activity saved = Program.next(list);
        row(saved, R.id.lv_drugs, "X3").findViewById(R.id.tv_edit).performClick();
        assertEquals("饭后口服", Program.text(Program.next(saved), R.id.tv_use_type));

        // Pinning, confirmed in the popup, turns the row's button label into 取消置顶.
        row(list, R.id.data_xlv, "临床诊断：心房颤动").findViewById(R.id.tv_settop).performClick();
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertEquals("取消置顶", ((TextView) row(list, R.id.data_xlv, "临床诊断：心房颤动").findViewById(R.id.tv_settop)).getText().toString());

        // right_tv is tapped first, then the row's rlsel, then tv_confirm with its confirmation;
        // after that, row no longer finds the prescription.
        Program.click(list, R.id.right_tv);
        row(list, R.id.data_xlv, "临床诊断：心房颤动").findViewById(R.id.rlsel).performClick();
        Program.click(list, R.id.tv_confirm);
        Program.popup().findViewById(R.id.tv_item_ok).performClick();
        Program.settle();
        assertThrows(AssertionError.class, () -> row(list, R.id.data_xlv, "临床诊断：心房颤动"));
    }
}
