// Stand-in for ShareSDK's PlatformDb, a platform's stored account values; nothing is ever
// authorized here, so it stays empty.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    private final Map<String, String> values = new HashMap<String, String>();

    public String get(String key) {
        return values.get(key);
    }

    public String getToken() {
        return get("token");
    }

    public String getUserId() {
        return get("userID");
    }

    void removeAccount() {
        values.clear();
    }
}
