/*
 * Plays the shake sound once its sample has loaded: 0.1 volume on both channels, no loop, normal
 * rate.
 */
package com.android.comicsisland.activity;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
  final ShakeShareListener owner;
  
  private final SoundPool soundPool;
  
  private final int soundId;
  
  SoundLoadListener(ShakeShareListener owner, SoundPool soundPool, int soundId) {
    this.owner = owner;
    this.soundPool = soundPool;
    this.soundId = soundId;
  }
  
  public void onLoadComplete(SoundPool pool, int sampleId, int status) {
    // Plays the id stored at creation, not the callback's sampleId; each pool loads a single
    // sample, so the two match.
    this.soundPool.play(this.soundId, 0.1F, 0.1F, 0, 0, 1.0F);
  }
}
