/*
 * Turns a device shake into a share. After a 3 second debounce it hides an open menu and plays a
 * short sound. It then starts loading the current page image toward a share file path and saves
 * share data in preferences. Finally it opens the share dialog with the page's image URL and
 * referer.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.view.View;

import com.android.comicsisland.R;
import com.android.comicsisland.sensor.ShakeDetector;
import com.umeng.analytics.MobclickAgent;

class ShakeShareListener implements ShakeDetector.ShakeListener {
  final ComicLandscapeViewActivity activity;
  
  ShakeShareListener(ComicLandscapeViewActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onShake() {
    long now = System.currentTimeMillis();
    // ignore shakes within 3 seconds of the last handled one
    if (now - this.activity.lastClickTime > 3000L) {
      // The time is stored before any other work, so shakes during the share flow are ignored too.
      this.activity.lastClickTime = now;
      if (this.activity.menuView != null && this.activity.menuView.getVisibility() == View.VISIBLE) {
        this.activity.menuView.setVisibility(View.GONE);
        this.activity.systemInfoLayout.setVisibility(View.VISIBLE);
      } 
      MobclickAgent.onEvent(this.activity, "share", "横屏摇一摇");
      // A new SoundPool is built for each shake. The sound plays from SoundLoadListener, because a
      // sample can only play after it has loaded.
      SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
      int soundId = soundPool.load(this.activity, R.raw.shake_sound, 0);
      soundPool.setOnLoadCompleteListener(new SoundLoadListener(this, soundPool, soundId));
      // The share file sits in the external storage root; ShareImageLoadListener receives this
      // path along with the loaded image.
      String path = Environment.getExternalStorageDirectory() + "/share.jpg";
      // With no pages loaded, only the menu change and the sound happen.
      if (this.activity.pages != null && !this.activity.pages.isEmpty()) {
        this.activity.imageLoader.loadImage(this.activity.pages.get(this.activity.getPrevPageIndex()).imgurl, this.activity.imageOptions, new ShareImageLoadListener(this, path)); 
        this.activity.putPreferenceString("sharerenrenpicurl", this.activity.pages.get(this.activity.getPrevPageIndex()).imgurl);
        this.activity.putPreferenceString("sharecontent", String.format(this.activity.getResources().getString(R.string.sharecomicsbook), this.activity.bookName));
        String msg = String.format(this.activity.getString(R.string.read_saveimg), this.activity.bookName, this.activity.partName, this.activity.getCurrentPage());
        // URL and referer come from index pagePosition - 1, so pagePosition 5 reads the page at
        // index 4.
        String imgurl = this.activity.pages.get(this.activity.pagePosition - 1).imgurl;
        String referer = this.activity.pages.get(this.activity.pagePosition - 1).referer;
        Intent intent = new Intent(this.activity, ShareDialogActivity.class);
        intent.putExtra("from", "ComicLandscapeViewActivity");
        intent.putExtra("msg", msg);
        intent.putExtra("picurl", imgurl);
        intent.putExtra("picReferer", referer);
        this.activity.startActivity(intent);
      } 
    } 
  }
}
