/*
 * Converts between 4-byte big-endian ints and 2-byte chars.
 */
package com.peltario.txtreaderlib.core.codec;

/**
 * Big-endian numbers and UTF-16 chars of the chapter cache files.
 */
public class ByteConverter {

    public static int toInt(byte b0, byte b1, byte b2, byte b3) {
        // Masking with 0xff stops sign extension; otherwise byte 0x80 would widen to -128 and fill
        // the high bits with ones.
        return ((b0 & 0xff) << 24) | ((b1 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b3 & 0xff);
    }

    public static char toChar(byte b0, byte b1) {
        return (char) (((b0 & 0xff) << 8) | (b1 & 0xff));
    }

    public static byte[] fromInt(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
