package com.android.comicsisland.utils;

import com.android.comicsisland.bean.User;

/**
 * The signed-in user under the name some screens use; the same object as AppConfig.userInfo.
 */
public class AppData {

    public static User currentUser = AppConfig.userInfo;
}
