// Stand-in for com.hyphenate.util.NetUtils of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check of the SDK, read from ConnectivityManager.
 */
public class NetUtils {
    public static boolean hasNetwork(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }
}
