/*
 * Reports whether a char sequence is null or has no characters.
 */
package com.peltario.txtreaderlib.util;

public class ReaderTextUtil {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
