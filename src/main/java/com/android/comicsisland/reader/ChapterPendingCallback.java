package com.android.comicsisland.reader;

/**
 * Work for one chapter that runs a little later (posted to the window).
 */
public abstract class ChapterPendingCallback implements Runnable {

    private final String chapterId;
    private final int chapterIndex;

    public ChapterPendingCallback(String chapterId, int chapterIndex) {
        this.chapterId = chapterId;
        this.chapterIndex = chapterIndex;
    }

    public abstract void onPending(String chapterId, int chapterIndex);

    @Override
    public void run() {
        onPending(chapterId, chapterIndex);
    }
}
