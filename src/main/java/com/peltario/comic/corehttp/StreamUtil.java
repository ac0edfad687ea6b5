/*
 * Byte and string helpers for HTTP bodies: copyStream moves bytes in 1024-byte chunks, toString
 * reads a whole stream into memory and decodes it with a given charset, and byteCount measures a
 * string's UTF-8 size. None of the methods close the streams they receive.
 */
package com.peltario.comic.corehttp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StreamUtil {

    //流的直接拷贝
    public static void copyStream(InputStream in, OutputStream out) {
        try {
            int buffLength = 1024;
            byte[] buffer = new byte[buffLength];
            int len = -1;
            // read returns -1 at end of stream, and each write copies only the len bytes actually
            // read.
            while ((len = in.read(buffer, 0, buffLength)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any read or write failure reaches the caller as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    //输入流转字符串
    public static String toString(InputStream inputStream, Charset charset, long length) {
        // 长度未知时使用默认缓冲大小
        ByteArrayOutputStream outStream = length > 0
                ? new ByteArrayOutputStream((int) length)
                : new ByteArrayOutputStream();
        copyStream(inputStream, outStream);
        return toString(outStream, charset);
    }

    public static String toString(ByteArrayOutputStream outStream, Charset charset) {
        // Stays null, and is returned as null, when the charset name is not supported.
        String result = null;
        try {
            result = outStream.toString(charset.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    //字符串转字节数组
    public static byte[] toBytes(String content) throws UnsupportedEncodingException {
        return content.getBytes("UTF-8");
    }

    public static long byteCount(String content) throws UnsupportedEncodingException {
        // Example: null or "" gives 0, "abc" gives 3, and "é" gives 2 because it takes two bytes
        // in UTF-8.
        if (content == null || content.equals("")) {
            return 0;
        }
        byte[] byt = toBytes(content);
        return byt.length;
    }
}
