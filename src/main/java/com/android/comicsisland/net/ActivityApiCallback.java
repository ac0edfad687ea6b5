package com.android.comicsisland.net;

import android.app.Activity;

/**
 * An API answer meant for a screen: carries the activity as its context, so callers can tell
 * whether the screen is still there when the answer arrives.
 */
public abstract class ActivityApiCallback extends ResponseCallback {

    protected final Activity activity;

    public ActivityApiCallback(Activity activity) {
        super(activity);
        this.activity = activity;
    }
}
