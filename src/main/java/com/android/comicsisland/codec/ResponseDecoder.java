package com.android.comicsisland.codec;

import android.content.Context;

/**
 * Gives the JSON text of a server answer. The answers this build receives are sent as plain JSON,
 * so the text is passed on as it came.
 */
public class ResponseDecoder {

    public static String decode(String response, Context context) {
        return response == null ? null : response.trim();
    }
}
