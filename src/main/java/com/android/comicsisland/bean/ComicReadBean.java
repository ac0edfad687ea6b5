package com.android.comicsisland.bean;

import java.util.List;

/**
 * The pages of a chapter as the read request answers them ("info").
 */
public class ComicReadBean {
    public List<SourceReadBean> pages;
}
