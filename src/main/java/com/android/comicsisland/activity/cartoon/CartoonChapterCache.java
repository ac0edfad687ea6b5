/*
 * A process-wide singleton. load sets the current blogId, then on the single worker thread fetches
 * the table of contents and the requested chapter; loadChapter fetches more chapters for the same
 * blogId. The executor has one thread, so tasks run in the order they were queued. A chapter is
 * stored only while its blogId still matches the current one, so a late reply for a cartoon that
 * was cleared or replaced is dropped. The instance lock guards the shared fields, and mainHandler
 * delivers callbacks on the main thread.
 */
package com.android.comicsisland.activity.cartoon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.comicsisland.bean.CartoonChapterResult;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chapters of the cartoon being read: its table of contents (the part numbers) and the
 * pictures of each chapter fetched so far, keyed by part number. Requests run on a background
 * thread; callbacks come back on the main thread.
 */
public class CartoonChapterCache {

    private static final String TOC_URL = "http://api.example/comic/cartoontoc";
    private static final String CHAPTER_URL = "http://api.example/comic/cartoonchapter";

    public interface CartoonChapterCallback {
        void onSuccess();

        void onFailure();
    }

    private static CartoonChapterCache instance;

    /**
     * The values are CartoonChapterResult objects, keyed by the part number as a string, for
     * example "3".
     */
    private final Map<String, Object> chapterMap = new HashMap<String, Object>();
    private final List<Integer> toc = new ArrayList<Integer>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String blogId;

    public static synchronized CartoonChapterCache getInstance() {
        if (instance == null) {
            instance = new CartoonChapterCache();
        }
        return instance;
    }

    /** Fetches the cartoon's table of contents, then the chapter with the given part number. */
    public void load(Context context, final String blogId, final String partNum, final CartoonChapterCallback callback) {
        synchronized (this) {
            // Set before the task is queued, so a loadChapter called right afterwards already uses
            // the new id.
            this.blogId = blogId;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String json = CommonUtils.httpGet(TOC_URL + "?blogid=" + blogId);
                List<Integer> parts = null;
                // The table of contents is read only when the reply's code is "200"; any other
                // reply or a parse error leaves toc empty instead of keeping the previous
                // cartoon's.
                if (json != null && "200".equals(CommonUtils.getJsonValue(json, "code"))) {
                    try {
                        parts = new Gson().fromJson(CommonUtils.getJsonValue(json, "info"), new TypeToken<List<Integer>>() {
                        }.getType());
                    } catch (Exception e) {
                        parts = null;
                    }
                }
                synchronized (CartoonChapterCache.this) {
                    toc.clear();
                    if (parts != null) {
                        toc.addAll(parts);
                    }
                }
                // The chapter is fetched even when the table of contents failed, and the callback
                // reports only the chapter's result.
                finish(fetchChapter(blogId, partNum), callback);
            }
        });
    }

    /** Fetches one more chapter of the cartoon being read. */
    public void loadChapter(final String partNum, final CartoonChapterCallback callback) {
        final String id;
        synchronized (this) {
            // The id is captured at call time, so a clear() before the task runs makes
            // fetchChapter drop the reply.
            id = blogId;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                finish(fetchChapter(id, partNum), callback);
            }
        });
    }

    private boolean fetchChapter(String id, String partNum) {
        String json = CommonUtils.httpGet(CHAPTER_URL + "?blogid=" + id + "&partnum=" + partNum);
        if (json == null || !"200".equals(CommonUtils.getJsonValue(json, "code"))) {
            return false;
        }
        try {
            CartoonChapterResult result = new Gson().fromJson(json, CartoonChapterResult.class);
            // A reply with code "200" but no pictures counts as a failure.
            if (result == null || result.getInfo() == null || result.getInfo().isEmpty()) {
                return false;
            }
            synchronized (this) {
                // Example: load("a") and then load("b") before a's chapter returns; a's reply
                // finds blogId "b" and is not stored.
                if (id == null || !id.equals(blogId)) {
                    return false;
                }
                chapterMap.put(partNum, result);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void finish(final boolean success, final CartoonChapterCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    public synchronized Map<String, Object> getChapterMap() {
        // Returns the map itself, so later puts and clear() show through it.
        return chapterMap;
    }

    public synchronized List<Integer> getToc() {
        return toc;
    }

    public synchronized boolean isChapterLoaded(String partNum) {
        return chapterMap.containsKey(partNum);
    }

    /** Forgets the cartoon when its reader closes. */
    public synchronized void clear() {
        chapterMap.clear();
        toc.clear();
        // Resetting blogId makes any fetch still in progress fail its id check instead of
        // refilling the cache.
        blogId = null;
    }
}
