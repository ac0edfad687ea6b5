// Stand-in for the Umeng social SDK's WeChat circle content CircleShareContent: the text, title,
// image and target url to share.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMImage;

public class CircleShareContent {

    private String text;
    private String title;
    private UMImage image;
    private String targetUrl;

    public void setShareContent(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
