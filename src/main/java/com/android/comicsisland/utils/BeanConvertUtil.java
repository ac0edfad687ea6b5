package com.android.comicsisland.utils;

import com.google.gson.Gson;

/**
 * Copies the fields two beans share by name (through their JSON form).
 */
public class BeanConvertUtil {

    private static final Gson GSON = new Gson();

    public static <T> T convert(Object source, Class<T> type) {
        return GSON.fromJson(GSON.toJson(source), type);
    }
}
