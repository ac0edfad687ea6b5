// Stand-in for the Umeng social SDK's WeChat circle content CircleShareContent: d() sets the
// text, a(String) the title, a(UMImage) the image and b() the target url.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMImage;

public class CircleShareContent {

    private String text;
    private String title;
    private UMImage image;
    private String targetUrl;

    public void d(String text) {
        this.text = text;
    }

    public void a(String title) {
        this.title = title;
    }

    public void a(UMImage image) {
        this.image = image;
    }

    public void b(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
