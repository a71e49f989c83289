package com.elrivia.be.dialog;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;

/**
 * The app's general notice box. ONE_TYPE shows a short centred message; Title_TYPE shows a long
 * text (e.g. the service agreement) left-aligned, scrolling, with its links clickable. A button
 * given with empty text shows "取消"/"确定".
 */
public class PublicDialog extends TipDialog<PublicDialog> {

    public static final int ONE_TYPE = 1;
    public static final int Title_TYPE = 2;

    private static PublicDialog instance;

    private int type = ONE_TYPE;

    private PublicDialog(Activity activity) {
        super(activity);
    }

    public static synchronized PublicDialog getInstance(Activity activity) {
        if (instance == null || instance.mActivity != activity) {
            if (instance != null) {
                instance.closeDialog();
            }
            instance = new PublicDialog(activity);
        }
        return instance;
    }

    public PublicDialog setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    protected void onBindViews(View root) {
        if (type == Title_TYPE) {
            tvMessage.setGravity(Gravity.START);
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvMessage.setGravity(Gravity.CENTER);
        }
    }
}
