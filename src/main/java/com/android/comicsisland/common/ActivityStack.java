/*
 * Keeps one process-wide list of open activities, oldest first, behind a single shared instance
 * whose methods all lock on it. Pushes skip null and duplicates, so the last entry is the current
 * activity. The finish methods remove entries and call finish while looping over copies.
 */
package com.android.comicsisland.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are open, in the order they were created; BaseActivity pushes and removes itself.
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void pushActivity(Activity activity) {
        // Without the duplicate check a repeated push would list an activity twice, and later
        // loops would finish it twice.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The activity created last that is still open, or null. */
    public synchronized Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized boolean contains(Class<?> type) {
        for (Activity activity : activities) {
            // An activity that is finishing counts as gone even though it is still listed.
            if (activity.getClass().equals(type) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public synchronized void finishActivity(Class<?> type) {
        // Loops over a copy, because removing from the list being iterated would throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().equals(type)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    /** Finishes every open activity but the current one. */
    public synchronized void finishOthers() {
        Activity current = getCurrentActivity();
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // Compares by identity. On an empty list current is null and there is nothing to
            // finish.
            if (activity != current) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    public synchronized void finishAllActivities() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
