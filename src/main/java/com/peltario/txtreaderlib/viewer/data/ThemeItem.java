package com.peltario.txtreaderlib.viewer.data;

import java.io.File;

/**
 * A page theme: its background (a colour, a drawable resource or a picture file) and text colour.
 * The built-in themes are numbered from 1; NIGHT is the look of night reading.
 */
public class ThemeItem {

    public static final ThemeItem NIGHT = color(0, 0xFF121212, 0xFF6F6F6F);

    private static final ThemeItem[] BUILT_IN = {
            color(1, 0xFFFFFFFF, 0xFF333333),
            color(2, 0xFFF5EBD0, 0xFF4A3B24),
            color(3, 0xFFCCE8CF, 0xFF2D3A2E),
            color(4, 0xFFDCE4EC, 0xFF2B3440),
            color(5, 0xFFF6DDE0, 0xFF4A2F33),
            color(6, 0xFF2B2B2B, 0xFFB0B0B0),
    };

    public static class Background {
        /** Mode of a picture file (imagePath); 0 and above use the theme's drawable resource. */
        public static final int MODE_FILE = -1;

        public boolean useDrawable;
        public int color;
        public String imagePath;
        int mode;

        public int getMode() {
            return mode;
        }
    }

    public long id;
    public final Background background = new Background();
    public int textColor;
    private int resourceId;

    public static int getCount() {
        return BUILT_IN.length;
    }

    /** The built-in theme numbered number (1..getCount()). */
    public static ThemeItem get(int number) {
        return BUILT_IN[number - 1];
    }

    public boolean hasResource() {
        return resourceId != 0;
    }

    public int getResourceId() {
        return resourceId;
    }

    private static ThemeItem color(long id, int background, int text) {
        ThemeItem theme = new ThemeItem();
        theme.id = id;
        theme.background.color = background;
        theme.textColor = text;
        return theme;
    }

    /** A theme whose background is a picture file, with dark text; its id follows from the file name. */
    static ThemeItem picture(File file) {
        ThemeItem theme = color(1000L + (file.getName().hashCode() & 0xFFFFFFFFL), 0xFFFFFFFF, 0xFF333333);
        theme.background.useDrawable = true;
        theme.background.mode = Background.MODE_FILE;
        theme.background.imagePath = file.getPath();
        return theme;
    }
}
