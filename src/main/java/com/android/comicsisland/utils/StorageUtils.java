package com.android.comicsisland.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Storage roots and sizes.
 */
public class StorageUtils {

    /** The external storage root. */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The storage roots that can be browsed: the external storage and the app's own files. */
    public static String[] getStoragePaths(Context context) {
        File external = Environment.getExternalStorageDirectory();
        File own = context.getExternalFilesDir(null);
        if (own == null || own.getAbsolutePath().startsWith(external.getAbsolutePath())) {
            return new String[] { external.getAbsolutePath() };
        }
        return new String[] { external.getAbsolutePath(), own.getAbsolutePath() };
    }

    /** The size of a file or of everything under a folder, formatted. */
    public static String formatSize(File file) {
        return formatBytes(sizeOf(file));
    }

    /** The space used on the storage holding the path, formatted. */
    public static String getUsedSize(String path) {
        StatFs stat = new StatFs(existing(path));
        return formatBytes(stat.getTotalBytes() - stat.getAvailableBytes());
    }

    /** The total space of the storage holding the path, formatted. */
    public static String getTotalSize(String path) {
        return formatBytes(new StatFs(existing(path)).getTotalBytes());
    }

    /** The free space on the external storage, formatted. */
    public static String getExternalStorageSize() {
        return formatBytes(new StatFs(getRootPath()).getAvailableBytes());
    }

    private static String existing(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? getRootPath() : file.getAbsolutePath();
    }

    private static long sizeOf(File file) {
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
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static String formatBytes(long bytes) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (bytes < 1024 * 1024) {
            return format.format(bytes / 1024.0) + "K";
        }
        if (bytes < 1024L * 1024 * 1024) {
            return format.format(bytes / 1024.0 / 1024.0) + "M";
        }
        return format.format(bytes / 1024.0 / 1024.0 / 1024.0) + "G";
    }
}
