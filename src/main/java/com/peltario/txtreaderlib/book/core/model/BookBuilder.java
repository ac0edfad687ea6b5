package com.peltario.txtreaderlib.book.core.model;

import com.peltario.txtreaderlib.nbs.NBSBookInfo;
import com.peltario.txtreaderlib.nbs.NBSChapterInfo;

/**
 * Builds the reader's book from a book description and its chapter list.
 */
public class BookBuilder {

    public static BookInfo build(NBSBookInfo info) {
        BookInfo book = new BookInfo();
        book.bookId = info.bookId;
        book.bookName = info.bookName;
        book.author = info.author;
        book.coverUrl = info.cover;
        book.intro = info.intro;
        // ibvo is the book's chapter count; the list given may hold only some of them
        book.setChapterCount(info.ibvo);
        if (info.chapters != null) {
            for (NBSChapterInfo item : info.chapters) {
                ChapterInfo chapter = new ChapterInfo(item.vid, item.index, item.isc, item.volumeName);
                chapter.ext = item.ext;
                chapter.bs = item.byteSize;
                chapter.iamtpay = item.iamtpay;
                chapter.ivippay = item.ivippay;
                chapter.title = item.bvt;
                book.setChapter(item.index, chapter);
            }
        }
        return book;
    }
}
