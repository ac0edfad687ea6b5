/*
 * Adapts a VisitBookModel to a ranking row: the getters read name, hot text, read count and cover
 * straight from the book. The rank place comes from the caller and is kept beside it.
 */
package com.android.comicsisland.entitys;

import com.android.comicsisland.bean.IndexTopicBean;
import com.android.comicsisland.bean.VisitBookModel;

/**
 * One comic of a ranking section, with its place (from 1) and how often it was read.
 */
public class RmRankBookData extends IndexTopicBean {
    private VisitBookModel book;
    private int rankIndex;

    public RmRankBookData(String titleName, VisitBookModel book, int rankIndex) {
        this.titleName = titleName;
        this.book = book;
        // The book is also stored as the inherited obj.
        this.obj = book;
        this.rankIndex = rankIndex;
    }

    public String getBookName() {
        return book.bigbook_name;
    }

    public String getHotDesc() {
        return book.key_name;
    }

    /**
     * Returns bigbookview as the raw string, without formatting.
     */
    public String getHotNumber() {
        return book.bigbookview;
    }

    public String getCoverUrl() {
        return book.coverurl;
    }

    public int getRankIndex() {
        return rankIndex;
    }

    public boolean isLimited() {
        return book.isLimited();
    }
}
