/*
 * Formats a byte count with a unit from B to GB, using two decimals above plain bytes.
 */
package com.android.comicsisland.utils;

import java.text.DecimalFormat;

/**
 * Byte counts as people read them: B, KB, MB, GB.
 */
public class FileSizeUtils {

    public static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        // Under 1024 the count is printed whole, so 512 gives "512B", while 1536 gives "1.50KB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
