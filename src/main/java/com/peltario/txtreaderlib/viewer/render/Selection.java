package com.peltario.txtreaderlib.viewer.render;

/**
 * Stand-in: a text selection of the fuller reader engine; this reader has no text selection.
 */
public class Selection {
}
