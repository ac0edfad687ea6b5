/*
 * Starts the chat connection through RongIM with a callback that only logs each outcome under TAG;
 * nothing is returned to the caller.
 */
package com.android.comicsisland.rongcloud;

import android.content.Context;
import android.util.Log;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * Connects the signed-in user to the chat service with the token the server gave at sign-in.
 */
public class RongConnectHelper {

    private static final String TAG = "RongConnectHelper";

    public static void connect(String token, Context context) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(Object userId) {
                Log.d(TAG, "connected " + userId);
            }

            @Override
            public void onTokenIncorrect() {
                Log.d(TAG, "token incorrect");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d(TAG, "connect failed " + errorCode);
            }
        });
    }
}
