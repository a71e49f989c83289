package com.elrivia.be.dialog;

import android.app.Activity;

/**
 * Prompt shown before prescribing ("推荐用药提示"): title, message and two buttons, each calling
 * back its own listener. One instance is kept for the last activity that asked for it.
 */
public class RDialog extends TipDialog<RDialog> {

    private static RDialog instance;

    private RDialog(Activity activity) {
        super(activity);
    }

    public static synchronized RDialog getInstance(Activity activity) {
        if (instance == null || instance.mActivity != activity) {
            if (instance != null) {
                instance.closeDialog();
            }
            instance = new RDialog(activity);
        }
        return instance;
    }
}
