package com.peltario.txtreaderlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reader switches kept in the app's preferences ("com.android.comicsisland").
 */
public class ReaderSettings {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE);
    }

    /** Whether reader settings can be read (a context is there). */
    public static boolean isAvailable(Context context) {
        return context != null;
    }

    /** Whether adverts may be shown ("ad_allowed", off unless set). */
    public static boolean isAllowed(Context context) {
        return prefs(context).getBoolean("ad_allowed", false);
    }

    /** Whether queued downloads start by themselves when the app starts ("auto_download"). */
    public static boolean isAutoDownload(Context context) {
        return prefs(context).getBoolean("auto_download", false);
    }

    /** Whether queued downloads may start when the reader closes ("download_after_read", on unless set). */
    public static boolean canStartDownload(Context context) {
        return prefs(context).getBoolean("download_after_read", true);
    }

    /** Whether the reader may refresh the account before a paid chapter. */
    public static boolean canRefreshAccount(Context context) {
        return context != null;
    }

    /** Whether the next chapter is bought without asking ("auto_buy_next_part"). */
    public static boolean isAutoBuyEnabled(Context context) {
        return prefs(context).getBoolean("auto_buy_next_part", false);
    }
}
