package com.android.comicsisland.analytics;

/**
 * Whether usage statistics are collected; the user's consent switches it.
 */
public class StatisticsManager {
    private static final StatisticsManager instance = new StatisticsManager();
    private boolean enabled;

    public static StatisticsManager getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
