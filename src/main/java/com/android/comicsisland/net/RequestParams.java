/*
 * Collects the text fields and files that HttpClient writes as parts, each in insertion order.
 * Putting a key again replaces its value. The two maps are separate, so one key can appear in
 * both.
 */
package com.android.comicsisland.net;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The text fields and files of a multipart upload.
 */
public class RequestParams {

    final Map<String, String> fields = new LinkedHashMap<String, String>();
    final Map<String, File> files = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        fields.put(key, value);
    }

    public void put(String key, File file) {
        files.put(key, file);
    }

    public void putFile(String key, File file) {
        put(key, file);
    }
}
