/*
 * Text input box on TipDialog. onBindViews shows the field, prefilled with content and the cursor
 * at its end. onPositiveClick rejects blank input before the base method closes the box and calls
 * the confirm listener; this class's listener then gets the text. Content and listener must be set
 * before show(), because they are read when the box is built and confirmed.
 */
package com.elrivia.be.dialog;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

/**
 * Input box for a diagnosis name ("添加诊断"): the box starts with the given content, and confirm
 * hands the typed text to the listener. An empty box keeps the dialog open.
 */
public class DisEditDialog extends TipDialog<DisEditDialog> {

    public interface PriceItemSelectedListener {
        void onItemSelected(int position, String content);
    }

    private static DisEditDialog instance;

    private String content;
    private PriceItemSelectedListener listener;

    private DisEditDialog(Activity activity) {
        super(activity);
    }

    /**
     * Reused for the same activity, so content and listener carry over between shows until
     * overwritten.
     */
    public static synchronized DisEditDialog getInstance(Activity activity) {
        if (instance == null || instance.mActivity != activity) {
            if (instance != null) {
                instance.closeDialog();
            }
            instance = new DisEditDialog(activity);
        }
        return instance;
    }

    public DisEditDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public DisEditDialog setListener(PriceItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onBindViews(View root) {
        etContent.setVisibility(View.VISIBLE);
        etContent.setInputType(InputType.TYPE_CLASS_TEXT);
        etContent.setHint("请输入诊断名称");
        // A null content becomes "", so the selection below lands at position 0.
        etContent.setText(content == null ? "" : content);
        etContent.setSelection(etContent.getText().length());
    }

    @Override
    protected void onPositiveClick() {
        String text = etContent.getText().toString().trim();
        // Whitespace-only input trims to length 0, so confirm does nothing and the box stays open.
        if (text.length() == 0) {
            return;
        }
        super.onPositiveClick();
        if (listener != null) {
            // Position is always 0 here; only the trimmed text carries information.
            listener.onItemSelected(0, text);
        }
    }
}
