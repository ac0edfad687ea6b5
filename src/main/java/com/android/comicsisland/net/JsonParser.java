/*
 * Passes every call straight to JsonUtils, so these methods read and write JSON exactly as
 * JsonUtils does. getString and getValue both read one field by its key. fromJson, parse,
 * parseObject, parseList and parseType all turn a text into an object of the given class or Type
 * and differ only in name. toJson writes a value out as text.
 */
package com.android.comicsisland.net;

import com.android.comicsisland.utils.JsonUtils;

import java.lang.reflect.Type;

/**
 * Reads response texts: single fields, beans and bean lists (the same Gson reading as JsonUtils).
 */
public class JsonParser {

    public static String getString(String json, String key) {
        return JsonUtils.getString(json, key);
    }

    public static String getValue(String json, String key) {
        return JsonUtils.getString(json, key);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return JsonUtils.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return JsonUtils.fromJson(json, type);
    }

    public static <T> T parse(String json, Class<T> type) {
        return JsonUtils.fromJson(json, type);
    }

    public static <T> T parse(String json, Type type) {
        return JsonUtils.fromJson(json, type);
    }

    public static <T> T parseObject(String json, Class<T> type) {
        return JsonUtils.fromJson(json, type);
    }

    public static <T> T parseList(String json, Type type) {
        return JsonUtils.fromJson(json, type);
    }

    public static <T> T parseType(String json, Type type) {
        return JsonUtils.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return JsonUtils.toJson(value);
    }
}
