package com.peltario.txtreaderlib.viewer.util;

/**
 * A tool working on the page's text (selecting, dragging); its type names it, e.g. "Text.DragTool".
 */
public interface TextTool {

    Object getToolType();
}
