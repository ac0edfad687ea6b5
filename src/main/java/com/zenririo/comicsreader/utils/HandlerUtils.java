/*
 * Posts work to the main looper through one lazily created handler; synchronization keeps
 * concurrent first posts from creating two.
 */
package com.zenririo.comicsreader.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class HandlerUtils {

    private static Handler mainHandler;

    public static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
