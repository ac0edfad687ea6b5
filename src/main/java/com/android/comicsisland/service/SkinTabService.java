/*
 * Fetches skin and tab settings from the server once per start, stores the info field of the reply
 * through SkinUtils, then stops. requestSkinTab posts the channel, fixed type codes and the app
 * version. The success and failure callbacks both go to handleSkinTabResponse, which calls
 * stopSelf, while the offline and exception paths stop the service directly.
 */
package com.android.comicsisland.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.comicsisland.utils.SkinUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.HttpRequest;

import org.json.JSONObject;

public class SkinTabService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestSkinTab();
        return super.onStartCommand(intent, flags, startId);
    }

    public void requestSkinTab() {
        // Without a network no request is made and the service stops at once.
        if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channel", ChannelUtils.getChannel(getApplicationContext()));
                jsonObject.put("type", 17);
                jsonObject.put("apptype", 6);
                jsonObject.put("appversion", AppUtils.getVersionName(getApplicationContext()));
                HttpRequest.post(getApplicationContext(), AppConfig.baseUrl + AppConfig.skinTabUrl, jsonObject, new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String response) {
                        handleSkinTabResponse(response);
                    }

                    @Override
                    public void onResponseFail(Throwable ex, String errMsg) {
                        // Passing null lets the shared handler stop the service without saving
                        // anything.
                        handleSkinTabResponse(null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }
        } else {
            stopSelf();
        }

    }

    public void handleSkinTabResponse(String response) {
        // A null or empty reply leaves the previously saved skin data untouched.
        if (!TextUtils.isEmpty(response)) {
            String info = CommonUtils.getJsonField(response, "info");
            SkinUtils.save(getApplicationContext(), info);
        }
        stopSelf();
    }

    /**
     * A null activity is ignored and start errors are logged, so callers need no checks of their
     * own.
     */
    public static void start(Activity activity) {
        try {
            if (activity != null) {
                Intent intent = new Intent(activity, SkinTabService.class);
                activity.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
