// Stand-in for the A/B-testing SDK's custom data store (obfuscated class g, not served): keeps the custom fields.
package com.fentenor;

import android.content.Context;

import java.util.HashMap;

public class g {
    private static g instance;
    final HashMap<String, String> customData = new HashMap<String, String>();

    public static synchronized g a(Context context) {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    public void a(HashMap<String, String> data) {
        if (data != null) {
            customData.putAll(data);
        }
    }
}
