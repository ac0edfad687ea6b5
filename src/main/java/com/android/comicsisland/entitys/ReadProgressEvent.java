package com.android.comicsisland.entitys;

/**
 * Posted on the EventBus when the cartoon reader moves on, so the cartoon's screen can show where
 * reading stopped: the cartoon (blog) id and the chapter (page) id read last.
 */
public class ReadProgressEvent {
    public String blogId;
    public String chapterId;

    public ReadProgressEvent(String blogId, String chapterId) {
        this.blogId = blogId;
        this.chapterId = chapterId;
    }
}
