package com.android.comicsisland.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps reading events that could not be uploaded (off Wi-Fi) until the next upload.
 */
public class AnalyticsManager {

    private static AnalyticsManager instance;

    private final List<Map<String, String>> saved = new ArrayList<Map<String, String>>();

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /** Keeps copies of the events (the caller clears its own list afterwards). */
    public synchronized void save(List<Map<String, String>> events) {
        saved.addAll(events);
    }
}
