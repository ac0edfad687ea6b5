package com.android.comicsisland.advert;

/**
 * One native advert: its image, short text and title.
 */
public class AdBean {
    public String imageUrl;
    public String brief;
    public String title;
}
