/*
 * Downloads the chapters in the inherited items list in parallel and caches each one's content in
 * its own file. start marks each chapter that is neither downloaded nor in progress with state 1
 * and hands it to a thread pool. Each DownThread fetches the content, reports the first result to
 * the one-shot completion callback, and writes the chapter through a KocHelper into a file chosen
 * by user, book and chapter number, setting state 2 when both writes succeed and 6 when content or
 * the file is missing or the item write fails.
 */
package com.android.comicsisland.story.util;

import android.content.Context;

import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.utils.AppConfig;
import com.peltario.txtreaderlib.book.core.model.ChapterInfo;
import com.peltario.txtreaderlib.book.online.chapter.KocHelper;
import com.peltario.txtreaderlib.viewer.RwLock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 缓存文件的方法
 */
public class CacheFileUtil extends ChapterDownloadUtil {

    /**
     * Guards reads of items while start scans and marks chapters.
     */
    private RwLock rwLock;

    public CacheFileUtil(Context mContext) {
        this.mContext = mContext;
        this.rwLock = new RwLock();
    }

    @Override
    public final void start() {

        int len;
        rwLock.lock();
        // A null or empty list returns early, before any pool is created, and the lock is released
        // on that path too.
        if (items == null || items.size() == 0) {
            rwLock.unlock();
            return;
        }

        rwLock.unlock();

        // Pool size follows getAvailableProcessors; shutdown after the loop lets already queued
        // chapters finish while refusing new tasks.
        final ExecutorService singleExecutor = Executors.newFixedThreadPool(getAvailableProcessors());
        rwLock.lock();

        len = items.size();
        for (int i = 0; i < len; i++) {

            ChapterInfo temp_item;
            try {
                // Any exception from the lookup skips that index rather than ending the scan.
                temp_item = items.get(i);
            } catch (Exception e) {
                continue;
            }
            if (temp_item == null) {
                continue;
            }

            // 已下载或正在下载的章节跳过
            if (temp_item.isDownloaded() == true || temp_item.getDownloadState() == 1) {
                continue;
            }
            // Setting state 1 before submitting means a second start call skips this chapter while
            // its task is queued or running.
            temp_item.setDownloadState(1);
            DownThread thread = new DownThread(temp_item);
            singleExecutor.execute(thread);
        }

        rwLock.unlock();
        singleExecutor.shutdown();

    }


    /**
     * Each task reads this before each fetch attempt and before reporting or writing its result.
     */
    private boolean running = true;

    public class DownThread extends Thread {

        ChapterInfo mItem;
        KocHelper KOCHelp;
        FileOutputStream os;

        public DownThread(ChapterInfo item) {
            mItem = item;
        }

        private void downInital() {
            // 创建 KOC 写入器并打开章节缓存文件（覆盖写入）
            try {
                KOCHelp = new KocHelper();

                String filePath = StorageServiceImpl.assureSingleChapterKocPath(AppConfig.userInfo.uid, bookName,
                        mItem.index + 1);
                if (filePath != null) {
                    File file = new File(filePath);
                    os = new FileOutputStream(file, false);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {

            // Up to five fetch attempts, stopping at the first one that fills content; a chapter
            // that already has content does no fetching.
            for (int i = 0; i < 5; i++) {
                if (!running) {
                    break;
                }
                if (mItem.content == null) {
                    queryResourceItemContent(mItem);
                    if (mItem.content != null) {
                        break;
                    }
                }
            }

            if (running && mItem != null) {
                if (mItem.content != null) {

                    // Locking on the outer instance lets only the first finishing task see and
                    // clear the callback, so it fires at most once per callback set.
                    synchronized (CacheFileUtil.this) {
                        if (completeDownCallback != null) {
                            completeDownCallback.onComplete(mItem);
                            completeDownCallback = null;
                        }
                    }

                    downInital();
                    // A null stream means downInital got no path or could not open the file.
                    if (os == null) {
                        mItem.setDownloadState(6);
                    } else if (KOCHelp.writeChapter(os, userName, bookId, "" + mItem.index)) {
                        // This thread's own writer and stream, not the shared ones saveItem uses.
                        if (KOCHelp.writeItem(os, mItem)) {
                            mItem.setDownloadState(2);
                        } else {
                            mItem.setDownloadState(6);
                        }
                    }

                } else {

                    synchronized (CacheFileUtil.this) {
                        if (completeDownCallback != null) {
                            completeDownCallback.onComplete(null);
                            completeDownCallback = null;
                        }
                    }

                    // 保存错误的
                    mItem.setDownloadState(6);
                }
            }

            // Flushing and closing in one place covers both the success and failure branches; the
            // field is cleared even if close throws.
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    os = null;
                }
            }
        }

    }

}
