package com.elrivia.be.log;

import android.util.Log;

/**
 * Logs through android.util.Log. level is "v", "d", "i", "w" or "e"; anything else logs as debug.
 */
public class LogUtil {

    public static void log(String level, String tag, String msg) {
        if (msg == null) msg = "null";
        switch (level == null ? "" : level) {
            case "v":
                Log.v(tag, msg);
                break;
            case "i":
                Log.i(tag, msg);
                break;
            case "w":
                Log.w(tag, msg);
                break;
            case "e":
                Log.e(tag, msg);
                break;
            default:
                Log.d(tag, msg);
                break;
        }
    }
}
