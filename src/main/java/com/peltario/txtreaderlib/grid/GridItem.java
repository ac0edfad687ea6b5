package com.peltario.txtreaderlib.grid;

import android.graphics.drawable.Drawable;

/**
 * A cell of a BookGridView: its picture, optional label, type, data and whether it is selected.
 */
public class GridItem {

    public Drawable image;
    public CharSequence label;
    public boolean selected;
    public int type;
    public Object data;

    public GridItem(Drawable image, CharSequence label, boolean selected) {
        this.image = image;
        this.label = label;
        this.selected = selected;
    }
}
