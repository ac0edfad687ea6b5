/*
 * Holds one comic's descriptive text fields under the integer key mid; they are read and written
 * only through plain getters and setters that do no checking.
 */
package com.android.comicsisland.bean;

/**
 * A row of COMIC_INFO: a comic's brief, author, subject and keywords.
 */
public class Comic_InfoBean {

    /**
     * Stays 0 until setMid is called, so a bean that was never filled looks the same as one for a
     * comic with id 0.
     */
    private int mid;
    private String brief;
    private String author;
    private String subjectname;
    private String keyword;
    /**
     * Kept as text and never parsed here, so any format check is up to the caller.
     */
    private String updatedate;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }
}
