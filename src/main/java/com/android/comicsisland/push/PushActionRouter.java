/*
 * Turns a push message's target method and argument into an Intent and starts it, through one
 * shared, stateless instance. Each branch sets the extras its screen reads: the search screen gets
 * a type, a title and a keyword, the detail screen gets both book ids, and the web screen gets the
 * argument under two keys. An unknown method does nothing. Every intent gets
 * FLAG_ACTIVITY_NEW_TASK, and a failed start is printed rather than thrown.
 */
package com.android.comicsisland.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.ResultSearchActivity;
import com.android.comicsisland.activity.WebViewActivity;

/**
 * Opens the screen a push message names, by its target method as banners use it: 1 a link in the
 * browser, 2 a subject list, 3 search results, 4 a comic's detail, 5 a web page.
 */
public class PushActionRouter {
    /**
     * Created eagerly; the instance holds no state, so sharing it is harmless.
     */
    private static final PushActionRouter instance = new PushActionRouter();

    public static PushActionRouter getInstance() {
        return instance;
    }

    public void route(Context context, String targetMethod, String targetArgument, String storeBookId, String title) {
        Intent intent;
        // Calling equals on the literal keeps a null targetMethod out of every branch, so it falls
        // through to the return.
        if ("1".equals(targetMethod)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetArgument));
        } else if ("2".equals(targetMethod) || "3".equals(targetMethod)) {
            intent = new Intent(context, ResultSearchActivity.class);
            // Example: method "2" sends type "1" plus selector "subject"; method "3" sends type
            // "2" and no selector.
            intent.putExtra("type", "2".equals(targetMethod) ? "1" : "2");
            intent.putExtra("tittle", title);
            intent.putExtra("keyword", targetArgument);
            if ("2".equals(targetMethod)) {
                intent.putExtra("selector", "subject");
            }
        } else if ("4".equals(targetMethod)) {
            intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("bigBookId", targetArgument);
            intent.putExtra("storeBookId", storeBookId);
            // The flag tells the detail screen that it was opened from a push message.
            intent.putExtra("from_push", true);
        } else if ("5".equals(targetMethod)) {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("contenturl", targetArgument);
            intent.putExtra("url", targetArgument);
        } else {
            return;
        }
        // Needed because the context may not be an Activity; starting an activity from such a
        // context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failure such as no app handling the link is printed rather than crashing the push
        // handling.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
