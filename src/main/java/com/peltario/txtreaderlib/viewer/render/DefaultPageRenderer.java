/*
 * Draws the controller's current page onto each draw target's canvas, using the page held by the
 * controller's presenter. Once released, the renderer holds no controller and render does nothing.
 */
package com.peltario.txtreaderlib.viewer.render;

import com.peltario.txtreaderlib.viewer.DrawTarget;
import com.peltario.txtreaderlib.viewer.ReaderController;

/**
 * Draws the controller's current page (PageViewer) in its style; draws nothing once released.
 */
public class DefaultPageRenderer implements PageRenderer {

    private ReaderController controller;

    public DefaultPageRenderer(ReaderController controller) {
        this.controller = controller;
    }

    @Override
    public void render(DrawTarget target) {
        if (controller != null) {
            controller.draw(target.getCanvas(), controller.presenter.getCurrentPage());
        }
    }

    /**
     * Dropping the controller turns every later render into a no-op.
     */
    public void release() {
        controller = null;
    }
}
