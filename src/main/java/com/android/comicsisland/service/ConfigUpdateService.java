/*
 * Fetches app configuration from the server and stores it through ConfigStore. start launches the
 * service without extras, and each start command calls requestConfig. requestConfig posts the
 * channel, fixed type and apptype values and the version name. Its callback hands the reply to
 * saveConfig, which stores non-empty content and stops the service.
 */
package com.android.comicsisland.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.comicsisland.utils.ConfigStore;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.HttpRequest;

import org.json.JSONObject;

/**
 * app配置更新接口Service
 */
public class ConfigUpdateService extends Service{

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start command, even one with a null intent, since no extras are read.
        requestConfig();
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * 请求配置
     */
    public void requestConfig() {
        if(CommonUtils.isNetworkAvailable(getApplicationContext())){
            try{
                JSONObject reqJson = new JSONObject();
                reqJson.put("channel", ChannelUtils.getChannel(getApplicationContext()));
                reqJson.put("type", 2);
                reqJson.put("apptype", 6);
                reqJson.put("appversion", AppUtils.getVersionName(getApplicationContext()));
                // A failed request passes null to saveConfig, so the stored configuration is left
                // as it was.
                HttpRequest.post(getApplicationContext(), AppConfig.BASE_URL + AppConfig.CONFIG_URL, reqJson, new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String content) {
                        saveConfig(content);
                    }
                    @Override
                    public void onResponseFail(Throwable error, String content) {
                        saveConfig(null);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
                // Building the JSON failed before any request went out, so no callback will stop
                // the service; it is stopped here.
                stopSelf();
            }
        }else{
            stopSelf();
        }
    }
    /**
     * 请求回调
     */
    public void saveConfig(String content){
        // Null or empty content is not saved, so an empty reply cannot overwrite an earlier
        // configuration.
        if(!TextUtils.isEmpty(content)){
            ConfigStore.save(getApplicationContext(),content);
        }
        stopSelf();
    }
    public static void start(Activity activity){
        if(activity!=null){
            try {
                activity.startService(new Intent(activity,ConfigUpdateService.class));
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
