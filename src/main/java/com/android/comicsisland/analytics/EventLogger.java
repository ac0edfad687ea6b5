package com.android.comicsisland.analytics;

import android.content.Context;

/**
 * Usage events of the sign-in and sharing screens; recorded through EventReporter.
 */
public class EventLogger {

    public static void logEvent(Context context, String event) {
        EventReporter.reportEvent(context, event);
    }

    public static void onEvent(Context context, String event, String label, String value) {
        EventReporter.reportEvent(context, event, null, label, value);
    }
}
