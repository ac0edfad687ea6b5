/*
 * Reads the whole GIF into memory and walks its blocks in order. For each image, it undoes the
 * previous frame as that frame's disposal says, draws the new pixels onto a shared canvas the size
 * of the logical screen, and keeps a bitmap of that canvas with its delay. A graphic control
 * extension sets disposal, transparency and delay for the next image only. After read, frames
 * holds the results; advance and rewind move framePointer through them, and getNextFrame returns
 * the current frame without moving.
 */
package com.android.comicsisland.gifview;

import android.graphics.Bitmap;

import com.android.comicsisland.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes a GIF (87a/89a) into its full frames, each composed over the ones before it as the
 * frames' disposal methods say, and steps through them.
 */
public class GifDecoder {

    /**
     * read returns one of these. A format error means a bad header, a stream that failed to read,
     * or a file cut off before its first frame.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;

    /**
     * LZW codes are at most 12 bits, so the code tables and the output stack have 4096 entries.
     */
    private static final int MAX_STACK_SIZE = 4096;

    /** One composed frame and how long it stays, in ms. */
    public static class GifFrame {
        public final Bitmap image;
        public final int delay;

        GifFrame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }

    /**
     * Filled by read and cleared at the start of each read.
     */
    public final List<GifFrame> frames = new ArrayList<GifFrame>();

    /**
     * The input and the read offset, set only while read runs; readByte moves position forward by
     * one.
     */
    private byte[] data;
    private int position;
    private int status;
    private int width;
    private int height;
    /**
     * Null when the screen descriptor has no global table; images without a local table are then
     * skipped.
     */
    private int[] globalColorTable;
    private int backgroundIndex;
    /**
     * Index into frames used by getCurrentFrame, getDelay and advance.
     */
    private int framePointer;

    // graphic control extension of the next image
    private int dispose;
    private boolean transparency;
    private int transparentIndex;
    private int delay;

    /**
     * The logical screen as width*height ARGB values, onto which each image is drawn.
     */
    private int[] canvas;
    /**
     * Saved before a frame with disposal 3 draws, and put back before the next frame draws.
     */
    private int[] previousCanvas;
    /**
     * Disposal method and rectangle of the frame drawn last, applied by disposeLastFrame before
     * the next frame draws.
     */
    private int lastDispose;
    private int lastX, lastY, lastWidth, lastHeight;

    public int read(byte[] bytes) {
        data = bytes;
        position = 0;
        // framePointer and status are reset too, so a decoder can read another file.
        frames.clear();
        framePointer = 0;
        status = STATUS_OK;
        try {
            readContents();
        } catch (IndexOutOfBoundsException e) {
            // a cut-off file keeps the frames read so far
            if (frames.isEmpty()) {
                status = STATUS_FORMAT_ERROR;
            }
        }
        // The input and the canvases are released, so afterwards only frames holds memory.
        data = null;
        canvas = null;
        previousCanvas = null;
        return status;
    }

    public int read(InputStream is, int contentLength) {
        // Buffers the whole stream first. contentLength only sizes the buffer, which starts at
        // 16384 bytes when contentLength is zero or negative.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 16384);
        try {
            CommonUtils.copyStream(is, buffer);
        } catch (IOException e) {
            // A read failure returns a format error and leaves frames untouched.
            status = STATUS_FORMAT_ERROR;
            return status;
        }
        return read(buffer.toByteArray());
    }

    private void readContents() {
        // Input under six bytes throws here, and read turns that into a format error because no
        // frame exists yet. Only the first three bytes are checked.
        String id = new String(data, 0, 6);
        if (!id.startsWith("GIF")) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        position = 6;
        width = readShort();
        height = readShort();
        int packed = readByte();
        backgroundIndex = readByte();
        readByte(); // pixel aspect ratio
        if ((packed & 0x80) != 0) {
            // The packed field's low 3 bits n give the table size as 2 << n; for example, 7 gives
            // 256 colours.
            globalColorTable = readColorTable(2 << (packed & 7));
        }
        // Starts as all zeros, which are fully transparent, so areas the first frame does not draw
        // stay transparent.
        canvas = new int[width * height];
        while (position < data.length) {
            int code = readByte();
            if (code == 0x2C) {
                readImage();
            } else if (code == 0x21) {
                int label = readByte();
                if (label == 0xF9) {
                    readGraphicControlExtension();
                } else {
                    // Other extensions are skipped whole, one sub-block at a time.
                    skipBlocks();
                }
            } else {
                // 0x3B trailer, or anything unknown: the end
                return;
            }
        }
    }

    private void readGraphicControlExtension() {
        readByte(); // block size
        int packed = readByte();
        // Disposal is bits 2 to 4 of the packed byte, and transparency is bit 0.
        dispose = (packed & 0x1C) >> 2;
        transparency = (packed & 1) != 0;
        // Stored in hundredths of a second, so times 10 gives ms; for example, 5 becomes 50.
        delay = readShort() * 10;
        transparentIndex = readByte();
        readByte(); // block terminator
    }

    private void readImage() {
        int x = readShort();
        int y = readShort();
        int imageWidth = readShort();
        int imageHeight = readShort();
        int packed = readByte();
        boolean interlace = (packed & 0x40) != 0;
        // A local colour table replaces the global one for this image only.
        int[] colorTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalColorTable;
        // Decoded even without a colour table, so the read position still moves past the image
        // data.
        byte[] pixels = decodePixels(imageWidth * imageHeight);
        if (colorTable != null) {
            // The previous frame's disposal runs first, and the disposal-3 snapshot is taken after
            // it. A later restore therefore brings back the canvas exactly as it was before this
            // frame drew.
            disposeLastFrame();
            if (dispose == 3) {
                previousCanvas = canvas.clone();
            }
            drawPixels(pixels, colorTable, x, y, imageWidth, imageHeight, interlace);
            frames.add(new GifFrame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888),
                    delay > 0 ? delay : 100));
            lastDispose = dispose;
            lastX = x;
            lastY = y;
            lastWidth = imageWidth;
            lastHeight = imageHeight;
        }
        // Control values apply to one image only, so the next image without its own block gets
        // none.
        dispose = 0;
        transparency = false;
        delay = 0;
    }

    private void disposeLastFrame() {
        // Disposal 2 clears the last rectangle to transparent zeros, clipped to the screen. For
        // example, width 100, lastX 90 and lastWidth 20 clear 10 pixels per row.
        if (lastDispose == 2) {
            for (int row = lastY; row < Math.min(lastY + lastHeight, height); row++) {
                int start = row * width + lastX;
                Arrays.fill(canvas, start, start + Math.max(0, Math.min(lastWidth, width - lastX)), 0);
            }
        } else if (lastDispose == 3 && previousCanvas != null) {
            // Disposal 3 swaps in the saved canvas; any other disposal value leaves the canvas as
            // drawn.
            canvas = previousCanvas;
            previousCanvas = null;
        }
    }

    private void drawPixels(byte[] pixels, int[] colorTable, int x, int y, int imageWidth, int imageHeight,
            boolean interlace) {
        int pass = 1;
        int step = 8;
        int line = 0;
        for (int i = 0; i < imageHeight; i++) {
            int row = i;
            if (interlace) {
                // For interlaced images, decoded row i maps to passes that start at rows 0, 4, 2
                // and 1 with steps 8, 8, 4 and 2. For example, height 10 gives rows 0, 8, 4, 2, 6,
                // 1, 3, 5, 7, 9.
                while (line >= imageHeight && pass < 4) {
                    pass++;
                    line = pass == 2 ? 4 : pass == 3 ? 2 : 1;
                    step = pass == 2 ? 8 : pass == 3 ? 4 : 2;
                }
                row = line;
                line += step;
            }
            row += y;
            // Rows below the screen and columns past its right edge are dropped.
            if (row >= height) {
                continue;
            }
            for (int column = 0; column < imageWidth && x + column < width; column++) {
                int index = pixels[i * imageWidth + column] & 0xFF;
                // A transparent pixel leaves the canvas untouched, so earlier frames show through.
                if (transparency && index == transparentIndex) {
                    continue;
                }
                // An index past the end of the table is ignored rather than drawn.
                if (index < colorTable.length) {
                    canvas[row * width + x + column] = colorTable[index];
                }
            }
        }
    }

    /** LZW: the image's index stream, of pixelCount bytes. */
    private byte[] decodePixels(int pixelCount) {
        byte[] pixels = new byte[pixelCount];
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] stack = new byte[MAX_STACK_SIZE + 1];
        int dataSize = readByte();
        // dataSize is the minimum code size. For example, 8 gives clear 256, end of information
        // 257, first free code 258 and codes that start at 9 bits.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        // Codes below clear are single-byte roots that stand for themselves.
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        int datum = 0, bits = 0, count = 0, first = 0, top = 0, pixel = 0, blockPosition = 0;
        byte[] block = new byte[256];
        boolean terminated = false;
        while (pixel < pixelCount) {
            // The stack holds one string's bytes in reverse. A new code is decoded only once the
            // stack is empty, and each loop pass outputs one byte.
            if (top == 0) {
                if (bits < codeSize) {
                    // Sub-blocks are read on demand. A zero-length block ends the data early and
                    // leaves the remaining pixels at zero.
                    if (count == 0) {
                        count = readBlock(block);
                        if (count <= 0) {
                            terminated = true;
                            break;
                        }
                        blockPosition = 0;
                    }
                    // Each new byte joins datum above the bits already held, so codes come out
                    // least significant bit first.
                    datum += (block[blockPosition++] & 0xFF) << bits;
                    bits += 8;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code beyond the next free one is invalid, and end of information ends the
                // image. Either one stops decoding and leaves the remaining pixels at zero.
                if (code > available || code == endOfInformation) {
                    break;
                }
                // A clear code resets the width and the table and forgets the previous code.
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is a root, so it is output as is without adding an
                // entry.
                if (oldCode == -1) {
                    stack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // A code not yet in the table stands for the previous string plus that string's
                // own first byte. So first is pushed and the previous code is walked instead.
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = oldCode;
                }
                // Walks the chain from the end, pushing each suffix, until it reaches a root; that
                // root is the string's first byte.
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xFF;
                // Once 4096 entries exist, no more can be added and decoding stops.
                if (available >= MAX_STACK_SIZE) {
                    break;
                }
                stack[top++] = (byte) first;
                // The new entry is the previous string followed by this string's first byte.
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // When available reaches the next power of two, the width grows. For example, at
                // 512 the mask 511 becomes 1023 and codes are read at 10 bits, never beyond 12.
                if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += available;
                }
                // The code as read, not the one walked, becomes the previous code.
                oldCode = inCode;
            }
            top--;
            pixels[pixel++] = stack[top];
        }
        if (!terminated) {
            // Consumes the rest of the image's sub-blocks through the zero terminator, so the next
            // block starts at position. When a zero block ended decoding, that terminator was
            // already consumed.
            skipBlocks();
        }
        return pixels;
    }

    private int readBlock(byte[] block) {
        // Reads a length byte, then that many data bytes; a length of 0 is the terminator.
        int size = readByte();
        System.arraycopy(data, position, block, 0, size);
        position += size;
        return size;
    }

    private void skipBlocks() {
        int size;
        // Stops at a zero length or at the end of the data.
        while (position < data.length && (size = readByte()) > 0) {
            position += size;
        }
    }

    private int[] readColorTable(int colors) {
        int[] table = new int[colors];
        for (int i = 0; i < colors; i++) {
            // Java evaluates operands left to right, so red, green and blue are read in file
            // order; alpha is always 0xFF.
            table[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return table;
    }

    private int readByte() {
        return data[position++] & 0xFF;
    }

    private int readShort() {
        return readByte() | (readByte() << 8);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frames.size();
    }

    /** Delay of the current frame, in ms. */
    public int getDelay() {
        return getDelay(framePointer);
    }

    public int getDelay(int n) {
        // An index outside the frames gives -1.
        return n >= 0 && n < frames.size() ? frames.get(n).delay : -1;
    }

    public void advance() {
        if (!frames.isEmpty()) {
            // Wraps to the first frame after the last; with no frames it does nothing.
            framePointer = (framePointer + 1) % frames.size();
        }
    }

    public void rewind() {
        framePointer = 0;
    }

    public Bitmap getCurrentFrame() {
        return frames.isEmpty() ? null : frames.get(framePointer).image;
    }

    /**
     * Returns the same bitmap as getCurrentFrame; moving on is left to advance.
     */
    public Bitmap getNextFrame() {
        return getCurrentFrame();
    }
}
