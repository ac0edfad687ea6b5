package com.android.comicsisland.utils;

import java.math.BigDecimal;

/**
 * Number parsing that answers 0 for text that is not a number, and the short forms counts are shown in.
 */
public class NumberUtils {

    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int parseInt(String text) {
        return toInt(text);
    }

    public static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    public static int parseNumber(String text) {
        return toInt(text);
    }

    public static float parseFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static float parseSize(String text) {
        return parseFloat(text);
    }

    /** The value rounded half up to the given number of decimals. */
    public static float format(float value, int decimals) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static float formatDecimal(float value, int decimals) {
        return format(value, decimals);
    }

    /** A count as lists show it: up to 9999 as it is, above that in units of ten thousand ("1.2万"). */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return format(count / 10000f, 1) + "万";
    }

    public static String formatCount(String count) {
        return formatCount(toInt(count));
    }

    public static String format(String count) {
        return formatCount(count);
    }

    public static String formatNumber(String count) {
        return formatCount(count);
    }
}
