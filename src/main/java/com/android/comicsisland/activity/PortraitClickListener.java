/*
 * Switches the landscape comic reader to the portrait reader when tapped. It records "portrait" as
 * the saved orientation preference and copies the reader's book and part fields into a Bundle
 * under fixed keys. The Bundle is sent as the "readinfo" extra to ComicPortraitViewActivity. The
 * image loader's memory cache is cleared before the new screen starts, and the landscape activity
 * then finishes itself.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.tools.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

class PortraitClickListener implements View.OnClickListener {
    final ComicLandscapeViewActivity activity;

    PortraitClickListener(ComicLandscapeViewActivity a) {
        super();
        this.activity = a;
    }

    public void onClick(View v) {
        MobclickAgent.onEvent(this.activity, "landscape_click", "竖屏模式");
        // The orientation is saved before the switch, so the portrait choice is already stored
        // when the portrait reader starts.
        this.activity.putPreferenceString("orientation", "portrait");
        Bundle bundle = new Bundle();
        bundle.putString("bigbookid", this.activity.bigBookId);
        bundle.putString("updatacname", this.activity.updateCname);
        bundle.putString("msourceparturl", this.activity.mSourceUrl);
        bundle.putString("partversion", this.activity.partVersion);
        bundle.putString("sourceparturl", this.activity.sourcePartUrl);
        bundle.putString("bookid", this.activity.bookId);
        bundle.putString("partid", this.activity.partId);
        bundle.putString("bookname", this.activity.bookName);
        bundle.putString("partnum", this.activity.partNum);
        bundle.putString("coverurl", this.activity.coverUrl);
        bundle.putString("partnumber", this.activity.partNumber);
        bundle.putString("processtype", this.activity.processType);
        // getPrevPageIndex supplies the start page, so the portrait reader can resume at the page
        // being viewed.
        bundle.putInt("pagerPosition", this.activity.getPrevPageIndex());
        PrefsUtil.putValue(this.activity, "isTip", AppState.prefsFileName, false);
        Intent intent = new Intent();
        intent.putExtra("readinfo", bundle);
        intent.setClass(this.activity, ComicPortraitViewActivity.class);
        // Decoded landscape pages are dropped from memory before the portrait reader begins
        // loading its own images.
        this.activity.imageLoader.clearMemoryCache();
        this.activity.startActivity(intent);
        // finish() runs last, so this activity closes only after the portrait activity has been
        // launched.
        this.activity.finish();
    }
}
