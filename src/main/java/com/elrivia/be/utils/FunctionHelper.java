package com.elrivia.be.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers used across the screens: permissions, click throttling, keyboard, number text,
 * files and chat-message extras.
 */
public class FunctionHelper {
    // Clicks closer together than this count as a repeated click.
    private static final int FAST_CLICK_MS = 500;
    private static long lastClickTime;

    /**
     * Permissions asked for a purpose: 1 take a photo, 2 pick from the gallery, 3 camera only
     * (face check), 6 save to the gallery. Any other purpose asks nothing.
     */
    public static String[] getNeedPermission(int type) {
        switch (type) {
            case 1:
                return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
            case 2:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA};
            case 3:
                return new String[]{Manifest.permission.CAMERA};
            case 6:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            default:
                return new String[0];
        }
    }

    /**
     * True only when every requested permission was granted (and at least one was asked).
     */
    public static boolean isGrant(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * True when this click follows the previous one within the given milliseconds.
     */
    public static synchronized boolean isFastClick(int intervalMs) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < intervalMs;
        lastClickTime = now;
        return fast;
    }

    public static boolean isFastClick() {
        return isFastClick(FAST_CLICK_MS);
    }

    public static boolean isDoubleClick() {
        return isFastClick(FAST_CLICK_MS);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetUtls.isConnected(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Hides the keyboard opened for the activity's focused view.
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        KeyBoardUtil.closeKeyboard(view);
    }

    public static void hideSoftInputKey(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hiddenSoftKey(EditText editText) {
        if (editText == null) return;
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Inserts the text at the cursor (replacing a selection) or at the end when there is none.
     */
    public static void insertAtFocusedPosition(EditText editText, String text) {
        Editable editable = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        if (editText.getSelectionStart() < 0) {
            start = end = editable.length();
        }
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }

    /**
     * At least 8 characters with a letter, a digit and a character that is neither.
     */
    public static boolean isFormatPassword(String pwd) {
        if (pwd == null || pwd.length() < 8) return false;
        boolean letter = false, digit = false, special = false;
        for (char c : pwd.toCharArray()) {
            if (Character.isLetter(c)) letter = true;
            else if (Character.isDigit(c)) digit = true;
            else if (!Character.isWhitespace(c)) special = true;
        }
        return letter && digit && special;
    }

    /**
     * A number text without trailing decimal zeros: "12.50" gives "12.5", "12.00" gives "12".
     */
    public static String trimZero(String number) {
        if (number == null) return "";
        String s = number.trim();
        if (s.indexOf('.') < 0) return s;
        s = s.replaceAll("0+$", "");
        if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        return s;
    }

    public static String TrimEndZero(String number) {
        return trimZero(number);
    }

    public static String replaceEndZero(String number) {
        return trimZero(number);
    }

    /**
     * Milliseconds as "mm:ss", e.g. 95000 gives "01:35".
     */
    public static String toTime(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The extra's value as text, "" when it is missing.
     */
    public static String getValueByKeyFromMap(Map<String, Object> map, String key) {
        if (map == null || key == null) return "";
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * The file as Base64 (no line breaks), "" when it cannot be read.
     */
    public static String imageToBase64(String path) {
        if (StringUtil.isEmpty(path)) return "";
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delFiles(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFiles(child);
            }
        }
        file.delete();
    }
}
