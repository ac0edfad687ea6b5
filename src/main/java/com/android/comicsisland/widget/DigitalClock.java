/*
 * Shows the current time as 24-hour hours and minutes in a text view. A broadcast receiver,
 * registered by the constructor, refreshes it on each minute tick and on each clock change. The
 * receiver stays registered until unegisterContentObserver is called, which is how the owner stops
 * the updates.
 */
package com.android.comicsisland.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time (HH:mm) in the reader's bottom bar, updated every minute until unregistered.
 */
public class DigitalClock extends TextView {

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTime();
        }
    };
    private boolean registered;

    public DigitalClock(Context context) {
        this(context, null);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The time is shown at once, since the first tick may be up to a minute away.
        showTime();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        // A change to the system clock is caught too, so the time is right before the next tick.
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        context.registerReceiver(timeReceiver, filter);
        registered = true;
    }

    private void showTime() {
        setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
    }

    /** Stops the updates (the screen is closing). */
    public void unegisterContentObserver() {
        // The flag makes a second call do nothing, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (registered) {
            registered = false;
            getContext().unregisterReceiver(timeReceiver);
        }
    }
}
