package com.peltario.txtreaderlib.viewer.support;

import android.view.View;

/**
 * Stand-in: a running page-turn animation of the fuller reader engine; this reader turns pages without animation.
 */
public class PageAnimation {

    public void start(View view) {
    }

    public void stop() {
    }

    public boolean isFinished() {
        return true;
    }
}
