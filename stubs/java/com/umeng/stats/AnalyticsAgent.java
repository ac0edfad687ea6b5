// Stand-in for the Umeng stats agent (com.umeng.stats.AnalyticsAgent); events are kept by
// com.umeng.analytics.MobclickAgent.
package com.umeng.stats;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsAgent {

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }
}
