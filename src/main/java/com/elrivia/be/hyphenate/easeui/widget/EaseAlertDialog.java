/*
 * A dialog with its own layout: onCreate fills in the title, message and buttons. Each button
 * closes the dialog and passes the answer and the caller's bundle to the AlertDialogUser.
 */
package com.elrivia.be.hyphenate.easeui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrivia.be.R;

/**
 * Confirm box of the chat screens: an optional title, the message, OK and (when asked for)
 * Cancel. The user's answer goes to the AlertDialogUser with the bundle given.
 */
public class EaseAlertDialog extends Dialog {

    public interface AlertDialogUser {
        void onResult(boolean confirmed, Bundle bundle);
    }

    private final String title;
    private final String msg;
    /**
     * Handed back unchanged with the answer; it may be null.
     */
    private final Bundle bundle;
    private final AlertDialogUser user;
    private final boolean showCancel;

    public EaseAlertDialog(Context context, String title, String msg, Bundle bundle, AlertDialogUser user, boolean showCancel) {
        super(context);
        this.title = title;
        this.msg = msg;
        this.bundle = bundle;
        this.user = user;
        this.showCancel = showCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is the order the framework requires; the layout
        // draws its own title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ease_alert_dialog);

        TextView titleView = findViewById(R.id.ease_alert_title);
        TextView msgView = findViewById(R.id.ease_alert_message);
        View okView = findViewById(R.id.ease_alert_ok);
        View cancelView = findViewById(R.id.ease_alert_cancel);

        // A null title or message hides its view; an empty string still shows it.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        msgView.setVisibility(msg == null ? View.GONE : View.VISIBLE);
        msgView.setText(msg);
        cancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);

        okView.setOnClickListener(v -> answer(true));
        cancelView.setOnClickListener(v -> answer(false));
    }

    private void answer(boolean confirmed) {
        // Dismisses first and then reports; closing with Back never reaches answer, so user gets
        // no call in that case.
        dismiss();
        if (user != null) {
            user.onResult(confirmed, bundle);
        }
    }
}
