/*
 * A plain field holder filled elsewhere; BookBuilder copies its ids, names, cover, intro, ibvo and
 * chapters into a BookInfo.
 */
package com.peltario.txtreaderlib.nbs;

/**
 * A book description handed to the reader.
 */
public class NBSBookInfo {
    public String bookId;
    public String author;
    public String bookName;
    public long bookSize;
    public String summary;
    public String intro;
    public String cover;
    public String bookType;
    public int payFlag;
    public int finishFlag;
    public String channel;
    public boolean isor;
    public String vlut;
    public int ibvo;
    public String uat;
    public String endState;
    public long putTime;
    /**
     * May be null or hold only some chapters; BookBuilder places each entry by its own index.
     */
    public NBSChapterList chapters;
}
