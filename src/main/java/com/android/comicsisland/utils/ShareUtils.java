package com.android.comicsisland.utils;

import android.app.Activity;
import android.content.Intent;

import com.android.comicsisland.activity.ShareDialogNewActivity;

/**
 * Opens the share panel for a page: title and content to share, the link, the icon (by url and, when
 * saved, by local path), where the share comes from and the tag its statistics are kept under.
 */
public class ShareUtils {

    public static void share(Activity activity, String from, String title, String content, String shareUrl,
                             String iconUrl, String tag, String iconPath) {
        Intent intent = new Intent(activity, ShareDialogNewActivity.class);
        intent.putExtra("shareTitle", title);
        intent.putExtra("shareContent", content);
        intent.putExtra("shareUrl", shareUrl);
        intent.putExtra("shareIconUrl", iconUrl);
        intent.putExtra("shareIconPath", iconPath);
        intent.putExtra("tag", tag);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }
}
