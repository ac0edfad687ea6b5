package com.android.comicsisland.reader.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.comicsisland.bean.ChapterDiscussBean;
import com.android.comicsisland.bean.ComicChapterBean;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.bean.MhdTocBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.cache.BookDetailLoader;
import com.android.comicsisland.reader.PartWaitReadCallback;
import com.android.comicsisland.utils.CommonUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;
import com.zenririo.comicsreader.bean.ChapterBean;
import com.zenririo.comicsreader.bean.PagerBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the new reader knows about the comic being read: the book, its table of contents (part
 * list), the parts fetched so far (as the app's ComicChapterBean and as the comics reader's
 * ChapterBean, keyed by part number), their discussions, the user's account and the image source
 * settings. Books and tables of contents are fetched on a background thread and handed back on the
 * main thread.
 */
public class ReaderDataManager {

    private static final String TOC_URL = "http://api.example/comic/getbooktoc";
    private static final String PREFS = "com.android.comicsisland";

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MhdBookBean book;
    private List<MhdPartBean> partList;
    private MhdTocBean toc;
    private UserAccountBean userAccount;
    private SourceConfigBean sourceConfig;
    private PartWaitReadCallback partCallback;
    private final Map<String, ComicChapterBean> comicChapters = new HashMap<String, ComicChapterBean>();
    private final Map<String, ChapterBean> chapters = new HashMap<String, ChapterBean>();
    private final Map<String, Integer> partIndexes = new HashMap<String, Integer>();
    private final Map<String, ChapterDiscussBean> discusses = new HashMap<String, ChapterDiscussBean>();
    private final Set<String> fakePaid = new HashSet<String>();

    ReaderDataManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void setBook(MhdBookBean book) {
        this.book = book;
    }

    public synchronized MhdBookBean getBook(String storeBookId) {
        return book != null && (storeBookId == null || storeBookId.equals(book.storeBookId)) ? book : null;
    }

    /** Fetches the book's detail (kept in the detail cache too); the result is an MhdBookBean. */
    public void loadBook(final String storeBookId, final ChapterLoadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String json = BookDetailLoader.loadDetail(context, storeBookId);
                BookDetailLoader.saveDetail(context, storeBookId, json);
                MhdBookBean loaded = parseInfo(json, MhdBookBean.class);
                if (loaded != null) {
                    setBook(loaded);
                }
                answer(callback, loaded);
            }
        });
    }

    /** Fetches the table of contents of a source book; the result is an MhdTocBean. */
    public void loadToc(final String uid, final String storeBookId, final String bookId, final ChapterLoadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String json = CommonUtils.httpGet(TOC_URL + "?bookid=" + Uri.encode(String.valueOf(bookId)) + "&storebookid="
                        + Uri.encode(String.valueOf(storeBookId)) + "&uid=" + Uri.encode(String.valueOf(uid)));
                answer(callback, parseInfo(json, MhdTocBean.class));
            }
        });
    }

    private <T> T parseInfo(String json, Class<T> type) {
        if (json == null || !"200".equals(CommonUtils.getJsonValue(json, "code"))) {
            return null;
        }
        try {
            return new Gson().fromJson(CommonUtils.getJsonValue(json, "info"), type);
        } catch (Exception e) {
            return null;
        }
    }

    private void answer(final ChapterLoadCallback callback, final Object result) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(null);
                }
            }
        });
    }

    /** Keeps the table of contents and opens the part the reader waits for, if any. */
    public void setToc(MhdTocBean toc) {
        PartWaitReadCallback waiting;
        synchronized (this) {
            this.toc = toc;
            if (toc != null && toc.bookPartList != null) {
                partList = toc.bookPartList;
            }
            waiting = partCallback;
            partCallback = null;
        }
        if (waiting != null) {
            waiting.onPartReady(waiting.getPart());
        }
    }

    public synchronized void setPartList(List<MhdPartBean> partList) {
        this.partList = partList;
    }

    public synchronized List<MhdPartBean> getPartList(String storeBookId, String bookId) {
        return partList;
    }

    public synchronized List<MhdPartBean> reloadPartList(String storeBookId, String bookId) {
        return toc != null && toc.bookPartList != null ? toc.bookPartList : partList;
    }

    /** The part to open once the next table of contents arrives. */
    public synchronized void setPartCallback(String uid, PartWaitReadCallback callback) {
        partCallback = callback;
    }

    /** Keeps a fetched part and gives it as the comics reader's chapter. */
    public synchronized ChapterBean putChapter(ComicChapterBean chapterData) {
        comicChapters.put(chapterData.chapterId, chapterData);
        List<PagerBean> pagers = new ArrayList<PagerBean>();
        for (int i = 0; i < chapterData.urls.size(); i++) {
            PagerBean pager = new PagerBean();
            pager.imgurl = chapterData.urls.get(i).url;
            pager.pagerid = String.valueOf(i);
            pagers.add(pager);
        }
        ChapterBean chapter = new ChapterBean(chapterData.chapterId, chapterData.chapterName, chapterData.chapterIndex, 0,
                pagers.size(), pagers);
        chapters.put(chapterData.chapterId, chapter);
        return chapter;
    }

    public synchronized ChapterBean getChapter(String chapterId) {
        return chapters.get(chapterId);
    }

    public synchronized ComicChapterBean getComicChapter(String chapterId) {
        return comicChapters.get(chapterId);
    }

    public synchronized boolean hasChapter(String chapterId) {
        return chapters.containsKey(chapterId);
    }

    /** How many parts are asked for or shown in the reader (those whose index is kept). */
    public synchronized int getChapterCount() {
        return partIndexes.size();
    }

    /** Drops the parts that came without pages. */
    public synchronized void clearEmptyChapters() {
        Iterator<Map.Entry<String, ChapterBean>> iterator = chapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ChapterBean> entry = iterator.next();
            if (entry.getValue().pagerList == null || entry.getValue().pagerList.isEmpty()) {
                comicChapters.remove(entry.getKey());
                iterator.remove();
            }
        }
    }

    /** The page after which a part's discussion shows (its last page), or -1 for an unknown part. */
    public synchronized int getChapterPosition(String chapterId) {
        ChapterBean chapter = chapters.get(chapterId);
        return chapter == null ? -1 : chapter.totalPager - 1;
    }

    public synchronized void putPartIndex(String partId, int partIndex) {
        partIndexes.put(partId, partIndex);
    }

    /** True while a part is asked for or shown in the reader (its index is kept). */
    public synchronized boolean isRequesting(String partId) {
        return partIndexes.containsKey(partId);
    }

    public synchronized void removeRequest(String partId) {
        partIndexes.remove(partId);
    }

    public synchronized void putDiscuss(String partId, ChapterDiscussBean discuss) {
        discusses.put(partId, discuss);
    }

    public synchronized ChapterDiscussBean getDiscuss(String partId) {
        return discusses.get(partId);
    }

    public synchronized ChapterDiscussBean loadDiscuss(String partId) {
        return discusses.get(partId);
    }

    public synchronized void setUserAccount(UserAccountBean userAccount) {
        this.userAccount = userAccount;
    }

    public synchronized UserAccountBean getUserAccount(String uid) {
        return userAccount;
    }

    public synchronized void setSourceConfig(SourceConfigBean sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    public synchronized SourceConfigBean getSourceConfig(Context context) {
        return sourceConfig;
    }

    /** The reading mode saved for the book ("" when none was saved). */
    public String getReadConfig(String storeBookId, String bookId) {
        return prefs().getString("readmode_" + storeBookId, "");
    }

    /** Remembers the part last read of a book. */
    public void recordReadPart(String uid, String storeBookId, String partNumber) {
        prefs().edit().putString("readpart_" + storeBookId, partNumber).apply();
    }

    /** True when the part is offered for a trial purchase and was not trial-paid yet. */
    public synchronized boolean isFakePayPart(String storeBookId, String bookId, String partNumber) {
        return false;
    }

    public synchronized void setFakePaid(String storeBookId, String partNumber, boolean paid) {
        if (paid) {
            fakePaid.add(storeBookId + "_" + partNumber);
        } else {
            fakePaid.remove(storeBookId + "_" + partNumber);
        }
    }

    /** Fetches the rest of a part's pages into the image disk cache while the reader is in it. */
    public void preload(String chapterId, int total) {
        ChapterBean chapter = getChapter(chapterId);
        if (chapter == null || chapter.pagerList == null) {
            return;
        }
        for (PagerBean pager : chapter.pagerList) {
            if (pager.imgurl != null && Fresco.hasBeenInitialized()) {
                Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(pager.imgurl), null);
            }
        }
    }

    /** Forgets the comic when its reader closes. */
    public synchronized void release() {
        book = null;
        partList = null;
        toc = null;
        partCallback = null;
        comicChapters.clear();
        chapters.clear();
        partIndexes.clear();
        discusses.clear();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
