/*
 * Adds a comic to the user's shelf on the server from a short-lived background service.
 * startCollect packs the book, uid, chapter number and a flag into an Intent. onStartCommand
 * unpacks them into fields and calls collectBook, which sends the request through
 * ApiClient.addBook. The response callback reads collectFlag to decide whether to show a toast
 * and, on success, post an EventBus message for the book detail screen, and it stops the service
 * in either case.
 */
package com.android.comicsisland.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.net.ResponseCallback2;

import de.greenrobot.event.EventBus;

/**
 * 收藏服务
 */
public class ComicCollectService extends Service {

    private MhdBookBean book;
    /**
     * Every start command overwrites these fields, and the callback reads collectFlag only when
     * the response arrives, so it sees the value from the most recent start.
     */
    private String uid,partNum;
    private boolean collectFlag;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped, such as one the system passes when it restarts the service.
        if (intent != null) {
            uid = intent.getStringExtra("uid");
            book = (MhdBookBean) intent.getSerializableExtra("bigBookBean");
            partNum=intent.getStringExtra("partNum");
            // This defaults to false. The request is still sent then, but no toast or event
            // follows.
            collectFlag=intent.getBooleanExtra("isCollect",false);
            collectBook(uid, book,partNum);
        }
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * 收藏
     *
     * @param uid
     * @param bookBean
     * @param partNum
     */
    public void collectBook(String uid, MhdBookBean bookBean, String partNum) {
        // Without a book and a non-empty uid, no request is sent and no callback runs.
        if (bookBean != null && !TextUtils.isEmpty(uid)) {
            final String bookId = bookBean.bigbook_id;
            ApiClient.addBook(this, bookId, partNum, new ResponseCallback2(this) {

                @Override
                public void onResponseSuc(String response) {
                    if (collectFlag){
                        ToastUtils.show(ComicCollectService.this.getApplicationContext(), ComicCollectService.this.getApplicationContext().getResources().getString(R.string.add_bookrack));
                        // The event carries BookDetailActivity's simple name as its target, the
                        // code 103 and the book id, so listeners on that screen can react to the
                        // added book.
                        EventBus.getDefault().post(new EventMessage(BookDetailActivity.class.getSimpleName(),
                                103, bookId));
                    }
                    // Both callbacks end with stopSelf(), so the service stops after the first
                    // response, whatever its outcome.
                    stopSelf();
                }

                @Override
                public void onResponseFail(Throwable error, String content) {
                    if (collectFlag){
                        onAddShelfFail();
                    }
                    stopSelf();
                }
            });
        }
    }

    /**
     * 添加书架失败
     */
    public void onAddShelfFail() {
        ToastUtils.show(getApplicationContext(), getApplicationContext().getResources().getString(R.string.add_shelf_fail));
    }

    /**
     * 开始收藏
     *
     * @param activity
     * @param uid
     * @param book
     */
    public static void startCollect(Activity activity, String uid, MhdBookBean book,boolean collectFlag,String partNum) {
        // These are the same checks as in collectBook, so an Intent is built only when the service
        // could act on it. Any Throwable from startService is only logged.
        if (activity != null && book != null && !TextUtils.isEmpty(uid)) {
            try {
                Intent intent = new Intent(activity, ComicCollectService.class);
                intent.putExtra("bigBookBean", book);
                intent.putExtra("uid", uid);
                intent.putExtra("isCollect",collectFlag);
                intent.putExtra("partNum",partNum);
                activity.startService(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
