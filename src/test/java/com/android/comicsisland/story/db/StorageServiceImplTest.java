/*
 * Writes a chapter record with KocHelper into memory, reading it back with
 * StorageServiceImpl.readResourceItem for book 1001, index 0. The full bytes must give a chapter.
 * The same bytes with the last four removed must give null rather than a partial item.
 */
package com.android.comicsisland.story.db;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.peltario.txtreaderlib.book.core.model.ChapterInfo;
import com.peltario.txtreaderlib.book.online.chapter.KocHelper;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class StorageServiceImplTest {

    @Test
    public void aChapterFileCutShortGivesNoChapter() throws Exception {
        ChapterInfo chapter = new ChapterInfo();
        chapter.index = 0;
        chapter.content = "长夜书 第1章。".getBytes("UTF-8");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        KocHelper helper = new KocHelper();
        // The chapter header and then the item are written into one in-memory stream.
        helper.writeChapter(file, "1001", "201", "0");
        helper.writeItem(file, chapter);
        byte[] written = file.toByteArray();
        assertNotNull(StorageServiceImpl.readResourceItem(new ByteArrayInputStream(written), "1001", 0));

        // Arrays.copyOf with a length four short keeps everything but the last four bytes, so the
        // item's data ends early.
        byte[] cut = Arrays.copyOf(written, written.length - 4);
        assertNull(StorageServiceImpl.readResourceItem(new ByteArrayInputStream(cut), "1001", 0));
    }
}
