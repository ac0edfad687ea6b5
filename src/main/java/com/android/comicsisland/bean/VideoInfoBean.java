/*
 * Holds a video series' details as plain string fields only: names, three cover images, counts,
 * kinds, update details and a book id. Counts such as playcount and totalepisode arrive as text
 * and must be parsed before any arithmetic.
 */
package com.android.comicsisland.bean;

/**
 * 影片信息
 */
public class VideoInfoBean {
    public String name;
    public String sourceurl;
    public String totalepisode;
    public String level;
    public String updatedetail;
    public String updateepisode;
    public String updateinfo;
    public String updatetime;
    public String coververtical;
    public String coverhorizontal;
    public String coverurl;
    public String playcount;
    public String areatype;
    public String videotype;
    public String languagetype;
    /** "0" when the series is finished */
    public String progresstype;
    public String brief;
    public String age;
    public String booklastpartname;
    public String bigbookid;
    /** comma separated */
    public String subjects;
}
