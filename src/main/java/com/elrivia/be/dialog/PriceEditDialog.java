/*
 * Price input box on TipDialog: each time show() builds the box, onBindViews shows an empty
 * decimal-number field. On confirm, onPositiveClick reads the trimmed text, lets the base method
 * close the box and call the confirm listener, then passes the text to this class's listener.
 */
package com.elrivia.be.dialog;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

/**
 * Input box for a custom price: confirm closes it and hands the typed text (possibly empty) to
 * the listener.
 */
public class PriceEditDialog extends TipDialog<PriceEditDialog> {

    public interface PriceItemSelectedListener {
        void onItemSelected(int position, String text);
    }

    private static PriceEditDialog instance;

    private PriceItemSelectedListener listener;

    private PriceEditDialog(Activity activity) {
        super(activity);
    }

    public static synchronized PriceEditDialog getInstance(Activity activity) {
        if (instance == null || instance.mActivity != activity) {
            if (instance != null) {
                instance.closeDialog();
            }
            instance = new PriceEditDialog(activity);
        }
        return instance;
    }

    public PriceEditDialog setListener(PriceItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onBindViews(View root) {
        etContent.setVisibility(View.VISIBLE);
        // Allows digits with a decimal point, e.g. 12.5; no sign flag, so a minus cannot be typed.
        etContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etContent.setHint("请输入价格");
        etContent.setText("");
    }

    @Override
    protected void onPositiveClick() {
        // Trimmed, so " 12.5 " gives "12.5"; blank input yields "" and is still reported, since
        // nothing checks it.
        String text = etContent.getText().toString().trim();
        super.onPositiveClick();
        if (listener != null) {
            listener.onItemSelected(0, text);
        }
    }
}
