/*
 * Tap listener for reader pages: a confirmed single tap goes to the activity's
 * handleTapNavigation, whose result is returned, and both double-tap callbacks return false so
 * they are not consumed.
 */
package com.android.comicsisland.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureTapListener implements GestureDetector.OnDoubleTapListener {
	final ComicPortraitViewActivity.ReadPagerAdapter owner;

	GestureTapListener(ComicPortraitViewActivity.ReadPagerAdapter owner){
		this.owner = owner;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return owner.activity.handleTapNavigation(e);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

}
