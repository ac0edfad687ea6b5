package com.android.comicsisland.activity.cartoon;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * A tap in the middle third of the screen shows or hides the reader's menu; other taps are left to
 * the reader.
 */
public class DefaultTouchHandler implements ReaderTouchHandler {

    private final Activity activity;
    private final MenuLayout menuLayout;

    public DefaultTouchHandler(Activity activity, MenuLayout menuLayout) {
        this.activity = activity;
        this.menuLayout = menuLayout;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int height = activity.getWindow().getDecorView().getHeight();
        if (height <= 0 || (e.getY() > height / 3f && e.getY() < height * 2 / 3f)) {
            menuLayout.toggle();
            return true;
        }
        return false;
    }
}
