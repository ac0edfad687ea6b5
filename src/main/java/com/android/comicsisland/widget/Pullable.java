package com.android.comicsisland.widget;

/**
 * A view that a pull-to-refresh layout may pull down.
 */
public interface Pullable {

	boolean canPullDown();
}
