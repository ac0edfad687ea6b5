package com.android.comicsisland.activity;

/**
 * activity中的自定义权限
 *
 */
public final class PermissionConstants {

    /**
     * 小米推送的权限
     *
     */
    public static final class MipushPermission {
        // 小米推送
        public static final String MIPUSH_RECEIVE_PERMISSION = "com.android.comicsisland.activity.permission.MIPUSH_RECEIVE";
    }
}
