/*
 * A plain mutable holder for one line's measurements, filled by its layout code. Every field
 * starts at zero or null until a setter runs, and nothing checks that start precedes end or that
 * top lies above bottom.
 */
package com.peltario.comic.compoents.widget;

/**
 * One laid-out line of an {@link ExpandTextView}: its text, character range and position.
 */
public class TextLine {
    /**
     * Character offsets of the line within the view's text; this class only sets them and offers
     * no getter.
     */
    private int start;
    private int end;
    private String text;
    private int top;
    private int bottom;
    private int baseline;
    /**
     * Kept as a float, unlike the integer vertical positions, so fractional widths survive.
     */
    private float width;
    private int height;

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getBaseline() {
        return baseline;
    }

    public void setBaseline(int baseline) {
        this.baseline = baseline;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
