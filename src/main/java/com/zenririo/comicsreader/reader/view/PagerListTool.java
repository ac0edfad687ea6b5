package com.zenririo.comicsreader.reader.view;

import android.content.Context;

import com.zenririo.comicsreader.bean.PagerBean;
import com.zenririo.comicsreader.listener.IComicsReaderListener;
import com.zenririo.comicsreader.manager.ComicsReaderManager;
import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.PagerMode;

import java.util.ArrayList;
import java.util.List;

/**
 * What the reader's scrolling and paged views share: the pages of the chapters shown, the position
 * last reported, finding a page, and telling the reader listener of page and chapter changes.
 */
public abstract class PagerListTool {

    protected final Context context;
    protected final ComicsReaderView readerView;
    protected final List<PagerBean> pagers = new ArrayList<PagerBean>();
    protected int currentIndex = -1;

    protected PagerListTool(Context context, ComicsReaderView readerView) {
        this.context = context;
        this.readerView = readerView;
    }

    /** Tells the view that shows the pages that they have changed. */
    protected abstract void pagersChanged();

    public void setPagerList(List<PagerBean> pagerList) {
        pagers.clear();
        if (pagerList != null) {
            pagers.addAll(pagerList);
        }
        currentIndex = -1;
        pagersChanged();
    }

    public List<PagerBean> getPagerList() {
        return pagers;
    }

    /** The position of a chapter's page in the list, or -1. */
    protected int indexOf(String chapterId, int pagerIndex) {
        for (int i = 0; i < pagers.size(); i++) {
            PagerBean bean = pagers.get(i);
            if (bean.pagerIndex == pagerIndex && (chapterId == null ? bean.chapterId == null : chapterId.equals(bean.chapterId))) {
                return i;
            }
        }
        return -1;
    }

    protected IComicsReaderListener listener() {
        return ComicsReaderManager.getInstance(context).getmReaderListener();
    }

    /** Tells the reader listener (when there is one) the page now shown. */
    protected void reportPager(PagerMode mode, PagerBean bean) {
        if (listener() != null) {
            listener().onPagerChanged(mode, bean.chapterId, bean.chapterName, bean.chapterIndex, bean.pagerid,
                    bean.pagerIndex, bean.totalPager);
        }
    }

    /** Asks the reader listener for the chapter next to the page's. */
    protected void reportChapter(ChapterMode mode, PagerBean bean) {
        listener().onChapterChanged(mode, bean.chapterId, bean.chapterIndex);
    }
}
