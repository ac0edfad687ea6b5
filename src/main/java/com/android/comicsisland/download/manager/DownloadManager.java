/*
 * A ProgressDialog that takes its user, book and chapter list through the setters and, in start,
 * passes them to CacheFileUtil once. The setters must therefore be called before start.
 * CacheFileUtil's completion callback closes the dialog.
 */
package com.android.comicsisland.download.manager;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.comicsisland.story.util.CacheFileUtil;
import com.android.comicsisland.story.util.ChapterDownloadUtil;
import com.peltario.txtreaderlib.book.core.model.ChapterInfo;

import java.util.List;

/**
 * Downloads bought novel chapters into the cache files while showing a wait dialog.
 */
public class DownloadManager extends ProgressDialog {

    private final Activity activity;
    private String uid;
    private String bookId;
    private String bookName;
    private List<ChapterInfo> chapters;

    public DownloadManager(Activity activity) {
        super(activity);
        this.activity = activity;
        // Indeterminate, so the dialog shows a spinner rather than a chapter count.
        setIndeterminate(true);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setChapters(List<ChapterInfo> chapters) {
        this.chapters = chapters;
    }

    /** Shows the dialog and downloads; the dialog closes when the first chapter is done. */
    public void start() {
        show();
        CacheFileUtil util = new CacheFileUtil(activity.getApplicationContext());
        util.setInital(uid, bookId, bookName, chapters);
        util.setCompleteDownCallback(new ChapterDownloadUtil.CompleteDownCallback() {
            @Override
            public void onComplete(ChapterInfo item) {
                // Posted to the UI thread so the dismiss runs there, whichever thread
                // CacheFileUtil calls back on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any completion after the first finds the dialog already closed and skips
                        // dismiss.
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                });
            }
        });
        // Started only after the callback is set, so the first completion cannot be missed.
        util.start();
    }
}
