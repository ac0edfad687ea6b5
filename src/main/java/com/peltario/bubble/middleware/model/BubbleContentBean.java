package com.peltario.bubble.middleware.model;

import android.text.TextUtils;

/**
 * What one line of a bubble story says: text, or a picture.
 */
public class BubbleContentBean {
    private String text;
    private String img;

    public String getText() {
        return text;
    }

    public String getImg() {
        return img;
    }

    public boolean hasImg() {
        return !TextUtils.isEmpty(img);
    }
}
