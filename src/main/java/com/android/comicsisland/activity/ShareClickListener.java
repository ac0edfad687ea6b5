/*
 * Shares the page being viewed from the landscape reader. A tap is accepted only if at least 1.5
 * seconds have passed since the last accepted tap. An accepted tap starts an image load that uses
 * a listener given the external-storage path share.jpg, saves the page URL and a formatted share
 * text in preferences, and opens ShareDialogActivity with a message, a picture URL and its
 * referer.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.android.comicsisland.R;
import com.umeng.analytics.MobclickAgent;

class ShareClickListener implements View.OnClickListener {
    final ComicLandscapeViewActivity activity;

    ShareClickListener(ComicLandscapeViewActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        MobclickAgent.onEvent(this.activity, "share", this.activity.getString(R.string.read_land_ym));
        long curTime = System.currentTimeMillis();
        // ignore repeated taps within 1.5 seconds
        if (curTime - this.activity.lastClickTime >= 1500) {
            this.activity.lastClickTime = curTime;
            // Each share writes to the same fixed file name, share.jpg, in the root of external
            // storage.
            String path = Environment.getExternalStorageDirectory() + "/share.jpg";
            // The listener gets this class and the path, so it can work with the loaded bitmap
            // once loading finishes.
            this.activity.imageLoader.loadImage(this.activity.pages.get(this.activity.getPrevPageIndex()).imgurl, this.activity.imageOptions, new ShareImageLoadListener(this, path));
            this.activity.putPreferenceString("sharerenrenpicurl", this.activity.pages.get(this.activity.getPrevPageIndex()).imgurl);
            this.activity.putPreferenceString("sharecontent", String.format(this.activity.getResources().getString(R.string.sharecomicsbook), this.activity.bookName));
            // The message is built from the book name, the part name and getCurrentPage, using the
            // read_saveimg format.
            String urlshare = String.format(this.activity.getString(R.string.read_saveimg), this.activity.bookName, this.activity.partName, this.activity.getCurrentPage());
            // The picture and referer are read from pages at pagePosition minus one, so
            // pagePosition must be at least 1 here; a value of 0 would give index -1.
            String picUrl = this.activity.pages.get(this.activity.pagePosition - 1).imgurl;
            String picReferer = this.activity.pages.get(this.activity.pagePosition - 1).referer;
            Intent share = new Intent(this.activity, ShareDialogActivity.class);
            share.putExtra("from", "ComicLandscapeViewActivity");
            share.putExtra("msg", urlshare);
            share.putExtra("picurl", picUrl);
            share.putExtra("picReferer", picReferer);
            this.activity.startActivity(share);
        }
    }
}
