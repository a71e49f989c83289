package com.elrivia.be.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elrivia.be.R;

/**
 * The modal "loading" box shown while a request runs: getInstance(context).start(message) shows it
 * with the message, stop() closes it. One instance is kept for the last context asked for; a new
 * context gets a new box.
 */
public class LoadingDialog {

    private static LoadingDialog instance;

    private Context mContext;
    private Dialog mDialog;
    private TextView tvMessage;

    private LoadingDialog(Context context) {
        this.mContext = context;
    }

    public static synchronized LoadingDialog getInstance(Context context) {
        if (instance == null || instance.mContext != context) {
            if (instance != null) {
                instance.stop();
            }
            instance = new LoadingDialog(context);
        }
        return instance;
    }

    public void start(String message) {
        if (mContext instanceof Activity
                && (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed())) {
            return;
        }
        if (mDialog == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.loading_dialog, null);
            tvMessage = view.findViewById(R.id.tv_loading_message);
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            mDialog.setContentView(view);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        tvMessage.setText(message);
        tvMessage.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void stop() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window is already gone with its activity.
            }
        }
    }
}
