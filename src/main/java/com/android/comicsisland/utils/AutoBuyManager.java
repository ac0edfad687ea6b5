package com.android.comicsisland.utils;

import com.android.comicsisland.database.AutoBuyHelper;
import com.android.comicsisland.database.DatabaseHelper;

/**
 * Whether the next parts of a comic are bought automatically, kept in the app's database
 * (AutoBuyHelper's AUTO_BUY_NEXT rows).
 */
public class AutoBuyManager {

    private final DatabaseHelper database;

    public AutoBuyManager(DatabaseHelper database) {
        this.database = database;
    }

    public boolean isAutoBuy(String bigBookId) {
        return AutoBuyHelper.isAutoBuy(database, bigBookId);
    }

    public void setAutoBuy(boolean autoBuy, String bigBookId) {
        AutoBuyHelper.setAutoBuy(database, autoBuy, bigBookId, null);
    }
}
