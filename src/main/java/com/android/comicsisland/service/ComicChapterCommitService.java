/*
 * Reports a read chapter to the server and fetches the server's list of read chapters for the same
 * book and part, with both requests running at once. The callbacks set their done flags, save
 * replies with code 200 through BookCache and call finishIfDone. finishIfDone waits for both
 * flags, posts a BlogEvent when notification was asked for, and then stops the service. start()
 * refuses a null context, unavailable reader settings and empty book or part ids before launching.
 */
package com.android.comicsisland.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.BookCache;
import com.android.comicsisland.utils.CommonUtils;
import com.peltario.txtreaderlib.util.ReaderSettings;

import de.greenrobot.event.EventBus;

/**
 * 获取服务器章节缓存数据
 */
public class ComicChapterCommitService extends Service {

    /**
     * Set by the two callbacks; finishIfDone acts only once both are true.
     */
    private boolean commitDone, listDone;
    private String bookId, partId;
    /**
     * Taken from the "isNotify" extra and decides whether finishIfDone posts an event.
     */
    private boolean notifyOnFinish;

    public ComicChapterCommitService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String uid = intent.getStringExtra("uid");
        bookId = intent.getStringExtra("bookId");
        partId = intent.getStringExtra("partId");
        notifyOnFinish = intent.getBooleanExtra("isNotify", false);
        // Both requests start one after the other, and their replies can arrive in any order,
        // hence the two flags.
        syncChapterList(uid, bookId, partId);
        commitChapter(uid, bookId, partId);
        return super.onStartCommand(intent, flags, startId);
    }

    public void commitChapter(final String uid, final String bookId, final String partId) {
        ApiClient.commitReadChapter(getApplicationContext(), uid, bookId, partId, new ResponseCallback() {
            @Override
            public void onResponseSuc(String result) {
                commitDone = true;
                if (result != null) {
                    String respcode = CommonUtils.getJsonValue(result, "code");
                    if ("200".equals(respcode)) {
                        String cids = CommonUtils.getJsonValue(result, "info");
                        // The info string is stored unchanged as the read chapter ids for this
                        // book and part.
                        BookCache.saveReadChapter(getApplicationContext(), bookId, partId, cids);
                    }
                    finishIfDone();
                }
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
                commitDone = true;
                finishIfDone();
            }
        });
    }

    public void syncChapterList(final String uid, final String bid, final String pageid) {
        ApiClient.getReadChapterList(getApplicationContext(), uid, bid, pageid, new ResponseCallback() {
            @Override
            public void onResponseSuc(String result) {
                listDone = true;
                if (result != null) {
                    String respcode = CommonUtils.getJsonValue(result, "code");
                    if ("200".equals(respcode)) {
                        String info = CommonUtils.getJsonValue(result, "info");
                        // The read chapter ids sit under list inside info.
                        String cids = CommonUtils.getJsonValue(info, "list");
                        BookCache.saveReadChapterList(getApplicationContext(), bid, pageid, cids);
                    }
                    finishIfDone();
                }
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
                listDone = true;
                finishIfDone();
            }
        });
    }

    public static void start(Context context, String uid, String bookid, String partid, boolean isNotify) {
        // Nothing starts when ReaderSettings.isAvailable reports false for the context.
        if (context == null || !ReaderSettings.isAvailable(context)) {
            return;
        }
        if (TextUtils.isEmpty(bookid) || TextUtils.isEmpty(partid)) {
            return;
        }
        try {
            Intent serviceIntent = new Intent(context, ComicChapterCommitService.class);
            serviceIntent.putExtra("uid", uid);
            serviceIntent.putExtra("bookId", bookid);
            serviceIntent.putExtra("partId", partid);
            serviceIntent.putExtra("isNotify", isNotify);
            context.startService(serviceIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the callback that completes second gets past the check, so the event and stopSelf
     * happen once per pair of replies.
     */
    public void finishIfDone() {
        if (commitDone && listDone) {
            if (notifyOnFinish) {
                BlogEvent event = new BlogEvent(11);
                // Subscribers receive bookId in value and partId in extra.
                event.value = bookId;
                event.extra = partId;
                EventBus.getDefault().post(event);
            }
            stopSelf();
        }
    }
}
