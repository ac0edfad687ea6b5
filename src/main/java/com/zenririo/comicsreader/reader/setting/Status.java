/*
 * Read-only once built: it pairs a loading stage with the throwable behind it, and the constructor
 * checks neither for null.
 */
package com.zenririo.comicsreader.reader.setting;

/**
 * 一张图片的加载状态, 失败时带着原因
 */
public class Status {

    private Throwable throwable;
    private LoadingStatus status;

    public Status(Throwable throwable, LoadingStatus status) {
        this.throwable = throwable;
        this.status = status;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public LoadingStatus getStatus() {
        return status;
    }
}
