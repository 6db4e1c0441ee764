/*
 * Parses JSON into a class and serializes objects back, using one shared Gson instance for all
 * calls.
 */
package com.zaldetra.pdfConverter.commons.json;

import com.google.gson.Gson;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T parse(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
