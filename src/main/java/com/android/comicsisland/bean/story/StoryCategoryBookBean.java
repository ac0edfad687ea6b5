package com.android.comicsisland.bean.story;

/**
 * A novel in a category list.
 */
public class StoryCategoryBookBean {
    public int bid;
    public String bn;
    public String au;
    public String fm;
    // 简介
    public String sm;
    // 书籍类型
    public String bt;
    // 最新章节序号
    public int lvct;
}
