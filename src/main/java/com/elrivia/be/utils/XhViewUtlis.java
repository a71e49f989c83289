package com.elrivia.be.utils;

import android.content.Context;
import android.widget.TextView;

import com.elrivia.be.R;

/**
 * The enabled/disabled look of the screens' submit buttons.
 */
public class XhViewUtlis {

    /**
     * Enables the button with the blue background, or disables it with the grey one.
     */
    public static void setBtn_Txt_Bg_Sate(Context context, TextView button, boolean enabled) {
        if (button == null) return;
        button.setEnabled(enabled);
        button.setBackgroundResource(enabled ? R.drawable.bg_btn_blue : R.drawable.bg_btn_gray);
    }
}
