/*
 * Pairs a speaker (BubblePersonBean) with a content item and gives null-tolerant accessors, so
 * callers get null or a fallback color when either part is missing instead of a
 * NullPointerException.
 */
package com.peltario.bubble.middleware.model;

import android.graphics.Color;

public class BubbleChatBean {
    private BubbleContentBean content;
    private BubblePersonBean chapter;

    public BubbleChatBean(BubblePersonBean chapter, BubbleContentBean content) {
        this.chapter = chapter;
        this.content = content;
    }

    public BubblePersonBean getChapter() {
        return chapter;
    }

    public BubbleContentBean getContent() {
        return content;
    }

    public boolean isImgType() {
        return content != null && content.hasImg();
    }

    public String headIconUrl() {
        return chapter != null ? chapter.getImg() : null;
    }

    public String userName(){
        return chapter != null ? chapter.getName() : null;
    }

    /**
     * Without a speaker the default string is parsed directly, so defColor has to be a valid color
     * string even when it goes unused.
     */
    public int userNameColor(String defColor) {
        return chapter != null ? chapter.getColor(defColor) : Color.parseColor(defColor);
    }
}
