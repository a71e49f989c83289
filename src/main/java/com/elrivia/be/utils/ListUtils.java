/*
 * Each check returns true for null and for no elements, so a caller needs no separate null test.
 */
package com.elrivia.be.utils;

import org.json.JSONArray;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks for lists, maps and JSON arrays.
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(JSONArray array) {
        // JSONArray is not a Collection, so it is checked by its length.
        return array == null || array.length() == 0;
    }
}
