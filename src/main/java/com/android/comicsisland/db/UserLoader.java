package com.android.comicsisland.db;

import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.bean.User;

/**
 * Reads the signed-in user kept in the USER table.
 */
public class UserLoader {

    public static User loadUser(DatabaseHelper database) {
        return database.getUser("USER");
    }
}
