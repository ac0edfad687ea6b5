package com.peltario.txtreaderlib.viewer.bookmark;

import com.android.comicsisland.story.GlobalStoryApi;

/**
 * The last reading position of one chapter file of a book.
 */
public class BookUrlInfo {
    public String url;
    public long bookId;
    public long position;
    public Bookmark bookmark;

    public BookUrlInfo(String url) {
        this.url = url;
    }

    /** Stores this position as the file's last bookmark. */
    public boolean save() {
        bookmark = new Bookmark(url, position);
        return GlobalStoryApi.instance().getLocalService().saveFileLastBookmark(url, this);
    }
}
