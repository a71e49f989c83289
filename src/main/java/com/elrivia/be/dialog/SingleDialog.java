/*
 * One-button notice on TipDialog: setHtmlMessage turns HTML into styled text kept as the message,
 * onBindViews left-aligns it, and a null default cancel text hides the cancel button unless one is
 * set.
 */
package com.elrivia.be.dialog;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;

/**
 * Notice with a title, an HTML message (e.g. the sign-in rules) and one button.
 */
public class SingleDialog extends TipDialog<SingleDialog> {

    private static SingleDialog instance;

    private SingleDialog(Activity activity) {
        super(activity);
    }

    public static synchronized SingleDialog getInstance(Activity activity) {
        if (instance == null || instance.mActivity != activity) {
            if (instance != null) {
                instance.closeDialog();
            }
            instance = new SingleDialog(activity);
        }
        return instance;
    }

    /**
     * A null text shows an empty message.
     */
    public SingleDialog setHtmlMessage(String html) {
        // FROM_HTML_MODE_LEGACY separates block elements with two newlines; this overload of
        // fromHtml needs API 24 or later.
        setMessage(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
        return this;
    }

    @Override
    protected void onBindViews(View root) {
        tvMessage.setGravity(Gravity.START);
    }

    @Override
    protected String defaultNegativeText() {
        return null;
    }
}
