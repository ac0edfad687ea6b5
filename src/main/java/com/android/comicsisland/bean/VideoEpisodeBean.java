/*
 * Holds one episode's number and its two play addresses as strings.
 */
package com.android.comicsisland.bean;

/**
 * 影片选集
 */
public class VideoEpisodeBean {
    public String number;
    public String playurl;
    public String playurlh5;
}
