package com.quadelia.hfrecyleviewlib;

/**
 * The header of a pull-to-refresh layout, told how the pull goes.
 */
public interface PullRefreshHeader {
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
}
