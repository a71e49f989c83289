package com.elrivia.be.hyphenate.easeui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hyphenate.util.EasyUtils;

/**
 * Network and task checks used by the chat code.
 */
public class EaseCommonUtils {

    /**
     * True when there is an available network connection.
     */
    public static boolean isNetWorkConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Class name of the activity on top of this app's task, or "" when unknown.
     */
    public static String getTopActivity(Context context) {
        return EasyUtils.getTopActivityName(context);
    }
}
