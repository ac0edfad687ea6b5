// Stand-in for the A/B-testing SDK's client id store (obfuscated class b, not served; here ClientIdStore): keeps the client id.
package com.fentenor;

import android.content.Context;

public class ClientIdStore {
    private static ClientIdStore instance;
    String clientId;

    public static synchronized ClientIdStore getInstance(Context context) {
        if (instance == null) {
            instance = new ClientIdStore();
        }
        return instance;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
