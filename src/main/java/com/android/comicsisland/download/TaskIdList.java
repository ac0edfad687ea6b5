package com.android.comicsisland.download;

import java.util.HashSet;
import java.util.Set;

/**
 * The download tasks already queued, by task key and kind, so one chapter is not queued twice.
 */
public class TaskIdList {

    private final Set<String> tasks = new HashSet<String>();

    public synchronized boolean contains(String key, String kind) {
        return tasks.contains(kind + ":" + key);
    }

    public synchronized void add(String key, String kind) {
        tasks.add(kind + ":" + key);
    }

    public synchronized void remove(String key, String kind) {
        tasks.remove(kind + ":" + key);
    }

    public synchronized void clear() {
        tasks.clear();
    }
}
