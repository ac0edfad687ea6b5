/*
 * Page and chapter navigation commands, plus cleanCaches alongside separate disk and memory cache
 * clearing.
 */
package com.zenririo.comicsreader.listener;

/**
 * 翻页, 换章与缓存清理的操作
 */
public interface IReaderChangerListener {

    void onNextPager();

    void onPreviousPager();

    void onNextChapter();

    void onPreviousChapter();

    void cleanCaches();

    void cleanDiskCaches();

    void clearMemoryCaches();
}
