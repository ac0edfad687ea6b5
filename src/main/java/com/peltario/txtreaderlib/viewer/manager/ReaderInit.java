package com.peltario.txtreaderlib.viewer.manager;

import android.app.Activity;

import com.peltario.txtreaderlib.viewer.ReaderEngine;

/**
 * Readies the reader before its screen is built.
 */
public class ReaderInit {

    public static void init(Activity activity) {
        ReaderEngine.setContext(activity.getApplicationContext());
        AutoBuyManager.getInstance().setContext(activity.getApplicationContext());
    }
}
