/*
 * Callbacks the reader raises toward its host. Most page-related calls identify a page by a
 * chapter id plus a page index, often along with the chapter's page count.
 */
package com.zenririo.comicsreader.listener;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.PagerMode;
import com.zenririo.comicsreader.reader.setting.PagerType;
import com.zenririo.comicsreader.reader.setting.Status;

/**
 * 阅读器回调给使用者的事件
 */
public interface IComicsReaderListener {

    boolean onSingleTapUp(MotionEvent e);

    /**
     * The extra view is typed Object, and onBindingView later receives an extraView of that same
     * type for the page it binds.
     */
    Object onCreateExtraView(PagerType pagerType, ViewGroup rootView);

    void onChapterChanged(ChapterMode chapterMode, String newChapterId, int newChapterIndex);

    /**
     * Reports the chapter's id, name and index together with the page's id, index and the
     * chapter's total pages.
     */
    void onPagerChanged(PagerMode pagerMode, String currentChapterId, String currentChapterName, int currentChapterIndex,
                        String currentPagerId, int currentPagerIndex, int totalPager);

    void onBindingView(PagerType pagerType, Object extraView, String currentChapterId, int currentPagerIndex, int totalPager);

    void onQualityChanged(String chapterId, String pagerId, int pagerIndex);

    void onPagerLoadingStatus(Status status, String chapterId, String pagerId, int pagerIndex);
}
