/*
 * Sends every line produced by OkHttp's logging interceptor to the Android debug log under the tag
 * HttpLogInfo.
 */
package com.elrivia.be.act.sign.utils;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLog implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        Log.d("HttpLogInfo",message);
    }
}
