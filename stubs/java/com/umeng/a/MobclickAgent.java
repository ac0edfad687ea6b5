// Stand-in for the Umeng analytics agent as com.umeng.a.MobclickAgent; visits and events are kept
// by com.umeng.analytics.MobclickAgent.
package com.umeng.a;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onResume(Context context) {
        com.umeng.analytics.MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        com.umeng.analytics.MobclickAgent.onPause(context);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        com.umeng.analytics.MobclickAgent.onEvent(context, eventId, map);
    }
}
