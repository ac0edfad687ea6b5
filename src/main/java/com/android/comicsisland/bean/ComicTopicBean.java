package com.android.comicsisland.bean;

/**
 * A comic block of a topic page: comicsviewtype 6 is a free comic, 5 a discounted one.
 */
public class ComicTopicBean {
    private int comicsviewtype;
    private String name;
    private String coverurl;
    private String description;

    public int getComicsviewtype() {
        return comicsviewtype;
    }

    public String getName() {
        return name;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public String getDescription() {
        return description;
    }
}
