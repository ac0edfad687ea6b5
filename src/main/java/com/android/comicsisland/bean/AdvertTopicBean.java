package com.android.comicsisland.bean;

/**
 * An advert block of a topic page: adviewtype 2 is a picture that opens targeturl.
 */
public class AdvertTopicBean {
    private int adviewtype;
    private String name;
    private String imageurl;
    private String targeturl;

    public int getAdviewtype() {
        return adviewtype;
    }

    public String getName() {
        return name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getTargeturl() {
        return targeturl;
    }
}
