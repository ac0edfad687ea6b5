/*
 * Plays the shake sound once it has loaded: volume 0.1 on both channels, priority 0, no loop,
 * normal rate, always using the stored soundid whatever sampleId or status is reported.
 */
package com.android.comicsisland.activity;

import android.media.SoundPool;

class ShakeSoundLoadListener implements SoundPool.OnLoadCompleteListener {
	final ComicPortraitShakeListener shakeListener;
	private final SoundPool pool;
	private final int soundid;

	ShakeSoundLoadListener(
			       ComicPortraitShakeListener shakeListener, SoundPool pool, int soundid){
		this.shakeListener = shakeListener;
		this.pool = pool;
		this.soundid = soundid;
				   }
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		pool.play(soundid, 0.1f, 0.1f, 0, 0, 1);
	}
}
