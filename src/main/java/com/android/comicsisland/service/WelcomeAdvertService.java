/*
 * Fetches the welcome-screen ad settings and caches the reply's info string. requestAd posts fixed
 * parameters when a network is available. Success goes to saveAd, which writes only a non-empty
 * info to the "welcomeadinfo" preferences under welcomeAdInfo and then stops; a failure or no
 * network stops at once.
 */
package com.android.comicsisland.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.HttpRequest;

import java.util.HashMap;

public class WelcomeAdvertService extends Service{

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestAd();
        return super.onStartCommand(intent, flags, startId);
    }

    private void requestAd(){
        if(CommonUtils.isNetworkAvailable(getApplicationContext())){
            HashMap<String,String> param = new HashMap<>();
            param.clear();
            // All three parameters are the same fixed strings on every request.
            param.put("adgroupid", "159");
            param.put("platformtype", "1");
            param.put("maxtargetmethod", "99");
            HttpRequest.post(this,AppConfig.baseUrl+AppConfig.welcomeAdUrl,param,new ResponseCallback() {
                @Override
                public void onResponseSuc(String result) {
                    saveAd(result);
                }

                @Override
                public void onResponseFail(Throwable ex, String errMsg) {
                    stopSelf();
                }
            });
        } else {
            stopSelf();
        }
    }



    public void saveAd(String result) {
        String info = CommonUtils.getJsonField(result, "info");
        SharedPreferences preferences;
        // An empty info keeps whatever ad was cached before.
        if(!TextUtils.isEmpty(info)){
            preferences = getSharedPreferences("welcomeadinfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("welcomeAdInfo", info);
            // commit writes synchronously, so the value is on disk before stopSelf runs.
            editor.commit();
        }
        stopSelf();
    }

    /**
     * Exceptions from startService are logged, not passed to the caller.
     */
    public static void start(Activity activity) {
        try {
            Intent intent = new Intent(activity, WelcomeAdvertService.class);
            activity.startService(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
