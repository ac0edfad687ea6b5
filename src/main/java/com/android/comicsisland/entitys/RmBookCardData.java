/*
 * Adapts a VisitBookModel to a recommend card: the getters read the book's name, hot text and
 * cover straight from it.
 */
package com.android.comicsisland.entitys;

import com.android.comicsisland.bean.IndexTopicBean;
import com.android.comicsisland.bean.VisitBookModel;

/**
 * One comic shown as a card of a recommend section.
 */
public class RmBookCardData extends IndexTopicBean {
    private VisitBookModel book;

    public RmBookCardData(String titleName, VisitBookModel book) {
        this.titleName = titleName;
        this.book = book;
        // The book is also stored as the inherited obj.
        this.obj = book;
    }

    /**
     * Each getter reads through book, which must not be null.
     */
    public String getBookName() {
        return book.bigbook_name;
    }

    public String getHotDesc() {
        return book.key_name;
    }

    public String getCoverUrl() {
        return book.coverurl;
    }

    public boolean isLimited() {
        return book.isLimited();
    }
}
