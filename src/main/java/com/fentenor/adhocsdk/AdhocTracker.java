package com.fentenor.adhocsdk;

import android.content.Context;
import android.util.Log;

import com.fentenor.config.AdhocConfig;

/**
 * The A/B-test tracker: init hands the config to AdhocConfig.initialize, which keeps the context and app key
 * here. No experiments reach this build, so every flag answers its default; tracked values go to the log.
 */
public class AdhocTracker {

    public static Context sAdhocContext;
    public static String APPKEY;

    public static void init(AdhocConfig config) {
        AdhocConfig.initialize(config);
    }

    public static boolean getFlag(String name, boolean defaultValue) {
        return defaultValue;
    }

    public static void track(String event, int value) {
        Log.i("AdhocTracker", event + " " + value);
    }
}
