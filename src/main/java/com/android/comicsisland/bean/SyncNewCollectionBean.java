package com.android.comicsisland.bean;

/**
 * Collection entry; every field, the collected flag included, is a raw string.
 */
public class SyncNewCollectionBean {
    public String author;//作者
    public String bigbookid; //大漫id
    public String bookstore_id;//书店id
    public String coverurl;//漫画封面
    public String lastpartname;//名字及最新章节
    public String name; //图书名字
    public String iscollected; //是否收藏

}
