package com.elrivia.be;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Cache folders of the app. Each path ends with "/" so that a file name can be appended.
 */
public class SDCardPath {
    private static final String ROOT = rootPath();

    public static final String IMAGE_PATH_CACHE = ROOT + "image/";
    public static final String PDF_PATH_CACHE = ROOT + "pdf/";
    public static final String APK_PATH_CACHE = ROOT + "apk/";

    // The app's own external files folder, which needs no storage permission.
    private static String rootPath() {
        Context context = BWApplication.applicationContext;
        File dir = context != null ? context.getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(), "elrivia");
        }
        return dir.getAbsolutePath() + "/";
    }
}
