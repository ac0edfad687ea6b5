package com.android.comicsisland.bean;

import java.util.List;

/**
 * A chapter of a novel from a source site, with its parts.
 */
public class NovelCharpterBean {
    public String chapterid;
    public String chaptername;
    public String chapterindex;
    public List<NovelPartBean> partList;

    public NovelCharpterBean(String chapterid, String chaptername, String chapterindex, List<NovelPartBean> partList) {
        this.chapterid = chapterid;
        this.chaptername = chaptername;
        this.chapterindex = chapterindex;
        this.partList = partList;
    }
}
