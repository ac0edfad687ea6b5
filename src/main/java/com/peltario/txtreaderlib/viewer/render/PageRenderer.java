package com.peltario.txtreaderlib.viewer.render;

import com.peltario.txtreaderlib.viewer.DrawTarget;

/**
 * Draws onto a view's canvas what the controller shows; the controller asks each renderer added to it.
 */
public interface PageRenderer {

    void render(DrawTarget target);
}
