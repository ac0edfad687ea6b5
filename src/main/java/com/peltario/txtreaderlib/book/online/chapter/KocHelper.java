package com.peltario.txtreaderlib.book.online.chapter;

import com.peltario.txtreaderlib.book.core.model.ChapterInfo;
import com.peltario.txtreaderlib.core.codec.ByteConverter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes chapter cache files (.koc): "KOC", a header block (type 1: token, chapter ids, book id,
 * count), a ready block (type 2), then one item block (type 3) a chapter. Strings are a byte
 * length and UTF-16 chars; numbers are 4 bytes big-endian.
 */
public class KocHelper {

    private static final int FLAG_FILE_HEADER = 1;
    private static final int FLAG_FHEADER_READY = 2;
    private static final int FLAG_ITEM_CACH = 3;

    /** Writes the file header for the chapters (comma-separated indexes) of a book. */
    public boolean writeChapter(OutputStream os, String token, String bookId, String chapterIds) {
        if (os == null) {
            return false;
        }
        try {
            os.write(new byte[]{'K', 'O', 'C'});
            writeBlock(os, FLAG_FILE_HEADER);
            writeString(os, token == null ? "" : token);
            writeString(os, chapterIds);
            writeString(os, bookId == null ? "" : bookId);
            writeString(os, String.valueOf(chapterIds.split(",").length));
            writeBlock(os, FLAG_FHEADER_READY);
            writeString(os, "");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes one chapter's item block. */
    public boolean writeItem(OutputStream os, ChapterInfo chapter) {
        try {
            writeBlock(os, FLAG_ITEM_CACH);
            os.write(ByteConverter.fromInt(chapter.index));
            writeString(os, chapter.volumeName == null ? "" : chapter.volumeName);
            writeString(os, chapter.vid == null ? "" : chapter.vid);
            os.write(ByteConverter.fromInt(0));
            os.write(ByteConverter.fromInt(chapter.content.length));
            os.write(chapter.content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void writeBlock(OutputStream os, int type) throws IOException {
        os.write('#');
        os.write(ByteConverter.fromInt(type));
        os.write(new byte[4]);
    }

    private static void writeString(OutputStream os, String text) throws IOException {
        os.write(ByteConverter.fromInt(text.length() * 2));
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            os.write(c >>> 8);
            os.write(c);
        }
    }
}
