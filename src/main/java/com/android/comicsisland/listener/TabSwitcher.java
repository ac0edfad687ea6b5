package com.android.comicsisland.listener;

/**
 * A tab page that reloads what it shows when asked.
 */
public interface TabSwitcher {

    void refresh();
}
