package com.android.comicsisland.utils;

import com.android.comicsisland.bean.User;

/**
 * The signed-in user under the names some screens use; the same object as AppConfig.userInfo.
 */
public class GlobalData {

    public static User user = AppConfig.userInfo;
    public static User userInfo = AppConfig.userInfo;
    public static User loginUser = AppConfig.userInfo;
}
