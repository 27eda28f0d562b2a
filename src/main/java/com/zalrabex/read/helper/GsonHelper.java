/*
 * Converts objects to and from JSON through one shared Gson.
 */
package com.zalrabex.read.helper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        if (object != null) {
            return GSON.toJson(object);
        }
        // A null object gives an empty string, not the JSON literal null.
        return "";
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }
}
