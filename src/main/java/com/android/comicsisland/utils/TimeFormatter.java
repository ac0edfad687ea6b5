package com.android.comicsisland.utils;

/**
 * Formats a remaining time as days and hours.
 */
public class TimeFormatter {

    public static String formatDaysHours(int days, int hours) {
        return days > 0 ? days + "天" + hours + "小时" : hours + "小时";
    }
}
