package com.elrivia.be.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elrivia.be.BWApplication;

/**
 * Toasts for the screens. May be called from any thread; the toast is shown on the main thread.
 * The variants without a Context use the application context.
 */
public class ViewHub {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static void show(Context context, String msg, int duration) {
        final Context ctx = context != null ? context.getApplicationContext() : BWApplication.applicationContext;
        if (ctx == null || msg == null) return;
        Runnable r = () -> Toast.makeText(ctx, msg, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg) {
        show(null, msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * A short success notice, e.g. "已发送".
     */
    public static void showivToast(String msg) {
        show(null, msg, Toast.LENGTH_SHORT);
    }

    /**
     * A short failure notice, e.g. "删除失败".
     */
    public static void showErrorToast(String msg) {
        show(null, msg, Toast.LENGTH_SHORT);
    }
}
