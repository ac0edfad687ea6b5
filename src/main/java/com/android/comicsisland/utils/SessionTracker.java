/*
 * Counts sessions in the session preferences. Each track call stamps the time, and a call more
 * than thirty seconds after the previous one raises the count.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's sessions: a return after more than thirty seconds away starts a new one.
 */
public class SessionTracker {
    private static final long SESSION_GAP = 30 * 1000L;
    private static final SessionTracker instance = new SessionTracker();

    public static SessionTracker getInstance() {
        return instance;
    }

    public void track(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = preferences.edit();
        // The first call finds lastTime 0 and counts 1. A call 20 seconds after the last one adds
        // nothing.
        if (now - preferences.getLong("lastTime", 0L) > SESSION_GAP) {
            editor.putInt("count", preferences.getInt("count", 0) + 1);
        }
        editor.putLong("lastTime", now).commit();
    }
}
