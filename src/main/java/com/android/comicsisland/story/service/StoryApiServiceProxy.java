/*
 * Wraps another StoryApiService and moves every call off the caller's thread. Each public method
 * captures its arguments in a Call, and enqueue runs that Call on a shared cached thread pool. It
 * gives the wrapped service a relay callback that reposts the answer to the main looper, so the
 * wrapped service may block and answer on the worker thread. The executor and handler are static,
 * so all proxies share the same threads.
 */
package com.android.comicsisland.story.service;

import android.os.Handler;
import android.os.Looper;

import com.android.comicsisland.bean.story.SearchStoryResultBean;
import com.android.comicsisland.bean.story.StoryAddShelfBean;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each call of the wrapped service in the background and hands its answer to the callback on
 * the main thread.
 */
public class StoryApiServiceProxy implements StoryApiService {

    /**
     * A cached pool creates threads as needed and reuses idle ones, with no limit on how many
     * calls run at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * The handler is bound to the main looper, so posted answers run on the UI thread no matter
     * which thread built the proxy.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final StoryApiService service;

    public StoryApiServiceProxy(StoryApiService service) {
        this.service = service;
    }

    /**
     * Lets each method hand enqueue its own service call with the arguments captured, while
     * enqueue supplies the callback.
     */
    private interface Call {
        void run(StoryRemoteCallBack callBack);
    }

    private void enqueue(final Call call, final StoryRemoteCallBack callBack) {
        // The relay only posts the answer, so the worker thread carries on at once and the
        // caller's callback never runs on it.
        final StoryRemoteCallBack mainThreadCallBack = new StoryRemoteCallBack() {
            @Override
            public void onSuccess(final Object result) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A single main-thread handler runs posted answers in the order they were
                        // posted.
                        callBack.onSuccess(result);
                    }
                });
            }

            @Override
            public void onError(final StoryRemoteResult.Error error) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(error);
                    }
                });
            }
        };
        // enqueue returns before the request starts; the caller gets the result only through the
        // callback.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown by the wrapped service stays on the worker thread, and no
                // callback is posted for it.
                call.run(mainThreadCallBack);
            }
        });
    }

    @Override
    public void getGroupCategory(final String type, final String category, StoryRemoteCallBack callBack) {
        enqueue(new Call() {
            // This inner callBack parameter hides the outer one, so the service receives enqueue's
            // main-thread relay rather than the caller's callback.
            public void run(StoryRemoteCallBack callBack) {
                service.getGroupCategory(type, category, callBack);
            }
        }, callBack);
    }

    @Override
    public void getBookCategory(final String categoryId, StoryRemoteCallBack callBack) {
        enqueue(new Call() {
            public void run(StoryRemoteCallBack callBack) {
                service.getBookCategory(categoryId, callBack);
            }
        }, callBack);
    }

    @Override
    public void getBooksByCategory(final String categoryId, final int sort, final int pageIndex, final int pageSize, StoryRemoteCallBack callBack) {
        enqueue(new Call() {
            public void run(StoryRemoteCallBack callBack) {
                service.getBooksByCategory(categoryId, sort, pageIndex, pageSize, callBack);
            }
        }, callBack);
    }

    @Override
    public void asyncStoryInfo(final String bookId, StoryRemoteCallBack callBack) {
        enqueue(new Call() {
            public void run(StoryRemoteCallBack callBack) {
                service.asyncStoryInfo(bookId, callBack);
            }
        }, callBack);
    }

    @Override
    public void getBookVolumes(final String bookId, final int startOid, final int count, StoryRemoteCallBack callBack) {
        enqueue(new Call() {
            public void run(StoryRemoteCallBack callBack) {
                service.getBookVolumes(bookId, startOid, count, callBack);
            }
        }, callBack);
    }

    @Override
    public void getPayBookVolumes(final String bookId, final int startOid, final int count, StoryRemoteCallBack callBack) {
        enqueue(new Call() {
            public void run(StoryRemoteCallBack callBack) {
                service.getPayBookVolumes(bookId, startOid, count, callBack);
            }
        }, callBack);
    }

    @Override
    public void getBooksByThink(final String keyword, final int pageIndex, final int pageSize, StoryRemoteCallBack callBack) {
        enqueue(new Call() {
            public void run(StoryRemoteCallBack callBack) {
                service.getBooksByThink(keyword, pageIndex, pageSize, callBack);
            }
        }, callBack);
    }

    @Override
    public void getSearchBookResult(final String keyword, final int pageIndex, final int pageSize, StoryRemoteCallBack<SearchStoryResultBean> callBack) {
        enqueue(new Call() {
            // The unchecked warning comes from passing the raw relay callback to a method typed
            // for StoryRemoteCallBack<SearchStoryResultBean>.
            @SuppressWarnings("unchecked")
            public void run(StoryRemoteCallBack callBack) {
                service.getSearchBookResult(keyword, pageIndex, pageSize, callBack);
            }
        }, callBack);
    }

    @Override
    public void addUserBookShelf(final StoryAddShelfBean shelfBean, StoryRemoteCallBack<String> callBack) {
        enqueue(new Call() {
            // The same raw relay is passed where StoryRemoteCallBack<String> is expected; the
            // String data reaches the caller unchanged.
            @SuppressWarnings("unchecked")
            public void run(StoryRemoteCallBack callBack) {
                service.addUserBookShelf(shelfBean, callBack);
            }
        }, callBack);
    }
}
