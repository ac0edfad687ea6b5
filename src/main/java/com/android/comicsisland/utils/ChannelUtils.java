/*
 * Reads one manifest meta-data value for the channel and promotion getters. A missing key and any
 * lookup failure both come back as "", so callers never receive null.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel and promotion ids, from the manifest's meta-data (UMENG_CHANNEL, CPS_ID,
 * PROMOTE_ID); empty when not set.
 */
public class ChannelUtils {

    private static String metaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // If the application has no meta-data bundle at all, or this key is absent, the result
            // is "".
            if (info.metaData == null || info.metaData.get(key) == null) {
                return "";
            }
            // String.valueOf also covers meta-data the system stores as numbers, so a numeric id
            // comes back as its digits.
            return String.valueOf(info.metaData.get(key));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getChannel(Context context) {
        return metaData(context, "UMENG_CHANNEL");
    }

    public static String getCpsId(Context context) {
        return metaData(context, "CPS_ID");
    }

    public static String getPromoteId(Context context) {
        return metaData(context, "PROMOTE_ID");
    }

    /**
     * Returns the same PROMOTE_ID value as getPromoteId.
     */
    public static String getPromoteInfoId(Context context) {
        return getPromoteId(context);
    }
}
