/*
 * Logs out through DemoHelper and then opens LoginActivity.
 */
package com.elrivia.be.di.http;

import android.content.Context;
import android.content.Intent;

import com.elrivia.be.act.LoginActivity;
import com.elrivia.be.hyphenate.chatui.DemoHelper;

public class Utils {
    /**
     * 跳转到登录页面
     */
    public static void gotoLoginActivity(Context context) {
        DemoHelper.getInstance().logout(true, null);
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets the activity start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
