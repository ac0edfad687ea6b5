package com.android.comicsisland.listener;

/**
 * A page that a tab screen keeps as its data listener.
 */
public interface FragmentListener {
}
