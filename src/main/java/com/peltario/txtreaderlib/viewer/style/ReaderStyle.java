package com.peltario.txtreaderlib.viewer.style;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.peltario.txtreaderlib.image.BitmapHelper;
import com.peltario.txtreaderlib.util.ReaderSettings;
import com.peltario.txtreaderlib.viewer.data.ThemeItem;

/**
 * How the page is drawn: its background and text colour (from the theme) and the show method.
 */
public class ReaderStyle {

    public static class Config {
        public Drawable background;
        public int textColor;
        public int showMethod;
    }

    private final ReaderSettings settings;
    private final Config config = new Config();

    public ReaderStyle(ReaderSettings settings) {
        this.settings = settings;
        config.showMethod = settings.showMethodConfig.mode;
    }

    public Config getConfig() {
        return config;
    }

    /** Shows the page with this method (1..4) from now on and keeps it. */
    public void setShowMethod(int showMethod) {
        config.showMethod = showMethod;
        settings.showMethodConfig.mode = showMethod;
        settings.save();
    }

    /** Takes the theme's text colour and background; a picture that cannot be read leaves the theme's colour. */
    public void setTheme(ThemeItem theme, Resources resources) {
        config.textColor = theme.textColor;
        Drawable background = null;
        if (theme.background.useDrawable) {
            if (theme.background.getMode() == ThemeItem.Background.MODE_FILE) {
                Bitmap picture = BitmapHelper.decodeFile(theme.background.imagePath);
                background = picture == null ? null : new BitmapDrawable(resources, picture);
            } else if (theme.hasResource()) {
                background = resources.getDrawable(theme.getResourceId());
            }
        }
        config.background = background != null ? background : new ColorDrawable(theme.background.color);
    }
}
