/*
 * Converts JSON text to typed objects through one shared Gson instance.
 */
package com.elrivia.be.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON to object with Gson.
 */
public class GsonHelper {
    private static final Gson gson = new Gson();

    public static <T> T jsonToObject(String json, TypeToken<T> typeToken) {
        // getType keeps the generic arguments that a Class argument would erase.
        return gson.fromJson(json, typeToken.getType());
    }
}
