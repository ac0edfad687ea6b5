package com.android.comicsisland.reader.data;

/**
 * The answer of a reader data request (a book, a table of contents); failures are silent.
 */
public abstract class ChapterLoadCallback {

    public abstract void onSuccess(Object result);

    public void onFailure(Throwable error) {
    }
}
