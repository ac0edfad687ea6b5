// Stand-in for the A/B-testing SDK's client id store (obfuscated class b, not served): keeps the client id.
package com.fentenor;

import android.content.Context;

public class b_2 {
    private static b_2 instance;
    String clientId;

    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public void a(String clientId) {
        this.clientId = clientId;
    }
}
