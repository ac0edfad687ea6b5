package com.android.comicsisland.utils;

import java.math.BigDecimal;

/**
 * Prices and amounts: parsing that answers 0 for text that is not a number, and rounding to whole units.
 */
public class NumberParseUtil {

    public static float parseFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    /** The number rounded half up to the given number of decimals. */
    public static float parseFloat(String text, int decimals) {
        return new BigDecimal(Float.toString(parseFloat(text))).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0d;
        }
    }

    public static int round(float value) {
        return Math.round(value);
    }

    public static int toInt(double value) {
        return (int) Math.round(value);
    }

    public static int toInt(float value) {
        return Math.round(value);
    }
}
