/*
 * Checks Android runtime permissions for an activity, then either requests the missing ones or
 * lets the caller proceed at once through PermissionListener.
 */
package com.elrivia.be.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 *
 * 功能描述：权限管理
 */
public class CheckPermissionUtils {

    public interface PermissionListener {
        void goNext();
    }

    /**
     * On API 23 and later, if any permission is missing, all of them are requested under code and
     * the listener is not called; the result arrives in the activity's onRequestPermissionsResult,
     * where isGrant(int[]) can test it. Below API 23, permissions are granted at install, so the
     * listener runs directly.
     */
    public synchronized static void checkPermission(Activity activity, String[] permissions, int code, PermissionListener listener) {
        // Android 6.0申请权限
        if (Build.VERSION.SDK_INT >= 23) {
            if (!CheckPermissionUtils.isGrant(activity, permissions)) {
                ActivityCompat.requestPermissions(activity,
                        permissions,
                        code);

            } else {
                listener.goNext();
            }
        } else {
            listener.goNext();
        }
    }

    /**
     * Returns false at the first permission not granted; an empty array yields true.
     */
    private static boolean isGrant(Context context, String[] permissions) {
        for (String permission : permissions) {
            int check = ContextCompat.checkSelfPermission(context, permission);
            if (check != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests the grantResults from a permission callback: true only if every entry is granted, and
     * also true for an empty array.
     */
    public static boolean isGrant(int[] grantResults) {
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
