package com.android.comicsisland.reader.data;

import android.content.Context;

/**
 * The one ReaderDataManager of the app, shared by the reader and the screens that open it.
 */
public class ReaderDataFactory {

    private static ReaderDataManager manager;

    public static synchronized ReaderDataManager getManager(Context context) {
        if (manager == null) {
            manager = new ReaderDataManager(context);
        }
        return manager;
    }
}
