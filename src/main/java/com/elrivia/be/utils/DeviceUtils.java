package com.elrivia.be.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device facts sent with login and logout.
 */
public class DeviceUtils {

    /**
     * The device's Android id, "" when it cannot be read.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
