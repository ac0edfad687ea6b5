package com.android.comicsisland.push;

import android.content.Context;

/**
 * Ties the signed-in user to this device's push messages. The push services of the original build are not
 * part of this one, so the user id is only kept for the push receivers to read.
 */
public class PushHelper {

    public static void bindUser(Context context, String userId) {
        context.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putString("userid", userId).commit();
    }
}
