package com.android.comicsisland.bean;

import com.google.gson.JsonElement;

/**
 * A server answer: its code, message and info (given back as JSON text).
 */
public class ResponseResult {
    private String code;
    private String code_msg;
    private JsonElement info;

    public String getInfo() {
        if (info == null || info.isJsonNull()) {
            return null;
        }
        return info.isJsonPrimitive() ? info.getAsString() : info.toString();
    }
}
