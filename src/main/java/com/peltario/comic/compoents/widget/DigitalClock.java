/*
 * Text view showing the time as "aa h:mm" and refreshing it on each whole second of uptime while
 * attached. Attaching makes a fresh Handler and ticker that reschedules itself. Detaching only
 * sets a flag, so the next tick returns without posting again. releaseClock removes pending ticks
 * and unregisters the settings observer added at construction; no code here calls it, so the owner
 * must.
 */
package com.peltario.comic.compoents.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

public class DigitalClock extends TextView {

    Calendar calendar;
    private Handler handler;
    private Runnable ticker;
    private SettingsObserver observer;
    private boolean detached = false;

    public DigitalClock(Context context) {
        super(context);
        initClock();
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock();
    }

    private void initClock() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        observer = new SettingsObserver();

        getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
    }

    @Override
    protected void onAttachedToWindow() {
        // Cleared before the first tick so a view attached again after a detach resumes ticking.
        detached = false;
        super.onAttachedToWindow();
        handler = new Handler();
        ticker = new Runnable() {
            @Override
            public void run() {
                // The loop ends after a detach, or after releaseClock nulls the handler and
                // calendar.
                if (detached || handler == null || calendar == null) return;
                calendar.setTimeInMillis(System.currentTimeMillis());
                setText(DateFormat.format("aa h:mm", calendar));
                invalidate();
                long now = SystemClock.uptimeMillis();
                // Rounds up to the next whole second, e.g. uptime 12345 ms gives 12345 + 655 =
                // 13000.
                long next = now + (1000 - now % 1000);
                handler.postAtTime(ticker, next);
            }
        };
        ticker.run();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    private class SettingsObserver extends ContentObserver {

        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
        }
    }

    public void releaseClock(){
        if(handler != null){
            handler.removeCallbacks(ticker);
            handler.removeCallbacks(null);
            handler = null;
        }

        try {
            calendar = null;
            getContext().getContentResolver().unregisterContentObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            observer = null;
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return DigitalClock.class.getName();
    }
}
