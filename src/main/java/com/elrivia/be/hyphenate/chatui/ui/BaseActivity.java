package com.elrivia.be.hyphenate.chatui.ui;

import android.view.View;

import com.elrivia.be.base.BaseFragmentActivity;

/**
 * Base of the chat screens. It is the app's BaseFragmentActivity (fragments, XHThis, EventBus,
 * getCurrentMsgIsClosed) plus the back handler that the chat layouts' back button calls.
 */
public class BaseActivity extends BaseFragmentActivity {

    /**
     * Closes the screen.
     */
    public void back(View view) {
        finish();
    }
}
