/*
 * Runs each cover load on one static pool of three daemon threads shared by every loader, and
 * posts the result to the main thread through a Handler. Before loading, a task waits on the lock
 * object while locked is set, so lock() holds queued and new loads and unlock() wakes them. A task
 * then ends without any callback when its row position lies outside the window last given to
 * setLoadLimit.
 */
package com.android.comicsisland.tools;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads list-row covers in the background for the row positions in the load window; lock() holds new loads
 * while the list flings and unlock() lets them run again.
 */
public class SyncImageLoader {

    /** Receives the cover of a row position, on the main thread. */
    public interface OnImageLoadListener {
        void onImageLoad(Integer position, Drawable drawable);

        void onError(Integer position);
    }

    /**
     * Daemon threads, so a pending load does not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "comicsisland-request");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private boolean locked = false;
    private int startLimit = 0;
    /**
     * The window starts open, from 0 to Integer.MAX_VALUE, so every position loads until
     * setLoadLimit narrows it.
     */
    private int endLimit = Integer.MAX_VALUE;

    public void setLoadLimit(int start, int end) {
        // A reversed window, e.g. start 10 and end 5, is ignored and the old window stays.
        if (start > end) {
            return;
        }
        startLimit = start;
        endLimit = end;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
        // notifyAll has to run while holding lock; it wakes every waiting task, and each one
        // checks locked again.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void loadImage(final Integer position, final String url, final OnImageLoadListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // A loop rather than an if, so a task woken after locked has been set again
                    // goes back to waiting.
                    while (locked) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // An interrupted task ends without calling the listener.
                            return;
                        }
                    }
                }
                // Checked after the wait, so positions scrolled away while locked are skipped;
                // with a window of 5 to 12, position 3 gets neither onImageLoad nor onError.
                if (position < startLimit || position > endLimit) {
                    return;
                }
                Drawable drawable = null;
                try {
                    InputStream input = new URL(url).openStream();
                    try {
                        drawable = Drawable.createFromStream(input, "cover");
                    } finally {
                        input.close();
                    }
                } catch (Exception e) {
                    // Any failure, including a stream that createFromStream cannot decode (it
                    // gives null), ends in onError.
                    drawable = null;
                }
                final Drawable result = drawable;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onImageLoad(position, result);
                        } else {
                            listener.onError(position);
                        }
                    }
                });
            }
        });
    }
}
