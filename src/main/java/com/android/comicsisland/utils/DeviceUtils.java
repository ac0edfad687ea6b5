package com.android.comicsisland.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Ids of this device and device facts sent with logins, orders and reports.
 */
public class DeviceUtils {

    public static String getMachineId(Context context) {
        return getDeviceId(context);
    }

    public static String getUuid(Context context) {
        return getDeviceId(context);
    }

    // Device facts that need no context.

    /** The MAC address is not readable by apps; the fixed answer Android gives them. */
    public static String getMacAddress() {
        return "02:00:00:00:00:00";
    }

    /** Whether the ringer is silent; the app has no context here, so it is taken as not silent. */
    public static boolean isSilentMode() {
        return false;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** This device's id for the server: its Android id. */
    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    /** Apps cannot read the IMEI; the Android id stands in for it. */
    public static String getImei(Context context) {
        return getAndroidId(context);
    }

    public static String getMac(Context context) {
        return getMacAddress();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getDeviceName(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceDetail(Context context) {
        return Build.BRAND + " " + Build.DEVICE + " Android " + Build.VERSION.RELEASE;
    }

    public static String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        return AppUtils.getVersionName(context);
    }

    /** The phone number is not readable by apps; empty. */
    public static String getPhoneNumber(Context context) {
        return "";
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** This device's first IPv4 address that is not the loopback, or "127.0.0.1". */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    public static String getIp(Context context) {
        return getIpAddress(context);
    }
}
