package com.quadelia.hfrecyleviewlib;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The header of a pull-to-refresh layout, told how the pull goes. a() guards against taps that
 * come too fast one after the other.
 */
public interface n {
	long FAST_CLICK_INTERVAL = 500;
	AtomicLong LAST_CLICK_TIME = new AtomicLong();

	/** The header has gone back out of sight. */
	void onPullHided();

	/** Refreshing has started. */
	void onPullRefresh();

	/** The finger let go far enough down to refresh. */
	void onPullFreeHand();

	/** The header is being pulled down. */
	void onPullDowning();

	/** Refreshing is over. */
	void onPullFinished();

	/** How far the header is pulled, in pixels and as a share of the refresh distance. */
	void onPullProgress(float pullDistance, float pullProgress);

	/** True when this tap came within FAST_CLICK_INTERVAL of the last one (and should be ignored). */
	static boolean a() {
		long now = SystemClock.elapsedRealtime();
		long last = LAST_CLICK_TIME.getAndSet(now);
		return now - last < FAST_CLICK_INTERVAL;
	}
}
