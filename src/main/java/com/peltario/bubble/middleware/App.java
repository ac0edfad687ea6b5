package com.peltario.bubble.middleware;

import android.app.Activity;
import android.content.Context;

import com.android.comicsisland.common.AppManager;

/**
 * The running app as the bubble module sees it: its application context, taken from the activity
 * in front (null while none is open).
 */
public class App {

    public static Context getContext() {
        Activity activity = AppManager.getInstance().getCurrentActivity();
        return activity == null ? null : activity.getApplicationContext();
    }
}
