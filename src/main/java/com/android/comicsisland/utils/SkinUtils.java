package com.android.comicsisland.utils;

import android.content.Context;

/**
 * Keeps the tab skin the server last sent.
 */
public class SkinUtils {

    public static void save(Context context, String info) {
        context.getSharedPreferences("skin", Context.MODE_PRIVATE).edit().putString("tab", info).commit();
    }
}
