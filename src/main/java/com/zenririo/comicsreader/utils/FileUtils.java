package com.zenririo.comicsreader.utils;

import java.io.File;

/**
 * Sizes of the reader's cache folders.
 */
public class FileUtils {

    /** Bytes taken by a file, or by everything under a folder; 0 when it does not exist. */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
