/*
 * Sends a daily sign-in request for the current user and shows the server's code_msg text as a
 * toast. getInstance builds a fresh instance bound to the given activity on every call, and init
 * does all the work.
 */
package com.android.comicsisland.sign;

import android.app.Activity;
import android.text.TextUtils;

import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ToastUtils;

/**
 * Signs the signed-in user in for the day when a sign-in screen opens, and tells the user what the
 * server answered.
 */
public class SignManager {

    private final Activity activity;

    private SignManager(Activity activity) {
        this.activity = activity;
    }

    public static SignManager getInstance(Activity activity) {
        return new SignManager(activity);
    }

    public void init() {
        // Without a user id, no request is sent and nothing is shown.
        if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
            return;
        }
        ApiClient.signIn(activity, AppConfig.userInfo.uid, "", new ResponseCallback(activity) {
            @Override
            public void onResponseSuc(String response) {
                // Only the code_msg field of the answer is read; if it is empty or missing, no
                // toast appears.
                String message = CommonUtils.getJsonValue(response, "code_msg");
                // The isFinishing check avoids showing a toast for an activity that is already
                // closing when the answer is handled.
                if (!TextUtils.isEmpty(message) && !activity.isFinishing()) {
                    ToastUtils.show(activity, message);
                }
            }
        });
    }
}
