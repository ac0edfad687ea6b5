/*
 * Carries the data for one share action: the title, the link and separate text for each channel
 * sit in public fields. The image flag, image URL, generic content and share type are private and
 * reached through accessors. Since it is Serializable and all its fields are strings or a boolean,
 * a whole instance can be serialized in one piece.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

public class ShareBean implements Serializable {
    public String shareTitle;
    public String shareUrl;
    public String shareWxContent;
    public String shareWbContent;
    public String shareQqContent;
    private String shareContent;
    /**
     * Defaults to false until setShareImg is called.
     */
    private boolean shareImg;
    private String shareImgUrl;
    private String shareType;


    public boolean isShareImg() {
        return shareImg;
    }

    public void setShareImg(boolean shareImg) {
        this.shareImg = shareImg;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }
}
