/*
 * Lists stamp packages stored as subfolders of the app's files/stamps folder. Each non-empty
 * subfolder becomes a StampPackage titled by the folder name, and its cover is the first entry in
 * sorted order. getPackageDir gives the folder path for a title, whether or not that folder
 * exists.
 */
package com.android.comicsisland.stamp;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The downloaded stamp packages: one folder each under files/stamps, named by the package title.
 */
public class StampRepository {
    private final File root;

    public StampRepository(Context context) {
        root = new File(context.getFilesDir(), "stamps");
    }

    public File getPackageDir(String title) {
        return new File(root, title);
    }

    /** Packages by title; a folder without files is left out. */
    public StampPackage[] loadPackages() {
        List<StampPackage> packages = new ArrayList<StampPackage>();
        // listFiles returns null when the stamps folder does not exist or cannot be read, and the
        // result is then an empty array.
        File[] dirs = root.listFiles();
        if (dirs != null) {
            // Sorting the folders by path orders the packages by title.
            Arrays.sort(dirs);
            for (File dir : dirs) {
                File[] files = dir.listFiles();
                // Plain files lying directly in the stamps folder are skipped because isDirectory
                // is false.
                if (!dir.isDirectory() || files == null || files.length == 0) {
                    continue;
                }
                Arrays.sort(files);
                StampPackage stampPackage = new StampPackage();
                stampPackage.title = dir.getName();
                stampPackage.dirPath = dir.getPath();
                // For example, a folder holding b.png and a.png gets a.png as its cover.
                stampPackage.path = files[0].getPath();
                packages.add(stampPackage);
            }
        }
        return packages.toArray(new StampPackage[packages.size()]);
    }
}
