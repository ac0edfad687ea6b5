package com.android.comicsisland.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists folders for the local comic browser.
 */
public class FileListUtils {

    /** The visible children of a folder, folders first, each group by name. */
    public static List<File> listFiles(File dir) {
        List<File> list = new ArrayList<File>();
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.isHidden()) {
                    list.add(child);
                }
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                if (left.isDirectory() != right.isDirectory()) {
                    return left.isDirectory() ? -1 : 1;
                }
                return left.getName().compareToIgnoreCase(right.getName());
            }
        });
        return list;
    }

    /** The plain files of a folder (its pages), by name. */
    public static List<File> getFiles(File dir) {
        List<File> files = new ArrayList<File>();
        for (File file : listFiles(dir)) {
            if (file.isFile()) {
                files.add(file);
            }
        }
        return files;
    }
}
