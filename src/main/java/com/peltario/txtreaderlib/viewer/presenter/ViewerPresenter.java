package com.peltario.txtreaderlib.viewer.presenter;

import com.peltario.txtreaderlib.book.core.model.ChapterInfo;
import com.peltario.txtreaderlib.book.core.page.ReaderPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The open chapter's pages and the page shown.
 */
public class ViewerPresenter {

    private ChapterInfo chapter;
    private List<ReaderPage> pages = new ArrayList<ReaderPage>();
    private int pageIndex;

    public void setChapter(ChapterInfo chapter, List<ReaderPage> pages, int pageIndex) {
        this.chapter = chapter;
        this.pages = pages;
        this.pageIndex = pages.isEmpty() ? 0 : Math.max(0, Math.min(pageIndex, pages.size() - 1));
    }

    public ChapterInfo getCurrentChapter() {
        return chapter;
    }

    public ReaderPage getCurrentPage() {
        return pages.isEmpty() ? null : pages.get(pageIndex);
    }

    public List<ReaderPage> getPages() {
        return pages;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** The open chapter's 0-based index, or -1. */
    public int getChapterIndex() {
        return chapter == null ? -1 : chapter.index;
    }

    /** Where the shown page starts in the chapter's text. */
    public long getReadPosition() {
        ReaderPage page = getCurrentPage();
        return page == null ? 0 : page.getStartOffset();
    }

    /** Turns to the next page; false on the chapter's last page. */
    public boolean nextPage() {
        if (pageIndex + 1 >= pages.size()) {
            return false;
        }
        pageIndex++;
        return true;
    }

    /** Turns to the previous page; false on the chapter's first page. */
    public boolean previousPage() {
        if (pageIndex == 0) {
            return false;
        }
        pageIndex--;
        return true;
    }
}
