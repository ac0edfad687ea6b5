/*
 * Downloads a book's chapters one after another on a single new thread and writes each chapter
 * into its own cache file through KocHelper. setInital must be called before start to fix the
 * user, the book and a copy of the chapter list, and start returns at once. A successful write
 * marks a chapter with state 2, and a failed fetch or write marks it 6. The callback hears only
 * about the first entry of the list.
 */
package com.android.comicsisland.story.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.comicsisland.story.db.StorageServiceImpl;
import com.peltario.txtreaderlib.book.core.model.ChapterInfo;
import com.peltario.txtreaderlib.book.online.chapter.KocHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads chapters of a book and keeps each in its own cache file (see KocHelper), one after
 * another on a background thread.
 */
public class ChapterDownloadUtil {

    /** Told when the first chapter finished (null: it failed). */
    public interface CompleteDownCallback {
        void onComplete(ChapterInfo item);
    }

    protected Context mContext;
    protected List<ChapterInfo> items;
    protected String userName;
    protected String bookId;
    protected String bookName;
    /**
     * KOCHelp and os are replaced for each chapter and shared with saveItem, which writes to
     * whatever file is open at that moment.
     */
    protected KocHelper KOCHelp;
    protected FileOutputStream os;
    protected CompleteDownCallback completeDownCallback;

    public ChapterDownloadUtil() {
    }

    public ChapterDownloadUtil(Context mContext) {
        this.mContext = mContext;
    }

    public void setInital(String uid, String bookId, String bookName, List<ChapterInfo> chapters) {
        // When there is no uid, the default user name is used so that cache paths still resolve.
        this.userName = TextUtils.isEmpty(uid) ? StorageServiceImpl.defaultUserName : uid;
        this.bookId = bookId;
        this.bookName = bookName;
        // Copying the list keeps the download thread's loop unaffected by later changes to the
        // caller's list.
        this.items = chapters == null ? new ArrayList<ChapterInfo>() : new ArrayList<ChapterInfo>(chapters);
    }

    public void setCompleteDownCallback(CompleteDownCallback completeDownCallback) {
        this.completeDownCallback = completeDownCallback;
    }

    public void start() {
        // With no chapters, no thread starts and the callback is never called.
        if (items == null || items.isEmpty()) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                boolean first = true;
                for (ChapterInfo item : items) {
                    // isFirst is true only for the first list entry, so the callback fires at most
                    // once, whatever happens to that entry.
                    boolean isFirst = first;
                    first = false;
                    // Null entries and chapters already downloaded are skipped without touching
                    // their files; a first entry that was already downloaded is still reported.
                    if (item == null || item.isDownloaded()) {
                        if (isFirst) notifyFirst(item);
                        continue;
                    }
                    queryResourceItemContent(item);
                    // Null content means the fetch failed, so the chapter is marked 6 and no file
                    // is written.
                    if (item.content == null) {
                        item.setDownloadState(6);
                        if (isFirst) notifyFirst(item);
                        continue;
                    }
                    try {
                        KOCHelp = new KocHelper();
                        // The file is numbered index + 1, so index 0 writes chapter file 1; append
                        // is false, so an old file is overwritten.
                        os = new FileOutputStream(new File(StorageServiceImpl.assureSingleChapterKocPath(userName, bookName, item.index + 1)), false);
                        // The header is written first, with the index as text, and the item is
                        // written only if the header succeeds.
                        if (KOCHelp.writeChapter(os, userName, bookId, "" + item.index)) {
                            saveItem(item);
                        }
                        os.close();
                    } catch (IOException e) {
                        item.setDownloadState(6);
                    }
                    if (isFirst) notifyFirst(item);
                }
            }
        }.start();
    }

    protected int getAvailableProcessors() {
        // Returns the processor count, never less than 1.
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }

    private void notifyFirst(ChapterInfo item) {
        if (completeDownCallback != null) {
            // A null entry, or a chapter that did not end up downloaded (such as one marked 6), is
            // reported as null.
            completeDownCallback.onComplete(item != null && item.isDownloaded() ? item : null);
        }
    }

    /** Fetches the chapter's content from its file url. */
    protected void queryResourceItemContent(ChapterInfo item) {
        // The fetch blocks the download thread; start handles a null result.
        item.content = StorageServiceImpl.queryResourceItemContent(item.fileUrl, mContext);
    }

    /** Writes the chapter after the header in the open cache file and marks it downloaded. */
    protected void saveItem(ChapterInfo item) {
        // Depends on start having set KOCHelp and os for the current chapter.
        if (KOCHelp.writeItem(os, item)) {
            item.setDownloadState(2);
        } else {
            item.setDownloadState(6);
        }
    }
}
