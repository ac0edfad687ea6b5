package com.android.comicsisland.bean;

/**
 * A novel in the light-novel list.
 */
public class LightBookListBean {
    public String id;
    public String name;
    public String author;
    public String coverurl;
    public String lastchaptername;
}
