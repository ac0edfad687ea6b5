/*
 * Holds one advert's id, title, cover image URL and link URL; the class has no setters or
 * constructor that fill them, so each getter returns only what other code has stored.
 */
package com.peltario.advert.model;

/**
 * One advert from the advert server.
 */
public class AdBean {
    private String id;
    private String title;
    private String coverUrl;
    private String linkUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
