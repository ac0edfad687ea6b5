package com.peltario.txtreaderlib.viewer.transition;

/**
 * Stand-in: a page-turn transition of the fuller reader engine; this reader turns pages without animation.
 */
public class PageTransition {

    public boolean isAnimated() {
        return false;
    }
}
