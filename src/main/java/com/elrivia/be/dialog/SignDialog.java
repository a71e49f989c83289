package com.elrivia.be.dialog;

import android.app.Activity;

/**
 * Result of the daily sign-in: "签到成功" with the points won, or "签到失败" with the reason, and
 * one button that closes it.
 */
public class SignDialog extends TipDialog<SignDialog> {

    public static final int SIGN_SUCESS_TYPE = 1;
    public static final int SIGN_FAILED_TYPE = 2;

    private static SignDialog instance;

    private SignDialog(Activity activity) {
        super(activity);
    }

    public static synchronized SignDialog getInstance(Activity activity, int type) {
        if (instance == null || instance.mActivity != activity) {
            if (instance != null) {
                instance.closeDialog();
            }
            instance = new SignDialog(activity);
        }
        instance.setHasTittle(true);
        instance.setTitle(type == SIGN_SUCESS_TYPE ? "签到成功" : "签到失败");
        instance.setPositive("知道了", null);
        return instance;
    }

    @Override
    protected String defaultNegativeText() {
        return null;
    }
}
