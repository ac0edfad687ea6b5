package com.android.comicsisland.bean;

/**
 * A part (file) of a novel chapter from a source site: its id, the file's address, name and order.
 */
public class NovelPartBean {
    public String partid;
    public String lightfileurl;
    public String partname;
    public String partindex;

    public NovelPartBean(String partid, String lightfileurl, String partname, String partindex) {
        this.partid = partid;
        this.lightfileurl = lightfileurl;
        this.partname = partname;
        this.partindex = partindex;
    }
}
