package com.android.comicsisland.utils;

import android.content.Context;

import com.android.comicsisland.bean.SourceConfigBean;

/**
 * Server switches and texts from the app configuration (ConfigStore), and the picture quality levels of
 * chapter images: 1 low ("_l" before the extension), 2 standard ("_m"), 3 high (no suffix).
 */
public class PreferenceUtil {

    private static final String QUALITY_PREFS = "com.android.comicsisland";
    private static final String QUALITY_KEY = "image_quality_level";

    public static String getConfigValue(Context context, String key) {
        return ConfigStore.getValue(context, key);
    }

    public static String getString(Context context, String key) {
        return ConfigStore.getValue(context, key);
    }

    /** Whether a switch is on ("1" or "true"). */
    public static boolean getBoolean(Context context, String key) {
        String value = ConfigStore.getValue(context, key);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static SourceConfigBean getSourceConfigByLevel(Context context, int level) {
        SourceConfigBean config = new SourceConfigBean();
        config.level = String.valueOf(level);
        config.suffix = level == 1 ? "_l" : level == 2 ? "_m" : "";
        config.name = level == 1 ? "low" : level == 2 ? "standard" : "high";
        return config;
    }

    /** The quality the reader chose last (high when none was chosen). */
    public static SourceConfigBean getSourceConfig(Context context) {
        int level = context.getSharedPreferences(QUALITY_PREFS, Context.MODE_PRIVATE).getInt(QUALITY_KEY, 3);
        return getSourceConfigByLevel(context, level);
    }

    /** The quality level a picture url asks for. */
    public static int getUrlLevel(Context context, String url) {
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        if (base.endsWith("_l")) {
            return 1;
        }
        if (base.endsWith("_m")) {
            return 2;
        }
        return 3;
    }

    /** The picture url asking for the given level instead of its own. */
    public static String replaceLevel(Context context, String url, String level) {
        int slash = url.lastIndexOf('/');
        int dot = url.lastIndexOf('.');
        if (dot < slash) {
            dot = url.length();
        }
        String base = url.substring(0, dot);
        if (base.endsWith("_l") || base.endsWith("_m")) {
            base = base.substring(0, base.length() - 2);
        }
        String suffix = getSourceConfigByLevel(context, NumberUtils.toInt(level)).suffix;
        return base + suffix + url.substring(dot);
    }
}
