/*
 * Declares callbacks only, with no state or call order of its own; one implementing screen
 * receives them all, and the meaning of each boolean result is set by that implementation.
 */
package com.android.comicsisland.reader.data;

import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ChapterDiscussBean;
import com.zenririo.comicsreader.reader.setting.PagerType;
import com.zenririo.comicsreader.reader.setting.Status;

/**
 * What the new reader's page views tell the reading screen: taps, paging, the ends of a part, image
 * loading, and the part-end discussion's actions.
 */
public interface ReaderEventListener {

    void onCenterClick();

    /**
     * The previous part's id and index locate where the next part starts; onLoadPrevChapter and
     * loadPrevChapter mirror this from the following part, with haveNext as an extra flag.
     */
    boolean onLoadNextChapter(String prevPartId, int prevPartIndex);

    boolean onLoadPrevChapter(String nextPartId, int nextPartIndex, boolean haveNext);

    void onNextPage();

    void onPreviousPage();

    boolean loadNextChapter(String prevPartId, int prevPartIndex);

    boolean loadPrevChapter(String nextPartId, int nextPartIndex, boolean haveNext);

    void onQualityClick(String prevPartId, String nextPartId, int nextPartIndex);

    /**
     * Reports the position after a page turn: the page's id, its index within the part, and the
     * part's page total.
     */
    void onPageChanged(String bookId, String bookName, int chapterIndex, String pagerId, int pagerIndex, int totalPager);

    void onLoadingStatusChanged(Status status, String bookId, String chapterId, int idx);

    void onPreload(PagerType type, Object pagerData, String bookId, int idx, int total);

    ChapterDiscussBean getChapterDiscuss(String bookId);

    void onAddDiscuss(String partId);

    void onDiscussUserClick(String userId, String username);

    void onDiscussClick(String partId, BlogListBean blogData);

    void onShowAllDiscuss(String partId);

    boolean onChapterLike(String partId, boolean isLiked);

    boolean onDiscussPraise(String partId, BlogListBean blogData);

    boolean onDiscussReply(String partId, BlogListBean blogData);
}
