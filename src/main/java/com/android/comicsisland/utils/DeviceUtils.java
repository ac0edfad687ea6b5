package com.android.comicsisland.utils;

import android.content.Context;

/**
 * Ids of this device for orders and reports.
 */
public class DeviceUtils {

    public static String getImei(Context context) {
        return DeviceUtils3.getImei(context);
    }

    public static String getMachineId(Context context) {
        return DeviceUtils3.getDeviceId(context);
    }

    public static String getUuid(Context context) {
        return DeviceUtils3.getDeviceId(context);
    }
}
