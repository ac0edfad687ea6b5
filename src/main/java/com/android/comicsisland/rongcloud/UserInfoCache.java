/*
 * One shared instance holds the map, and both methods synchronize on it so threads can read and
 * write together; a later put for the same id replaces the earlier entry.
 */
package com.android.comicsisland.rongcloud;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat partners seen in this run, by user id.
 */
public class UserInfoCache {
    private static final UserInfoCache INSTANCE = new UserInfoCache();

    private final Map<String, CachedUserInfo> users = new HashMap<String, CachedUserInfo>();

    public static UserInfoCache getInstance() {
        return INSTANCE;
    }

    public synchronized CachedUserInfo getUserInfo(String userId) {
        return users.get(userId);
    }

    public synchronized void putUserInfo(CachedUserInfo userInfo) {
        users.put(userInfo.getUserId(), userInfo);
    }
}
