package com.peltario.txtreaderlib.viewer.geometry;

/**
 * A rectangle of the page, in view pixels.
 */
public class PageRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
