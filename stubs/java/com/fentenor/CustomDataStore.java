// Stand-in for the A/B-testing SDK's custom data store (obfuscated class g, not served; here CustomDataStore): keeps the custom fields.
package com.fentenor;

import android.content.Context;

import java.util.HashMap;

public class CustomDataStore {
    private static CustomDataStore instance;
    final HashMap<String, String> customData = new HashMap<String, String>();

    public static synchronized CustomDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new CustomDataStore();
        }
        return instance;
    }

    public void addCustomData(HashMap<String, String> data) {
        if (data != null) {
            customData.putAll(data);
        }
    }
}
