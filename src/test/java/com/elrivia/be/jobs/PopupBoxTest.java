/*
 * Checks that confirm popups drawn over the whole window show their words in an opaque box shorter
 * than that window, and that their buttons still act. assertBoxed finds the label in the first
 * window Program.windows lists, climbs to the nearest ancestor with a background and tests it.
 * Each test raises a popup, asserts its box, taps the confirm text and checks the toast.
 */
package com.elrivia.be.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.elrivia.be.Program;
import com.elrivia.be.R;
import com.elrivia.be.act.index.MineCollectActivity;
import com.elrivia.be.act.index.ScheduleDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Popups shown over the whole window hold their words in a box of their own, on a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PopupBoxTest {

    /** The popup shown last shows `label` in an opaque box smaller than its window. */
    static void assertBoxed(String label) {
        // A frame is run before measuring, since the height check below needs a laid-out popup.
        Program.frame();
        View window = Program.windows().get(0);
        View box = Program.find(window, label);
        assertNotNull("no \"" + label + "\" in the popup", box);
        // Climbs one parent at a time until a view has a background. A parent that is not a View
        // ends the walk with null.
        while (box != null && box.getBackground() == null) {
            box = box.getParent() instanceof View ? (View) box.getParent() : null;
        }
        assertNotNull("\"" + label + "\" sits on no background", box);
        Drawable background = box.getBackground();
        // Only ColorDrawable and GradientDrawable backgrounds are read; any other drawable counts
        // as colour 0, whose alpha of 0 fails. A colour of 0x80FFFFFF, with alpha 0x80, fails as
        // well.
        int color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor()
                : background instanceof GradientDrawable ? ((GradientDrawable) background).getColor().getDefaultColor() : 0;
        assertEquals("\"" + label + "\" sits on a see-through background", 0xFF, Color.alpha(color));
        // A box as tall as the window would mean the words sit on a full-screen backdrop rather
        // than a box of their own.
        assertTrue("the box of \"" + label + "\" fills the window", box.getHeight() < window.getHeight());
    }

    @Test
    public void theDeleteConfirmAndTheAcceptPopupAreBoxesThatStillWork() {
        Program.login();
        // 张伟's phone appointment, awaiting review
        ScheduleDetailActivity detail = Program.start(ScheduleDetailActivity.class, new Intent().putExtra("itemId", "5001"));
        Program.click(detail, R.id.tv_b1_accept);
        assertBoxed("电话咨询");
        Program.tap("确定");
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());

        Activity mine = Program.start(MineCollectActivity.class);
        // right_tv is clicked before a row can be picked and then deleted with tv_confirm.
        Program.click(mine, R.id.right_tv);
        WesternRecipeTest.tapRow(mine, "苯磺酸氨氯地平片(氨氯地平)");
        Program.click(mine, R.id.tv_confirm);
        assertBoxed("是否确认删除所选常用药？");
        Program.tap("确定");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(Program.texts(mine).contains("苯磺酸氨氯地平片(氨氯地平)"));
    }
}
