package com.android.comicsisland.bean;

/**
 * A novel's detail from a source site. progresstype "0" means it is still being written.
 */
public class NovelDetailBean {
    public String id;
    public String name;
    public String author;
    public String coverurl;
    public String description;
    public String updatetime;
    public String lastchaptername;
    public String totalchapter;
    public String progresstype;
    public String score;
    public String bestdiscuss;
    public String adgroupid;
}
