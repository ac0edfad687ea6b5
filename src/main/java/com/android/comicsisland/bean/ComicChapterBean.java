package com.android.comicsisland.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of a comic as the new reader holds it: its number (chapterId, the part number), its name,
 * its index in the part list, and the addresses of its pages in order.
 */
public class ComicChapterBean {

    public String chapterId;
    public String chapterName;
    /** The part number as a number. */
    public int chapterIndex;
    /** The part's position in the part list. */
    public int partIndex;
    public int partCount;
    /** The image quality the pages were asked in. */
    public String clarity;
    public List<PageUrl> urls = new ArrayList<PageUrl>();

    /** One page address; hasChangeJpg once the reader switched it to the other image format. */
    public static class PageUrl {
        public String url;
        public boolean hasChangeJpg;

        public PageUrl(String url) {
            this.url = url;
        }
    }
}
