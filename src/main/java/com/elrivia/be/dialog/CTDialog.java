/*
 * Builds a new drop-down PopupWindow of text rows each time show() runs. The anchor view, vertical
 * offset and listener are read at that moment, so callers must set them before show(). Tapping a
 * row dismisses the popup before the listener is called with that row's fixed value.
 */
package com.elrivia.be.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.R;

/**
 * The chat screen's top-right menu, dropped below the view that was tapped. Each entry reports
 * its index to the listener: 0 沟通设置, 1 设置分组, 2 发送问卷, 4 推荐检查.
 */
public class CTDialog {

    public interface OnClickListener {
        void onClick(int which);
    }

    /**
     * Matched to ITEM_NAME by position; these values, not row positions, are passed to the
     * listener, so the fourth row (i = 3) reports 4.
     */
    private static final int[] ITEM_INDEX = {0, 1, 2, 4};
    private static final String[] ITEM_NAME = {"沟通设置", "设置分组", "发送问卷", "推荐检查"};

    private Activity mActivity;
    private View clickedView;
    private int offsetY;
    private OnClickListener clickListener;

    public CTDialog(Activity activity) {
        this.mActivity = activity;
    }

    public void setClickedView(View clickedView) {
        this.clickedView = clickedView;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void show() {
        // Without an anchor, or with a finishing activity, there is nothing to drop below, so the
        // call silently does nothing.
        if (mActivity == null || mActivity.isFinishing() || clickedView == null) {
            return;
        }
        // Inflated with a null parent, so the popup's WRAP_CONTENT sizing decides the size; the
        // last argument true makes the popup focusable.
        LinearLayout root = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.ct_dialog, null);
        final PopupWindow popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 44dp converted to pixels for the screen density, e.g. 44 × 3.0 = 132 px at density 3.0.
        int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                mActivity.getResources().getDisplayMetrics());
        for (int i = 0; i < ITEM_INDEX.length; i++) {
            // Copied into a final local so each row's lambda captures its own value rather than
            // the loop counter.
            final int which = ITEM_INDEX[i];
            TextView item = new TextView(mActivity);
            item.setText(ITEM_NAME[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setTextColor(ContextCompat.getColor(mActivity, R.color.views_text_main));
            item.setOnClickListener(v -> {
                popupWindow.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(which);
                }
            });
            root.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        // A transparent background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        // Drops below the tapped view, aligned to its end edge and shifted down by offsetY pixels
        // (0 unless set).
        popupWindow.showAsDropDown(clickedView, 0, offsetY, Gravity.END);
    }
}
