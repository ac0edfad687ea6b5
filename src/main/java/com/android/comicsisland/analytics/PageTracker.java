package com.android.comicsisland.analytics;

import android.content.Context;

/**
 * Whether page views are tracked; kept with the app's settings so later starts read it back.
 */
public class PageTracker {
    private static final PageTracker instance = new PageTracker();

    public static PageTracker getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled, Context context) {
        context.getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE).edit()
                .putBoolean("pageTrack", enabled).commit();
    }
}
