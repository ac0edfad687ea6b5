package com.android.comicsisland.activity.cartoon;

import android.view.MotionEvent;

/**
 * What a tap on the cartoon reader does.
 */
public interface ReaderTouchHandler {

    boolean onSingleTapUp(MotionEvent e);
}
