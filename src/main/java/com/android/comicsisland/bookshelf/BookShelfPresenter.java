package com.android.comicsisland.bookshelf;

/**
 * The bookrack page on screen (collections, downloads or history), which reloads its list when
 * the bookrack's data changed.
 */
public interface BookShelfPresenter {

    void refresh();
}
