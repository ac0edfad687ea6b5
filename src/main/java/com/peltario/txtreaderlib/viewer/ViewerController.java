package com.peltario.txtreaderlib.viewer;

import com.peltario.txtreaderlib.viewer.render.PageRenderer;

/**
 * What a reader view attaches to: it adds its renderer and is called back on changes.
 */
public interface ViewerController {

    void addRenderer(PageRenderer renderer);

    void removeRenderer(PageRenderer renderer);

    void setViewCallback(ReaderViewCallback callback);
}
