package com.android.comicsisland.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes a text so that it can be sent as a URL parameter (UTF-8).
 */
public class StringEncoder {

    private static final StringEncoder INSTANCE = new StringEncoder();

    public static StringEncoder getInstance() {
        return INSTANCE;
    }

    public String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
