package com.peltario.txtreaderlib.viewer.data;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The themes the reader offers: the built-in ones and the user's own background pictures (png or
 * jpg files in the themes folder).
 */
public class ThemeManager {

    private final File folder;

    public ThemeManager(File folder) {
        this.folder = folder;
    }

    public List<ThemeItem> getLocalThemes() {
        List<ThemeItem> themes = new ArrayList<ThemeItem>();
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                    themes.add(ThemeItem.picture(file));
                }
            }
        }
        return themes;
    }

    /** The theme with this id; the first built-in theme when there is none (a picture since removed). */
    public ThemeItem find(long id) {
        for (int i = 1; i <= ThemeItem.getCount(); i++) {
            if (ThemeItem.get(i).id == id) {
                return ThemeItem.get(i);
            }
        }
        for (ThemeItem theme : getLocalThemes()) {
            if (theme.id == id) {
                return theme;
            }
        }
        return ThemeItem.get(1);
    }
}
