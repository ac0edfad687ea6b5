package com.android.comicsisland.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.comicsisland.bean.BookShopBannerBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The server's app configuration (ConfigUpdateService fetches it): a response whose "info" is a list of
 * {"key", "content"} entries. Each content is kept under its key; the switches below read them.
 */
public class ConfigStore {

    private static final String PREFS = "app_config";
    private static final String FIRST_DAY = "first_day";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Notes the day of the first start. */
    public static void initialize(Context context) {
        if (prefs(context).getString(FIRST_DAY, null) == null) {
            prefs(context).edit().putString(FIRST_DAY, CommonUtils.getTodayDate()).commit();
        }
    }

    /** Keeps each entry of a config response. */
    public static void save(Context context, String content) {
        try {
            JSONArray entries = new JSONObject(content).getJSONArray("info");
            SharedPreferences.Editor editor = prefs(context).edit();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                editor.putString("config_" + entry.optString("key"), entry.optString("content"));
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The content of a config entry, or null. */
    public static String getValue(Context context, String key) {
        return prefs(context).getString("config_" + key, null);
    }

    public static boolean isFirstDay(Context context) {
        return CommonUtils.getTodayDate().equals(prefs(context).getString(FIRST_DAY, CommonUtils.getTodayDate()));
    }

    public static boolean isHardwareAccelerationEnabled(Context context) {
        return !"0".equals(getValue(context, "hardware_acceleration"));
    }

    public static boolean isReportEnabled(Context context) {
        return "1".equals(getValue(context, "report_enabled"));
    }

    /** The reading-packet time unit in milliseconds; 0 when not configured. */
    public static long getReadPacketUnitTime(Context context) {
        try {
            return Long.parseLong(getValue(context, "read_packet_unit_time"));
        } catch (Exception e) {
            return 0L;
        }
    }

    /** The splash screen's banner, or null when none is configured. */
    public static BookShopBannerBean getSplashBanner(Context context) {
        String content = getValue(context, "splash_banner");
        return content == null ? null : JsonUtils.fromJson(content, BookShopBannerBean.class);
    }

    /** Which share platforms are on, from a comma list of "1"/"0" ("share_switches"); empty when not set. */
    public static ArrayList<Boolean> getShareSwitches(Context context) {
        ArrayList<Boolean> switches = new ArrayList<Boolean>();
        String content = getValue(context, "share_switches");
        if (content != null && content.length() > 0) {
            for (String flag : content.split(",")) {
                switches.add("1".equals(flag.trim()));
            }
        }
        return switches;
    }

    public static ArrayList<Boolean> loadFlags(Context context) {
        return getShareSwitches(context);
    }
}
