/*
 * Starts sharing the page on screen, ignoring taps within 1500 ms of the last accepted one. It
 * loads the page image with ShareImageLoadListener aimed at share.jpg on external storage and
 * saves the image URL and share text as preferences. It then opens ShareDialogActivity with a
 * message, URL and referer. The image load and the preferences read pageList at pagePosition
 * directly; only the dialog's picture is remapped for left-hand order.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

class ShareClickListener2 implements View.OnClickListener {
    final ComicPortraitViewActivity activity;

    ShareClickListener2(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MobclickAgent.onEvent(activity, "share", activity.getString(R.string.read_portrait));
        long currentTime = System.currentTimeMillis();
        // A tap 800 ms after an accepted one is dropped. lastSaveTime moves only on accepted taps,
        // so a tap 1600 ms after the first goes through.
        if (currentTime - activity.lastSaveTime < 1500) {
            return;
        }
        activity.lastSaveTime = currentTime;
        final String localImagePath = Environment.getExternalStorageDirectory() + "/share.jpg";
        // pageList.get throws when pagePosition is outside the list, for example -1.
        activity.imageLoader.loadImage(activity.pageList.get(activity.pagePosition).imgurl, activity.portraitPageOptions,
                new ShareImageLoadListener(this, localImagePath));
        activity.putPreferenceString("sharerenrenpicurl", activity.pageList.get(activity.pagePosition).imgurl);
        activity.putPreferenceString("sharecontent", String.format(activity.getResources().getString(R.string.sharecomicsbook), activity.bookName));
        String url = activity.pageList.get(activity.pagePosition).imgurl;
        String referer = activity.pageList.get(activity.pagePosition).referer;
        if (activity.getPreferenceString("lhhabit", "").equals("left") || "left" == activity.getPreferenceString("lhhabit", "")) {
            // With 10 pages and pagePosition 2, left mode reads index 10-(2+1)=7 for the dialog's
            // url and referer.
            int currentIndex = activity.pageList.size() - (activity.pagePosition + 1);
            url = activity.pageList.get(currentIndex).imgurl;
            referer = activity.pageList.get(currentIndex).referer;
        }
        Intent intent = new Intent(activity, ShareDialogActivity.class);
        intent.putExtra("from", "ComicPortraitViewActivity");
        // The message uses the same read_saveimg format as the save toast, with the one-based page
        // number.
        intent.putExtra("msg", String.format(activity.getString(R.string.read_saveimg), activity.bookName, activity.currentPartName, Integer.valueOf(activity.pagePosition + 1)));
        intent.putExtra("picurl", url);
        intent.putExtra("picReferer", referer);
        activity.startActivity(intent);
    }
}
