/*
 * Plain data holder for book details: an int code and an InfoBean, which holds the book's fields,
 * a list of ComicssourceBean entries and a list of tag strings, all as public mutable fields with
 * no logic.
 */
package com.android.comicsisland.bean;

import java.util.List;

public class MhdBookDetailBean {

    public InfoBean info;
    public int code;

    public static class InfoBean {

        public String author;
        public int authorid;
        public int bigbookview;
        public int booklevel;
        public int communitysectionid;
        public String cover;
        public int discusscount;
        public String extension;
        public double gradescore;
        public String lastChapter;
        public String majorCate;
        public String needpagediscuss;
        public int ordertype;
        public String profileimageurl;
        public int progresstype;
        public int readernum;
        public String shortIntro;
        public int sizetype;
        public int status;
        public String storeBookId;
        public String title;
        public String wonderfuldiscusscount;
        /**
         * Nothing here initializes these lists, so they stay null until assigned; check before
         * iterating.
         */
        public List<ComicssourceBean> comicssource;
        public List<String> tags;

        /**
         * Each entry keeps its own lastChapter and progresstype, separate from the same-named
         * InfoBean fields.
         */
        public static class ComicssourceBean {

            public String lastChapter;
            public int chaptersCount;
            public String _id;
            public int progresstype;
            public String updated;
            public String updatemessage;
        }
    }
}
