package com.android.comicsisland.bean;

/**
 * One row of a novel part's content: a paragraph of text, a separator line or a picture.
 */
public class NovelContentBean {
    public String text;
    public String separator;
    public String imagesource;
}
