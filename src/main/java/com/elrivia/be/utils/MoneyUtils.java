/*
 * A TextWatcher that acts only after each edit: it builds a corrected string and, if that differs,
 * swaps it into the Editable while detached from the EditText. setDigits returns this, so it can
 * be chained before the watcher is added.
 */
package com.elrivia.be.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an amount field to at most the set number of decimals (2 unless setDigits says
 * otherwise); a leading "." becomes "0.".
 */
public class MoneyUtils implements TextWatcher {
    private final EditText editText;
    private int digits = 2;

    public MoneyUtils(EditText editText) {
        this.editText = editText;
    }

    public MoneyUtils setDigits(int digits) {
        this.digits = digits;
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String fixed = text;
        if (fixed.startsWith(".")) {
            fixed = "0" + fixed;
        }
        int dot = fixed.indexOf('.');
        if (dot >= 0 && fixed.length() - dot - 1 > digits) {
            // Extra decimals are cut, not rounded: "3.149" with 2 digits gives "3.14"; with 0
            // digits the dot goes too, giving "3".
            fixed = fixed.substring(0, digits > 0 ? dot + 1 + digits : dot);
        }
        if (!fixed.equals(text)) {
            // Detached so that the replace below does not run this watcher again on its own
            // change.
            editText.removeTextChangedListener(this);
            s.replace(0, s.length(), fixed);
            editText.addTextChangedListener(this);
        }
    }
}
