// Stand-in for the Umeng analytics agent under its obfuscated name com.umeng.a.c_2: b(context) is
// a page resume, a(context) a pause, b(context, id, label) an event; all are kept by
// com.umeng.analytics.MobclickAgent.
package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class c_2 {

    public static void a(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void b(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void b(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void b(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    /** A timed event's end: kept as an event with no label. */
    public static void c(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
