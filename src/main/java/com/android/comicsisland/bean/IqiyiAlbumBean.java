/*
 * Holds one album's display fields, with its play count as text, and its video ids.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * 爱奇艺专辑
 */
public class IqiyiAlbumBean {
    public String albumName;
    public String albumType;
    public String picUrl;
    public String playcnt;
    /** in seconds */
    public String timeLength;
    public List<Long> tvIds;
}
