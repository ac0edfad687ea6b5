/*
 * Reacts to a shake in the portrait reader by opening the share dialog for the current page. An
 * accepted shake hides the menu if it is shown, logs an analytics event and plays a short sound.
 * If pages exist, it also preloads the page image, stores the share preferences and starts
 * ShareDialogActivity with a message, the picture URL and the referer.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;

import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.sensor.ShakeDetector;
import com.umeng.analytics.MobclickAgent;

class ComicPortraitShakeListener implements ShakeDetector.ShakeListener {
	final ComicPortraitViewActivity activity;
	ComicPortraitShakeListener(ComicPortraitViewActivity activity){
		this.activity = activity;
	}
	@Override
	public void onShake() {
		long now = System.currentTimeMillis();
		// lastShakeTime changes only on accepted shakes: after one at 1000 ms, a shake at 3500 ms
		// is dropped (2500) and one at 4001 ms passes (3001).
		if (now - activity.lastShakeTime > 3000) {
				if(activity.menuView!=null&&activity.menuView.getVisibility()==View.VISIBLE){
					activity.menuView.setVisibility(View.GONE);
					activity.systemInfoLayout.setVisibility(View.VISIBLE);
				}
				MobclickAgent.onEvent(activity, "share", "竖屏摇一摇");
			activity.lastShakeTime = now;
			// Sound loading is asynchronous, so playback waits for ShakeSoundLoadListener, which
			// holds this pool and the id returned by load.
			SoundPool pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			final int soundid = pool.load(activity, R.raw.shake_sound, 0);
			pool.setOnLoadCompleteListener(new ShakeSoundLoadListener(this,pool,soundid));
			if (activity.pageList != null && !activity.pageList.isEmpty()) {
				activity.imageLoader.loadImage(activity.pageList.get(activity.pagePosition).imgurl,activity.portraitPageOptions, new ShareImageLoadListener(this));
				activity.putPreferenceString("sharerenrenpicurl", activity.pageList.get(activity.pagePosition).imgurl);
				activity.putPreferenceString("sharecontent", String.format(activity.getResources().getString(R.string.sharecomicsbook), activity.bookName));
				String picurl = activity.pageList.get(activity.pagePosition).imgurl;
				String referer = activity.pageList.get(activity.pagePosition).referer;
				// 如果设置阅读习惯保存到本地,从右向左阅读漫画的情况
				if (activity.getPreferenceString("lhhabit","").equals("left")
						|| "left" == activity.getPreferenceString("lhhabit","")) {
					int size = activity.pageList.size();
					// A right-to-left habit mirrors the index: with 20 pages and pagePosition 3,
					// the shared picture comes from index 20 - (3 + 1) = 16.
					SourceReadBean pageBean = activity.pageList.get(size - (activity.pagePosition + 1));
					picurl = pageBean.imgurl;
					referer = pageBean.referer;
				}
				Intent intent = new Intent(activity, ShareDialogActivity.class);
				intent.putExtra("from", "ComicPortraitViewActivity");
				String message = String.format(activity
						.getString(R.string.read_saveimg), activity.bookName,
						activity.currentPartName,
						(activity.pagePosition + 1));
				intent.putExtra("msg", message);
				intent.putExtra("picurl", picurl);
				intent.putExtra("picReferer", referer);
				activity.startActivity(intent);
			}
		}
	}
}
