/*
 * One-button notice on TipDialog: the title is turned off and the default cancel text is null, so
 * unless a negative text is set, show() hides the cancel button and its divider.
 */
package com.elrivia.be.dialog;

import android.app.Activity;

/**
 * Short notice (e.g. "已发送") with one button that closes it.
 */
public class DelDialog extends TipDialog<DelDialog> {

    private static DelDialog instance;

    private DelDialog(Activity activity) {
        super(activity);
        setHasTittle(false);
    }

    /**
     * A different activity closes the old box first, then replaces the instance.
     */
    public static synchronized DelDialog getInstance(Activity activity) {
        if (instance == null || instance.mActivity != activity) {
            if (instance != null) {
                instance.closeDialog();
            }
            instance = new DelDialog(activity);
        }
        return instance;
    }

    @Override
    protected String defaultNegativeText() {
        return null;
    }
}
