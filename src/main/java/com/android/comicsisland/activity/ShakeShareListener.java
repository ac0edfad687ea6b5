package com.android.comicsisland.activity;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.sensor.ShakeDetector;
import com.umeng.analytics.MobclickAgent;

/**
 * On a shake, closes the menu, plays a sound, and opens the share dialog for the current page.
 */
class ShakeShareListener implements ShakeDetector.ShakeListener {
  final ComicLandscapeViewActivity activity;
  
  ShakeShareListener(ComicLandscapeViewActivity paramComicLandscapeViewActivity) {
    this.activity = paramComicLandscapeViewActivity;
  }
  
  @Override
  public void onShake() {
    long l = System.currentTimeMillis();
    // ignore shakes within 3 seconds of the last handled one
    if (l - this.activity.lastClickTime > 3000L) {
      this.activity.lastClickTime = l;
      // An open menu is hidden and the system info bar is shown in its place.
      if (this.activity.menuView != null && this.activity.menuView.getVisibility() == 0) {
        this.activity.menuView.setVisibility(8);
        this.activity.systemInfoLayout.setVisibility(0);
      } 
      MobclickAgent.onEvent(this.activity, "share", "横屏摇一摇");
      SoundPool soundPool = new SoundPool(10, 1, 5);
      int i = soundPool.load(this.activity, R.raw.shake_sound, 0);
      // Playback waits for the load callback, because a sample cannot play before it has loaded.
      soundPool.setOnLoadCompleteListener(new SoundLoadListener(this, soundPool, i));
      // The share image path is fixed, so every shake reuses the same file name.
      String str = Environment.getExternalStorageDirectory() + "/share.jpg";
      // Without pages, nothing beyond the sound happens.
      if (this.activity.pages != null && !this.activity.pages.isEmpty()) {
        // The prefetched image and stored URL come from getPrevPageIndex. The dialog picture comes
        // from pagePosition - 1, which needs pagePosition of at least 1.
        this.activity.imageLoader.loadImage(((SourceReadBean)this.activity.pages.get(this.activity.getPrevPageIndex())).imgurl, this.activity.imageOptions, new ShareImageLoadListener(this, str)); 
        this.activity.putPreferenceString("sharerenrenpicurl", ((SourceReadBean)this.activity.pages.get(this.activity.getPrevPageIndex())).imgurl);
        String str1 = this.activity.getResources().getString(R.string.sharecomicsbook);
        this.activity.putPreferenceString("sharecontent", String.format(str1, new Object[] { this.activity.bookName }));
        String str3 = this.activity.getString(R.string.read_saveimg);
        String str2 = this.activity.bookName;
        String str4 = this.activity.partName;
        Integer integer = Integer.valueOf(this.activity.getCurrentPage());
        // Uses the same read_saveimg message as the save action: book, part, page.
        str3 = String.format(str3, new Object[] { str2, str4, integer });
        String imgurl = ((SourceReadBean)this.activity.pages.get(this.activity.pagePosition - 1)).imgurl;
        String referer = ((SourceReadBean)this.activity.pages.get(this.activity.pagePosition - 1)).referer;
        Intent intent = new Intent(this.activity, ShareDialogActivity.class);
        intent.putExtra("from", "ComicLandscapeViewActivity");
        intent.putExtra("msg", str3);
        intent.putExtra("picurl", imgurl);
        intent.putExtra("picReferer", referer);
        this.activity.startActivity(intent);
      } 
    } 
  }
}
