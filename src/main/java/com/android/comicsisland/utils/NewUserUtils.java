package com.android.comicsisland.utils;

import android.content.Context;

/**
 * Keeps the type of the signed-in user ("2": a newly registered user, who gets the new-user offers).
 */
public class NewUserUtils {

    private static final String PREFERENCES = "com.android.comicsisland";
    private static final String KEY_USER_TYPE = "userType";

    public static void setUserType(Context context, String userType) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER_TYPE, userType).apply();
    }
}
