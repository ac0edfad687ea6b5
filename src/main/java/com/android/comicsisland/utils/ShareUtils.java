package com.android.comicsisland.utils;

import android.app.Activity;
import android.content.Intent;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ShareDialogNewActivity;

/**
 * Opens the share panel for a link: where the share comes from, its kind (0: a link with a text),
 * the text, the link, the icon (by url and, when saved, by local path) and the event its statistics
 * are kept under.
 */
public class ShareUtils {

    public static void share(Activity activity, String from, int shareType, String content, String shareUrl,
                             String iconUrl, String event, String iconPath) {
        Intent intent = new Intent(activity, ShareDialogNewActivity.class);
        intent.putExtra("shareTitle", activity.getString(R.string.app_name));
        intent.putExtra("shareContent", content);
        intent.putExtra("shareUrl", shareUrl);
        intent.putExtra("shareIconUrl", iconUrl);
        intent.putExtra("shareIconPath", iconPath);
        intent.putExtra("sharePicModel", shareType != 0);
        intent.putExtra("event", event);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }
}
