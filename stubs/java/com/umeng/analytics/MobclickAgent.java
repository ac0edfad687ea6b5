// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): it sends nothing and
// keeps each page visit and event it is given, unchanged, in events.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** What was recorded, oldest first: "resume", "pause" or the event id, then its label or map. */
    public static final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void onResume(Context context) {
        events.add(new Object[]{"resume", context});
    }

    public static void onPause(Context context) {
        events.add(new Object[]{"pause", context});
    }

    public static void onEvent(Context context, String eventId) {
        events.add(new Object[]{eventId, null});
    }

    /** The start of a timed event: kept as an event with no label. */
    public static void onEventBegin(Context context, String eventId) {
        events.add(new Object[]{eventId, null});
    }

    public static void onEvent(Context context, String eventId, String label) {
        events.add(new Object[]{eventId, label});
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add(new Object[]{eventId, map});
    }
}
