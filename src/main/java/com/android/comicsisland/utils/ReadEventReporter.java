package com.android.comicsisland.utils;

import android.content.Context;

import com.android.comicsisland.analytics.EventReporter;

import java.util.Map;

/**
 * Reports a reader's image-loading error, to the statistics service and to the local event log.
 */
public class ReadEventReporter {

    public static void reportRemote(Context context, Map<String, String> params) {
        EventReporter.report(context, "read_image_error", params);
    }

    public static void reportLocal(Context context, Map<String, String> params) {
        EventReporter.reportEvent(context, "read_image_error", params);
    }
}
