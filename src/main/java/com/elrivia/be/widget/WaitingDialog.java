/*
 * Wraps a platform Dialog that is built once, in the constructor, from a layout with a message
 * line. showDlg and closeDlg check the state themselves, so callers can use them without checking
 * first.
 */
package com.elrivia.be.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrivia.be.R;

/**
 * Modal "please wait" box with a spinner and a message, shown and closed by BWApplication.
 */
public class WaitingDialog {

    private Activity mActivity;
    private Dialog mDialog;

    public WaitingDialog(Activity activity, String msg) {
        this.mActivity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.loading_dialog, null);
        TextView tvMessage = view.findViewById(R.id.tv_loading_message);
        tvMessage.setText(msg);
        // A null or empty message hides the text line.
        tvMessage.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        // Not cancelable, so the back key does not close the dialog; closeDlg does.
        mDialog.setCancelable(false);
    }

    public boolean isShow() {
        return mDialog.isShowing();
    }

    public void showDlg() {
        // Showing a dialog for a finishing or destroyed activity can throw, so the call is skipped
        // in that case.
        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
            mDialog.show();
        }
    }

    public void closeDlg() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
