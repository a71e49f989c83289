/*
 * Lazily creates one process-wide OkHttpClient that logs full requests and responses through
 * HttpLog and allows 30 seconds per read. Callers get it via getInstance and start asynchronous
 * GET requests whose outcome goes to the Callback they pass.
 */
package com.elrivia.be.act.sign.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpOkhUtils {
    private OkHttpClient client;
    private static final int DEFAULT_TIMEOUT = 30;
    /**
     * volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile HttpOkhUtils okhUtils;

    /**
     * Runs once per process; only the read timeout is set, so connect and write timeouts keep
     * OkHttp's defaults.
     */
    private HttpOkhUtils(){
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLog())
                .setLevel(HttpLoggingInterceptor.Level.BODY);
        client = new OkHttpClient.Builder()
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();
    }
    public static HttpOkhUtils getInstance(){
        if (okhUtils==null){
            synchronized (HttpOkhUtils.class){
                if (okhUtils==null){
                    okhUtils = new HttpOkhUtils();
                }
            }
        }
        return okhUtils;
    }

    public void download(String url, Callback callback){
        Request request = new Request.Builder().url(url).get().build();
        // enqueue returns at once, and the callback then runs on an OkHttp worker thread rather
        // than the Android main thread.
        client.newCall(request).enqueue(callback);
    }
}
