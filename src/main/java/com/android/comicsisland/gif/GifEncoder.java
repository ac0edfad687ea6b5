/*
 * Builds the whole GIF in one pass over the frames. It writes a header and a logical screen sized
 * from the first frame, then a 256-entry colour table whose first 216 entries form the cube, then
 * an application extension that makes viewers loop. Each frame then gets a graphic control block
 * with its delay and a full-size image. Pixels are rounded to the nearest cube colour and
 * LZW-compressed by compress, whose BitWriter packs codes least significant bit first; writeBlocks
 * cuts the result into sub-blocks.
 */
package com.android.comicsisland.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes frames of one size as a looping GIF89a, each pixel mapped to a fixed 6x6x6 colour cube.
 */
class GifEncoder {

    static void write(List<Bitmap> frames, List<Integer> delays, OutputStream out) throws IOException {
        int width = frames.get(0).getWidth();
        int height = frames.get(0).getHeight();
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        out.write(0xF7); // global colour table of 256 entries
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            // Entries 216 to 255 repeat entry 215, and no pixel maps to them.
            int index = Math.min(i, 215);
            // The index splits into red, green and blue digits of 0 to 5, each scaled by 51. For
            // example, 199 gives 5, 3 and 1, which become 255, 153 and 51.
            out.write(index / 36 * 51);
            out.write(index / 6 % 6 * 51);
            out.write(index % 6 * 51);
        }
        // Application extension block. Its sub-block 3, 1, 0, 0 sets a loop count of 0, which
        // means repeat forever, and the final 0 ends the block.
        out.write(new byte[]{0x21, (byte) 0xFF, 11});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[]{3, 1, 0, 0, 0});
        // Sized from the first frame and reused, so every frame is read as width by height.
        int[] pixels = new int[width * height];
        for (int n = 0; n < frames.size(); n++) {
            // Graphic control extension with no disposal and no transparent colour.
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
            // GIF delays are in hundredths of a second, so 100 ms becomes 10, and anything under
            // 10 ms becomes 0.
            writeShort(out, delays.get(n) / 10);
            // Transparent index and block terminator, then the image separator. The image covers
            // the whole screen from 0,0 with no local colour table.
            out.write(new byte[]{0, 0, 0x2C});
            writeShort(out, 0);
            writeShort(out, 0);
            writeShort(out, width);
            writeShort(out, height);
            out.write(0);
            frames.get(n).getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] indexes = new byte[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                int color = pixels[i];
                // Each channel is rounded to the nearest multiple of 51 and packed as red*36 +
                // green*6 + blue. For example, 0xFF8040 gives 5, 3 and 1, which is index 199.
                indexes[i] = (byte) (((color >> 16 & 0xFF) + 25) / 51 * 36 + ((color >> 8 & 0xFF) + 25) / 51 * 6
                        + ((color & 0xFF) + 25) / 51);
            }
            // Minimum code size 8, which matches the 8-bit roots that compress uses.
            out.write(8);
            writeBlocks(out, compress(indexes));
        }
        out.write(0x3B);
        out.flush();
    }

    /** LZW with 8-bit roots, codes of 9 to 12 bits, a clear code when the table is full. */
    private static byte[] compress(byte[] indexes) {
        BitWriter writer = new BitWriter();
        Map<Integer, Integer> table = new HashMap<Integer, Integer>();
        // 256 is the clear code and 257 is end of information, so new strings start at 258.
        int clear = 256;
        int next = clear + 2;
        writer.write(clear, 9);
        int prefix = indexes[0] & 0xFF;
        for (int i = 1; i < indexes.length; i++) {
            int suffix = indexes[i] & 0xFF;
            // A string is keyed by its prefix code shifted past its 8-bit suffix. For example,
            // prefix 258 with suffix 7 gives 258*256+7.
            Integer code = table.get(prefix << 8 | suffix);
            if (code != null) {
                prefix = code;
                continue;
            }
            // The longest known string ends here. Its code is written, then the string plus this
            // byte is added to the table.
            writer.write(prefix, writer.codeSize);
            // Widens the code once next no longer fits; for example, next 512 at 9 bits moves to
            // 10. The width stops at 12.
            if (next > (1 << writer.codeSize) - 1 && writer.codeSize < 12) {
                writer.codeSize++;
            }
            if (next < 4096) {
                table.put(prefix << 8 | suffix, next++);
            } else {
                // At 4096 entries, a clear code resets the table and the width instead of adding
                // the entry.
                writer.write(clear, writer.codeSize);
                writer.codeSize = 9;
                table.clear();
                next = clear + 2;
            }
            prefix = suffix;
        }
        // Writes the last pending string, then the end-of-information code at the width then in
        // force.
        writer.write(prefix, writer.codeSize);
        if (next > (1 << writer.codeSize) - 1 && writer.codeSize < 12) {
            writer.codeSize++;
        }
        writer.write(clear + 1, writer.codeSize);
        return writer.toByteArray();
    }

    private static class BitWriter extends ByteArrayOutputStream {
        int codeSize = 9;
        private int buffer;
        private int bits;

        void write(int code, int size) {
            // New bits go above the ones already held, and each full byte goes out at once, so
            // codes are stored least significant bit first.
            buffer |= code << bits;
            bits += size;
            while (bits >= 8) {
                // The one-argument write inherited from ByteArrayOutputStream appends a single
                // byte.
                write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }

        @Override
        public synchronized byte[] toByteArray() {
            // A partial last byte is padded with zero bits before the bytes are returned.
            if (bits > 0) {
                write(buffer & 0xFF);
                bits = 0;
            }
            return super.toByteArray();
        }
    }

    private static void writeBlocks(OutputStream out, byte[] data) throws IOException {
        for (int offset = 0; offset < data.length; offset += 255) {
            // Writes sub-blocks of at most 255 bytes, each led by its length. For example, 600
            // bytes go out as 255, 255 and 90, followed by a zero-length block that ends the
            // image.
            int size = Math.min(255, data.length - offset);
            out.write(size);
            out.write(data, offset, size);
        }
        out.write(0);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        // Low byte first, as GIF stores 16-bit values.
        out.write(value & 0xFF);
        out.write(value >> 8 & 0xFF);
    }
}
