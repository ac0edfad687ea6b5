/*
 * Wraps a banner title and image address as a recommend-list item; getImageUrl and getUrl both
 * return that same image address.
 */
package com.android.comicsisland.entitys;

import com.android.comicsisland.bean.IndexTopicBean;

/**
 * A full-width banner image of the recommend list.
 */
public class RmBannerData extends IndexTopicBean {
    private String imageUrl;

    public RmBannerData(String titleName, String imageUrl) {
        this.titleName = titleName;
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return imageUrl;
    }
}
