package com.elrivia.be.hyphenate.chatui.db;

import android.content.Context;

/**
 * Access to stored contact invitations. The app only creates it; it reads and writes none.
 */
public class InviteMessgeDao {
    private final Context context;

    public InviteMessgeDao(Context context) {
        this.context = context.getApplicationContext();
    }
}
