package com.dortano.multicriteriasdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON keys are the Java field names; null fields are left out.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJsonL(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * A JSON array of clazz objects. Text that is not an array gives an empty list.
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        try {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(GSON.fromJson(element, clazz));
            }
        } catch (RuntimeException e) {
            LogUtils.e("JsonUtils", "fromJsonList: " + e);
        }
        return list;
    }
}
