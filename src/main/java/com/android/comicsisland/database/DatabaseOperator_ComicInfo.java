/*
 * Holds a context and a DatabaseHelper built from it at construction; no method here uses either.
 */
package com.android.comicsisland.database;

import android.content.Context;

public class DatabaseOperator_ComicInfo {

    private DatabaseHelper databaseHelper;
    @SuppressWarnings("unused")
    private Context context;

    public DatabaseOperator_ComicInfo(Context context) {
        this.context = context;
        this.databaseHelper = new DatabaseHelper(context);
    }

}
