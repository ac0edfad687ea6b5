package com.android.comicsisland.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Exposure point ids of the places a book is shown from, looked up by the place's navigation path
 * ("page$__$section"). A path with no id of its own is its own id.
 */
public class PosIdMapper {

    private static PosIdMapper instance;

    private final Map<String, String> posIds = new HashMap<String, String>();

    public static synchronized PosIdMapper getInstance() {
        if (instance == null) {
            instance = new PosIdMapper();
        }
        return instance;
    }

    public synchronized String getPosId(String navigationPath) {
        String posId = posIds.get(navigationPath);
        return posId != null ? posId : navigationPath;
    }
}
