/*
 * Receives single taps; its result tells whether the tap was handled.
 */
package com.zenririo.comicsreader.listener;

import android.view.MotionEvent;

/**
 * 单击阅读页的监听
 */
public interface SingleTapListener {

    boolean onSingleTapUp(MotionEvent event);
}
