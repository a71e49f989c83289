package com.elrivia.be.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.be.R;

/**
 * The box the app's prompt dialogs share (tip_dialog.xml): an optional title, a message, and a
 * cancel and a confirm button that close the box and then call the listener given with them.
 * Each subclass keeps one instance per activity (getInstance) and fills the parts it uses.
 */
public abstract class TipDialog<T extends TipDialog<T>> {

    /**
     * Called with DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE after the box has closed.
     */
    public interface PopDialogListener {
        void onPopDialogButtonClick(int which);
    }

    protected Activity mActivity;
    protected Dialog mDialog;
    protected boolean hasTitle = true;
    protected CharSequence title;
    protected CharSequence message;
    protected String positiveText;
    protected String negativeText;
    protected PopDialogListener positiveListener;
    protected PopDialogListener negativeListener;

    protected TextView tvTitle;
    protected TextView tvMessage;
    protected View svMessage;
    protected ListView lvItems;
    protected EditText etContent;
    protected TextView tvPositive;
    protected TextView tvNegative;
    protected View vButtonLine;

    protected TipDialog(Activity activity) {
        this.mActivity = activity;
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T setHasTittle(boolean hasTitle) {
        this.hasTitle = hasTitle;
        return self();
    }

    public T setTitle(String title) {
        this.title = title;
        return self();
    }

    public T setMessage(CharSequence message) {
        this.message = message;
        return self();
    }

    public T setPositive(String text, PopDialogListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return self();
    }

    public T setNegative(String text, PopDialogListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return self();
    }

    /**
     * Builds the box afresh from the values set so far and shows it. A box of this instance that
     * is still open is closed first.
     */
    public void show() {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        closeDialog();
        View root = LayoutInflater.from(mActivity).inflate(R.layout.tip_dialog, null);
        tvTitle = root.findViewById(R.id.tv_dialog_title);
        tvMessage = root.findViewById(R.id.tv_dialog_message);
        svMessage = root.findViewById(R.id.sv_dialog_message);
        lvItems = root.findViewById(R.id.lv_dialog_items);
        etContent = root.findViewById(R.id.et_dialog_content);
        tvPositive = root.findViewById(R.id.tv_dialog_positive);
        tvNegative = root.findViewById(R.id.tv_dialog_negative);
        vButtonLine = root.findViewById(R.id.v_dialog_button_line);

        tvTitle.setVisibility(hasTitle && !TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
        tvTitle.setText(title);
        svMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        tvMessage.setText(message);

        String positive = TextUtils.isEmpty(positiveText) ? defaultPositiveText() : positiveText;
        String negative = TextUtils.isEmpty(negativeText) ? defaultNegativeText() : negativeText;
        tvPositive.setText(positive);
        tvNegative.setText(negative);
        boolean showNegative = !TextUtils.isEmpty(negative);
        tvNegative.setVisibility(showNegative ? View.VISIBLE : View.GONE);
        vButtonLine.setVisibility(showNegative ? View.VISIBLE : View.GONE);
        tvPositive.setOnClickListener(v -> onPositiveClick());
        tvNegative.setOnClickListener(v -> {
            closeDialog();
            if (negativeListener != null) {
                negativeListener.onPopDialogButtonClick(DialogInterface.BUTTON_NEGATIVE);
            }
        });

        onBindViews(root);

        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Closes the box if it is open.
     */
    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window already went away with its activity.
            }
        }
        mDialog = null;
    }

    /**
     * Lets a subclass show its own parts (a list, an input box) once the common ones are set.
     */
    protected void onBindViews(View root) {
    }

    /**
     * The confirm button: closes the box, then calls the confirm listener.
     */
    protected void onPositiveClick() {
        closeDialog();
        if (positiveListener != null) {
            positiveListener.onPopDialogButtonClick(DialogInterface.BUTTON_POSITIVE);
        }
    }

    protected String defaultPositiveText() {
        return "确定";
    }

    protected String defaultNegativeText() {
        return "取消";
    }
}
