package com.android.comicsisland.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The device's memory, for feedback reports.
 */
public class MemoryUtils {

    /** Total memory in bytes from /proc/meminfo, or 0 when it cannot be read. */
    public static long getTotalMemory() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String line = reader.readLine();
            reader.close();
            if (line != null) {
                return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** Memory still available, formatted, e.g. "1.20 GB". */
    public static String getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return Formatter.formatFileSize(context, memoryInfo.availMem);
    }
}
