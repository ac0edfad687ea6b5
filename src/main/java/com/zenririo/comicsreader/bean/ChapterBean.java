/*
 * Plain data holder for one comic chapter: its id, name, position in the series, the reader's
 * current page, the page count and the page list. All fields are public and are set directly or
 * through the full constructor.
 */
package com.zenririo.comicsreader.bean;

import java.util.List;

/**
 * 章节Bean
 *
 * @ClassName ChapterBean
 */
public class ChapterBean {

    public String chapterId;
    public String chapterName;
    /**
     * 第几话
     */
    public int chapterIndex;
    /**
     * 当前页码
     */
    public int currentPagerIndex;
    /**
     * 该章节的总页数
     */
    public int totalPager;

    public List<PagerBean> pagerList;

    public ChapterBean() {
    }

    public ChapterBean(String chapterId, String chapterName, int chapterIndex,
                       int currentPagerIndex, int totalPager, List<PagerBean> pagerList) {
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.chapterIndex = chapterIndex;
        this.currentPagerIndex = currentPagerIndex;
        this.totalPager = totalPager;
        this.pagerList = pagerList;
    }

}
