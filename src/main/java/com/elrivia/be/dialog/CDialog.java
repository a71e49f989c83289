package com.elrivia.be.dialog;

import android.app.Activity;

/**
 * Confirm box with an optional title, a message and cancel/confirm buttons. One instance is kept
 * for the last activity that asked for it.
 */
public class CDialog extends TipDialog<CDialog> {

    private static CDialog instance;

    private CDialog(Activity activity) {
        super(activity);
    }

    public static synchronized CDialog getInstance(Activity activity) {
        if (instance == null || instance.mActivity != activity) {
            if (instance != null) {
                instance.closeDialog();
            }
            instance = new CDialog(activity);
        }
        return instance;
    }
}
