package com.daltatro.etnamobile.android.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON of the wire and of the stored settings; field names are the Java field names.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String writeValue(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T readObject(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T readObject(String json, TypeToken<T> type) {
        return GSON.fromJson(json, type.getType());
    }
}
