/*
 * String helpers: an emptiness check that also counts the literal text "null" as empty, and a thin
 * wrapper around MessageFormat.
 */
package com.elrivia.be.utils;

import android.text.TextUtils;

import java.text.MessageFormat;
import java.util.Locale;

public class StringUtil {

    /**
     * 是否为空字符串
     * @param str   判断对象
     * @return
     * true:为空字符串
     * false:不为空字符串
     */
    public static boolean isEmpty(String str) {
        // The lowercase comparison makes "NULL" and "Null" count as empty too.
        return str == null || TextUtils.isEmpty(str) || "null".equals(str.toLowerCase(Locale.getDefault()));
    }

    /**
     * Placeholders follow MessageFormat rules, so format("{0} items", 3) gives "3 items" and
     * single quotes in the pattern act as escapes.
     */
    public static String format(String pattern, Object... arguments) {
        return MessageFormat.format(pattern, arguments);
    }
}
