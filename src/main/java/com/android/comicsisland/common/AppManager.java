/*
 * A second singleton front over ActivityStack for adding, removing, looking up and finishing
 * activities. It holds no state of its own, so it and ActivityStackUtils work on the same list.
 */
package com.android.comicsisland.common;

import android.app.Activity;

/**
 * Adds, finds and finishes open activities; the activities live in ActivityStack.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing for null or an activity that is already listed.
     */
    public void addActivity(Activity activity) {
        ActivityStack.getInstance().pushActivity(activity);
    }

    public void removeActivity(Activity activity) {
        ActivityStack.getInstance().removeActivity(activity);
    }

    public Activity getCurrentActivity() {
        return ActivityStack.getInstance().getCurrentActivity();
    }

    public void finishActivity(Class<?> type) {
        ActivityStack.getInstance().finishActivity(type);
    }

    public void finishOthers() {
        ActivityStack.getInstance().finishOthers();
    }

    public void finishAllActivities() {
        ActivityStack.getInstance().finishAllActivities();
    }

    /**
     * An alias with the same effect: finishes every listed activity and empties the list.
     */
    public void finishAllActivity() {
        finishAllActivities();
    }
}
