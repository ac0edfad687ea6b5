package com.android.comicsisland.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the screens store and show them ("yyyy-MM-dd HH:mm:ss" texts, seconds since the epoch, waits).
 */
public class TimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** A time in seconds since the epoch as "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(Long seconds) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    /** A wait in seconds as "mm:ss". */
    public static String formatTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** VIP days left: never below zero. */
    public static int formatVipDays(int days) {
        return Math.max(days, 0);
    }

    /** The date the given number of days from today, "yyyy-MM-dd". */
    public static String getDateAfterDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    /** Milliseconds since the epoch of a "yyyy-MM-dd HH:mm:ss" text, 0 when it is not one. */
    public static long toMillis(String time) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long parseTime(String time) {
        return toMillis(time);
    }
}
