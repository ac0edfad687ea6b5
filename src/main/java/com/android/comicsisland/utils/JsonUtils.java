package com.android.comicsisland.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON reading and writing with Gson: single fields of a response text, beans and bean lists.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /** The value of one field of a JSON object text, or null when the text or the field is not there. */
    public static String getString(String json, String key) {
        try {
            return new JSONObject(json).getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getValue(String json, String key) {
        return getString(json, key);
    }

    public static String getField(String json, String key) {
        return getString(json, key);
    }

    public static String getJsonValue(String json, String key) {
        return getString(json, key);
    }

    public static String getJsonString(String json, String key) {
        return getString(json, key);
    }

    public static String getParam(String json, String key) {
        return getString(json, key);
    }

    public static String parseJsonField(String json, String key) {
        return getString(json, key);
    }

    /** The bean that the JSON text holds, or null when it cannot be read. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /** The value of a generic type (such as a bean list from a TypeToken) that the JSON text holds, or null. */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T parseObject(String json, Class<T> type) {
        return fromJson(json, type);
    }

    public static <T> T parseBean(String json, Class<T> type) {
        return fromJson(json, type);
    }

    public static <T> T toBean(String json, Class<T> type) {
        return fromJson(json, type);
    }

    public static <T> T parse(String json, Class<T> type) {
        return fromJson(json, type);
    }

    public static <T> T parse(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parseList(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T fromJsonList(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T fromJsonType(String json, Type type) {
        return fromJson(json, type);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /** The fields of a JSON object text as a map, or null. */
    public static Map<String, Object> toMap(String json) {
        return fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
