/*
 * Logging entry point whose log method has an empty body, so calls have no effect.
 */
package com.elrivia.be.http;

public class MSLogUtil {
    public static final boolean DEBUG_MODE = true;

    public static void log(String verbose, String tag, String msg) {
    }
}
