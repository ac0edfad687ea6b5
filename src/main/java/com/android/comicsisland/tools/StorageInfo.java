/*
 * Measures storage in bytes: StatFs gives the free and total space of the volume holding a path,
 * and File gives the length of one file or the summed length of a folder tree. The StatFs methods
 * give 0 when the path cannot be read.
 */
package com.android.comicsisland.tools;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Sizes in bytes: free and total space of a storage path or of internal storage, and of files and folders.
 */
public class StorageInfo {

    public static long getAvailableSize(String path) {
        try {
            // StatFs throws for a path it cannot stat, and that case becomes 0.
            return new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long getAvailableSpace(String path) {
        return getAvailableSize(path);
    }

    public static long getTotalSize(String path) {
        try {
            return new StatFs(path).getTotalBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long getTotalSpace(String path) {
        return getTotalSize(path);
    }

    public static long getInternalAvailableSize() {
        // Free space of the volume that holds the data directory, which is internal storage.
        return getAvailableSize(Environment.getDataDirectory().getPath());
    }

    public static long getInternalSpace() {
        return getInternalAvailableSize();
    }

    public static long getFileSize(File file) {
        return file != null && file.exists() ? file.length() : 0L;
    }

    /** The bytes of all files under the folder. */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0L;
        }
        // A plain file counts its own length, which ends the recursion.
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0L;
        File[] children = dir.listFiles();
        // listFiles gives null for a folder that cannot be read, and such a folder adds 0.
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }
}
