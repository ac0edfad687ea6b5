package com.peltario.txtreaderlib.viewer;

import android.graphics.Canvas;
import android.view.View;

/**
 * The canvas of a view that a frame is being drawn on.
 */
public class DrawTarget {

    private Canvas canvas;

    public void attach(View view, Canvas canvas) {
        this.canvas = canvas;
    }

    public Canvas getCanvas() {
        return canvas;
    }
}
