package com.android.comicsisland.bean;

/**
 * One collected comic kept on the server, with the reading position.
 */
public class SyncCollectionBean {
    public String bigbookid;
    public String partid;
    public String partname;
    public String pageindex;
    public String lastreadtime;
}
