package com.android.comicsisland.common;

import com.android.comicsisland.helper.AppState;

/**
 * Clears the data the screens share while the app runs (AppState), before the main tabs are
 * opened anew.
 */
public class AppDataManager {
    private static final AppDataManager instance = new AppDataManager();

    public static AppDataManager getInstance() {
        return instance;
    }

    public void clearAll() {
        AppState.bookParts.clear();
        AppState.chapterList.clear();
        AppState.partInfoList.clear();
        AppState.partList.clear();
        AppState.firstImageUrl = null;
        AppState.firstPageUrl = null;
    }
}
