package com.peltario.txtreaderlib.viewer.data;

/**
 * Limits of the reader's settings.
 */
public class ReadConfig {

    /** The font sizes the reader offers, in sp. */
    public static class FontSize {
        public static final int min = 12;
        public static final int max = 32;
        public static final int step = 2;
    }
}
