// Stand-in for com.hyphenate.util.EMLog of the Hyphenate IM SDK (no JVM build exists).
package com.hyphenate.util;

import android.util.Log;

/**
 * The SDK's logger; the stand-in writes to android.util.Log.
 */
public class EMLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
