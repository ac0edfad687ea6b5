/*
 * Static shortcuts to the shared ActivityStack. Each boolean query method is an alias that returns
 * contains(type), which is true only when an activity of exactly that class is listed and not
 * finishing. The other two methods pass finishing and the current-activity lookup straight
 * through.
 */
package com.android.comicsisland.common;

import android.app.Activity;

/**
 * Questions about the open activities, answered from ActivityStack.
 */
public class ActivityStackUtils {

    /**
     * Matches the exact class, so an activity of a subclass of type does not count.
     */
    public static boolean contains(Class<?> type) {
        return ActivityStack.getInstance().contains(type);
    }

    public static boolean containsActivity(Class<?> type) {
        return contains(type);
    }

    public static boolean exists(Class<?> type) {
        return contains(type);
    }

    public static boolean hasActivity(Class<?> type) {
        return contains(type);
    }

    public static boolean isActivityAlive(Class<?> type) {
        return contains(type);
    }

    public static boolean isActivityExist(Class<?> type) {
        return contains(type);
    }

    public static boolean isActivityExists(Class<?> type) {
        return contains(type);
    }

    public static boolean isActivityOpen(Class<?> type) {
        return contains(type);
    }

    public static boolean isActivityRunning(Class<?> type) {
        return contains(type);
    }

    public static boolean isInStack(Class<?> type) {
        return contains(type);
    }

    public static boolean isOpen(Class<?> type) {
        return contains(type);
    }

    /**
     * Finishes and unlists every listed activity of that class.
     */
    public static void finishActivity(Class<?> type) {
        ActivityStack.getInstance().finishActivity(type);
    }

    /**
     * Null when no activity is listed.
     */
    public static Activity getCurrentActivity() {
        return ActivityStack.getInstance().getCurrentActivity();
    }
}
