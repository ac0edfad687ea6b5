package com.peltario.txtreaderlib.viewer.request;

import com.peltario.txtreaderlib.viewer.ReaderController;

/**
 * A value from the settings panel for the controller to apply (ReaderController.applyProgress).
 */
public class ProgressRequest {

    /** value is the window brightness in percent. */
    public static final int TYPE_BRIGHTNESS = 1;
    /** value is the font size in sp. */
    public static final int TYPE_FONT_SIZE = 2;

    public final ReaderController controller;
    public int requestCode;
    public int type;
    public int value;

    public ProgressRequest(ReaderController controller, int type) {
        this.controller = controller;
        this.type = type;
    }
}
