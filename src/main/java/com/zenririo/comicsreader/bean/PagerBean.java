/*
 * Plain data for one reader page: its chapter, its index and the chapter's page count, its image
 * address and the image's width and height.
 */
package com.zenririo.comicsreader.bean;

/**
 * 一页图片的数据
 */
public class PagerBean {

    public String chapterId;
    public String chapterName;
    /**
     * 第几话
     */
    public int chapterIndex;
    /**
     * 该页在章节中的下标
     */
    public int pagerIndex;
    /**
     * 该章节的总页数
     */
    public int totalPager;
    public String pagerid;
    /**
     * 图片地址
     */
    public String imgurl;
    public int width;
    public int height;
}
