/*
 * Describes one image source setting, and maps its suffix or level string to a quality tier.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;

public class SourceConfigBean {
    public String suffix;
    public String level;
    public String webpsuffix;
    public String jpgsuffix;
    public String name;

    /**
     * "_l" maps to LOW and "_m" to STANDARD; any other value, null included, falls through to
     * HIGH.
     */
    public Quality makeQuality() {
        if (TextUtils.equals(suffix, "_l")) return Quality.LOW;
        if (TextUtils.equals(suffix, "_m")) return Quality.STANDARD;
        return Quality.HIGH;
    }

    /**
     * A null or empty suffix counts as high quality.
     */
    public boolean isHighQuality() {
        return TextUtils.isEmpty(suffix);
    }

    /**
     * Decided by level, not suffix: only the exact string "2" matches, and "1" below works the
     * same way.
     */
    public boolean isStanardQuality() {
        return TextUtils.equals(level, "2");
    }

    public boolean isLowQuality() {
        return TextUtils.equals(level, "1");
    }


    public enum Quality {
        LOW,
        STANDARD,
        HIGH
    }

}
