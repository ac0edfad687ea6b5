package com.peltario.txtreaderlib.viewer;

import com.peltario.txtreaderlib.viewer.geometry.PageRect;

/**
 * A view showing a controller's pages, as the controller calls it back.
 */
public interface ReaderViewCallback {

    void attachController(ViewerController controller, boolean attach);

    void onContentChanged();

    /** Redraws the view, or only dirtyRect when given. */
    void refresh(boolean onlyContent, PageRect dirtyRect);

    /** Runs a page action (116 forward, 117 back, ...) when the view animates it; false leaves it to the caller. */
    boolean handleAction(int key, Object actionSource);

    void clearPageAnimation();

    boolean shouldInterceptKey(int keyCode);

    String getTitle();
}
